/*
 * Shows a post-booking rating screen, sends the chosen score and comment to the server, and then
 * restarts the app at its home screen. The booking comes either as a JSON extra or only as an id
 * from a notification. Which extra is present decides whether the success header is shown and
 * whether leaving without a score schedules a reminder notification. Both sending and dismissing
 * end in returnToHome, which passes the score on so the home screen can ask for reviews.
 */
package com.glide.io.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.support.util.createStringBundle
import com.bluelinelabs.logansquare.LoganSquare
import com.glide.io.R
import com.glide.io.databinding.ActivityNpsBinding
import com.glide.io.models.SessionData
import com.glide.io.models.booking.Booking
import com.glide.io.models.booking.Error
import com.glide.io.models.booking.NPS
import com.glide.io.network.ApiService
import com.glide.io.utils.Log
import com.glide.io.utils.ThemeUtils
import com.glide.io.utils.analytics.TrackingUtils
import com.glide.io.utils.notifications.NotificationsUtils
import com.iarcuschin.simpleratingbar.SimpleRatingBar

class NPSActivity : BaseAppCompatActivity() {

    companion object {
        const val TAG = "NPSActivity"
        const val PARAM_BOOKING = "booking"
        const val PARAM_BOOKING_ID = "bookingId"
    }

    lateinit var binding: ActivityNpsBinding

    var booking: Booking? = null

    lateinit var bookingId: String

    /**
     * Set in onCreate to true whenever the bookingId extra is present, whether or not a booking
     * JSON also came.
     */
    var isFromNotification = false

    override fun getTrackingParams(): Bundle {
        val params =
            createStringBundle("pageTopCategory", "Booking", "pageCategory", "BookingDetails")
        params.putString("screenName", "NPS")
        params.putString("isFromNotification", isFromNotification.toString())
        return params
    }

    override fun onBackPressed() {
        createNotification()
        returnToHome()
    }

    /**
     * Returns early when the screen was opened from a notification, so dismissing a reminder does
     * not schedule another one. Otherwise it tracks the dismissal and schedules a reminder for
     * bookingId.
     */
    private fun createNotification() {
        if (isFromNotification) return
        TrackingUtils.trackDismissNPSForBookingEvent(booking)
        NotificationsUtils.scheduleNpsNotification(this, bookingId)
    }

    private fun returnToHome() {
        // The float rating is truncated. For example, 8.0 gives 8, which sets shouldAskForReviews
        // to true, while 7.0 sets it to false.
        val nps = binding.ratingBar.rating.toInt()
        // Clears the current task and starts MainActivity as its root, so this screen is not left
        // on the back stack.
        val intent =
            Intent.makeRestartActivityTask(Intent(this, MainActivity::class.java).component)
        intent.putExtra("tabToShow", "tabBookingUpcoming")
        intent.putExtra("shouldAskForReviews", nps >= 8)
        startActivity(intent)
    }

    private fun sendNPS() {
        val rating = binding.ratingBar.rating.toInt()
        // A rating of 0 remains only if the user never changed the bar, because the listener
        // raises any lower value to 1. That case is handled like a dismissal.
        if (rating >= 1) {
            val nps = NPS()
            nps.value = rating
            nps.comment = binding.etComment.text.toString().trim()
            ApiService.getInstance(this)
                .sendNPSForBooking(bookingId, nps, object : ApiService.ApiResult<Void> {
                    override fun error(error: Error?) {
                        Log.d(TAG, "NPS sending failed")
                        TrackingUtils.trackSendNPSForBookingEvent(booking, rating, false)
                    }

                    override fun success(res: Void?) {
                        Log.d(TAG, "NPS sent successfully")
                        TrackingUtils.trackSendNPSForBookingEvent(booking, rating, true)
                    }
                })
        } else {
            createNotification()
        }
        // Runs as soon as the request is issued, without waiting for its result. The callbacks
        // above only log and track the outcome.
        returnToHome()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bookingString = intent.getStringExtra(PARAM_BOOKING)
        if (bookingString != null) {
            booking = LoganSquare.parse(
                bookingString,
                Booking::class.java
            )
            // Clears the session's current booking whenever a booking JSON is supplied.
            SessionData.getInstance().currentBooking = null
        }
        // Falls back in order: the explicit id extra, then the parsed booking's id, then an empty
        // string.
        bookingId = intent.getStringExtra(PARAM_BOOKING_ID) ?: booking?.id ?: ""
        isFromNotification = (intent.getStringExtra(PARAM_BOOKING_ID) != null)

        binding = ActivityNpsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnClose.setOnClickListener { onBackPressed() }

        // Hide the success header when opened from a notification
        binding.ivSuccess.alpha = if (isFromNotification) 0f else 1f
        binding.tvTitle.alpha = if (isFromNotification) 0f else 1f

        binding.tvScaleQuestion.text =
            getString(R.string.nps_recommend_service, ThemeUtils.getAppName(this))

        // Set before the listener is attached, so this 0 is not clamped to 1.
        binding.ratingBar.rating = 0f
        binding.ratingBar.setOnRatingBarChangeListener(object : SimpleRatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: SimpleRatingBar, rating: Float, fromUser: Boolean) {
                // Prevents the user from choosing a value below 1.
                if (rating < 1) {
                    ratingBar.rating = 1f
                } else {
                    binding.tvNoteQuestion.text = getString(R.string.nps_rating_comment, rating.toInt())
                    // Changes made in code only update the text. Only a user change reveals the
                    // comment field and enables sending.
                    if (fromUser) {
                        binding.tvNoteQuestion.visibility = View.VISIBLE
                        binding.etComment.visibility = View.VISIBLE
                        binding.btnSend.isEnabled = true
                    }
                }
            }
        })

        binding.btnSend.setOnClickListener { sendNPS() }
    }
}
