/*
 * Loads the member's notification settings from the API, shows them in switches and segmented
 * controls, and sends the edited settings back on save. onCreate builds the views first and then
 * starts the fetch. A successful fetch keeps the result in fetchedMemberSettings and binds it into
 * the views. Saving rebuilds a MemberSettings from the views and skips the PUT when it equals the
 * fetched copy. SMS lead times are stored in minutes: 15 for each segment step, and -1 when the
 * alert is switched off.
 */
package com.glide.io.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.glide.io.R
import com.glide.io.databinding.ActivityNotificationsSettingsBinding
import com.glide.io.models.account.MemberSettings
import com.glide.io.models.booking.Error
import com.glide.io.network.ApiService
import com.glide.io.utils.ErrorHelper
import com.glide.io.utils.Log
import com.glide.io.utils.analytics.TrackingUtils
import com.glide.io.utils.setDisabled
import com.glide.io.utils.toastShort
import com.glide.io.views.SegmentedControl

class NotificationsSettingsActivity : BaseAppCompatActivity() {

    companion object {
        const val TAG = "NotificationsSettingsActivity"
    }

    private lateinit var binding: ActivityNotificationsSettingsBinding
    /**
     * Assigned only when a GET succeeds with a non-null body, so saveChanges checks isInitialized
     * before it compares.
     */
    private lateinit var fetchedMemberSettings: MemberSettings

    /**
     * A new Bundle is built on every read, so callers never share one instance.
     */
    override val analyticsParams: Bundle
        get() {
            val bundle = Bundle()
            bundle.putString("pageTopCategory", "Profile")
            bundle.putString("pageCategory", "NotificationsSettings")
            bundle.putString("screenName", "NotificationsSettings")
            return bundle
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpUI()
        getMemberSettings()
    }

    private fun setUpUI() {
        binding = ActivityNotificationsSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set up toolbar
        setSupportActionBar(binding.toolbar)
        setUpActionBar()
        // The back arrow leaves the screen without saving anything.
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        setTitle(R.string.action_alerts)

        // A switch enables or disables its time control, so a lead time can only be picked while
        // that SMS alert is on.
        binding.swDeparture.setOnCheckedChangeListener { _, b ->
            binding.scDeparture.setDisabled(!b)
        }
        binding.swArrival.setOnCheckedChangeListener { _, b ->
            binding.scArrival.setDisabled(!b)
        }
        val times = resources.getStringArray(R.array.settings_time).asList()

        binding.scDeparture.init(times, false)
        binding.scArrival.init(times, false)

        binding.btnSave.setOnClickListener {
            saveChanges()
        }
    }

    private fun bindMemberSettings(memberSettings: MemberSettings) {
        binding.swPersonalChange.isChecked = memberSettings.isSendMailForPersonalChange
        binding.swBackOfficeChange.isChecked = memberSettings.isSendMailForCallCenterChange
        // Any value above 0 counts as on, so the stored -1 and also 0 show the alert as off.
        binding.swDeparture.isChecked = memberSettings.smsBeforeDepartureTime > 0
        // Set here as well as in the listener, because assigning isChecked the value it already
        // has does not fire the change listener.
        binding.scDeparture.setDisabled(!binding.swDeparture.isChecked)
        bindValueToSegmentedControl(binding.scDeparture, memberSettings.smsBeforeDepartureTime)

        binding.swArrival.isChecked = memberSettings.smsBeforeArrivalTime > 0
        binding.scArrival.setDisabled(!binding.swArrival.isChecked)
        bindValueToSegmentedControl(binding.scArrival, memberSettings.smsBeforeArrivalTime)

        binding.swPushNotif.isChecked = memberSettings.isSendPushNotifications
    }

    /**
     * Maps minutes to a segment index: 30 becomes 1, 45 becomes 2, and any other value (15, 0, -1)
     * becomes 0. buildMemberSettings inverts this with 15 * (index + 1), so 0, 1 and 2 give back
     * 15, 30 and 45.
     */
    private fun bindValueToSegmentedControl(segmentedControl: SegmentedControl, value: Int) {
        when (value) {
            30 -> {
                segmentedControl.setSelectedIndexes(listOf(1))
            }

            45 -> {
                segmentedControl.setSelectedIndexes(listOf(2))
            }

            else -> {
                segmentedControl.setSelectedIndexes(listOf(0))
            }
        }
    }

    private fun buildMemberSettings(): MemberSettings {
        val notificationsSettings = MemberSettings()
        notificationsSettings.isSendMailForPersonalChange = binding.swPersonalChange.isChecked
        notificationsSettings.isSendMailForCallCenterChange = binding.swBackOfficeChange.isChecked
        if (binding.swDeparture.isChecked) {
            // Reads the first selected index. For example, index 2 gives 15 * 3 = 45 minutes.
            notificationsSettings.smsBeforeDepartureTime = 15 * (binding.scDeparture.selectedIndexes[0] + 1)
        } else {
            // -1 marks the alert as off, and bindMemberSettings reads it back as unchecked.
            notificationsSettings.smsBeforeDepartureTime = -1
        }

        if (binding.swArrival.isChecked) {
            notificationsSettings.smsBeforeArrivalTime = 15 * (binding.scArrival.selectedIndexes[0] + 1)
        } else {
            notificationsSettings.smsBeforeArrivalTime = -1
        }

        notificationsSettings.isSendPushNotifications = binding.swPushNotif.isChecked

        return notificationsSettings
    }

    /**
     * On error the spinner stops and a message is shown. A null body leaves the views at their
     * layout state and fetchedMemberSettings unset.
     */
    private fun getMemberSettings() {
        binding.progressRelativeLayout.startAnimating()
        ApiService.getInstance(this).getMemberSettings(object : ApiService.ApiResult<MemberSettings> {
            override fun error(error: Error?) {
                Log.d(TAG, "GET memberSettings failed: ${error?.status}")
                binding.progressRelativeLayout.stopAnimating()
                ErrorHelper.showErrorMessage(this@NotificationsSettingsActivity, error)
            }

            override fun success(res: MemberSettings?) {
                Log.d(TAG, "GET memberSettings success")
                if (res != null) {
                    fetchedMemberSettings = res
                    bindMemberSettings(fetchedMemberSettings)
                } else {
                    Log.d(TAG, "GET memberSettings success but res is null")
                }
                binding.progressRelativeLayout.stopAnimating()
            }
        })
    }

    private fun saveChanges() {
        val memberSettings = buildMemberSettings()
        // Nothing changed since the last fetch: skip the request
        if (::fetchedMemberSettings.isInitialized && fetchedMemberSettings == memberSettings) {
            // Shows the same success toast as a real save and closes the screen without sending a
            // request.
            toastShort(getString(R.string.profile_save_success))
            finish()
            return
        }
        binding.progressRelativeLayout.startAnimating()
        // The response body is not used. Success stops the spinner, shows a toast, tracks true and
        // closes the screen. Failure tracks false and keeps the screen open so the user can try
        // again.
        ApiService.getInstance(this).putMemberSettings(memberSettings, object : ApiService.ApiResult<MemberSettings> {
            override fun error(error: Error?) {
                Log.d(TAG, "PUT memberSettings failed: ${error?.status}")
                binding.progressRelativeLayout.stopAnimating()
                this@NotificationsSettingsActivity.toastShort(getString(R.string.profile_error_send_api))
                trackUpdateNotificationsSettingsEvent(false)
            }

            override fun success(res: MemberSettings?) {
                Log.d(TAG, "PUT memberSettings success")
                binding.progressRelativeLayout.stopAnimating()
                this@NotificationsSettingsActivity.toastShort(getString(R.string.profile_save_success))
                trackUpdateNotificationsSettingsEvent(true)
                finish()
            }
        })
    }

    /**
     * Sends one analytics event whose label is the string "true" or "false", taken from the save
     * result.
     */
    private fun trackUpdateNotificationsSettingsEvent(isSuccessful: Boolean) {
        val params = Bundle()
        params.putString("eventCategory", "Profile")
        params.putString("eventAction", "UpdateNotificationSettings")
        params.putString("eventLabel", isSuccessful.toString())
        TrackingUtils.trackEvent(params)
    }
}
