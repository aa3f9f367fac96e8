/*
 * Closes out the session's current booking. onCreate leaves at once when there is none; otherwise
 * it shows the summary and end-of-trip instructions and wires the finish button. On success,
 * finishBooking replaces the field with the server's copy, clears stored feedback and the reminder
 * notification for that booking, tracks the event, broadcasts the update and opens NPSActivity
 * with the booking. On failure the event is tracked as failed and the screen stays open for
 * another try.
 */
package com.glide.io.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.Error;
import com.glide.io.network.ApiService;
import com.glide.io.utils.ErrorHelper;
import com.glide.io.utils.Log;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.analytics.TrackingUtils;
import com.glide.io.utils.notifications.NotificationsUtils;
import com.glide.io.views.BookingSummaryView;

import java.io.IOException;

/**
 * Ends the current booking once its vehicle was closed by Bluetooth: the last reminders, then finishBooking
 * (the doors are already locked) and the rating screen.
 */
public class FinalizeBookingActivity extends BaseAppCompatActivity {

    public static final String TAG = "FinalizeBooking";

    public Booking booking;
    public View progressView;
    public View btnFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current booking there is nothing to finish, so the screen closes before any
        // layout is set.
        booking = SessionData.getInstance().getCurrentBooking();
        if (booking == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_finalize_booking);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar();
        View backImageView = findViewById(R.id.btn_back);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(view -> onBackPressed());
        setTitle(R.string.finalize_booking_title);

        progressView = findViewById(R.id.progress_view);

        BookingSummaryView bookingSummaryView = findViewById(R.id.finalize_booking_booking_summary);
        bookingSummaryView.setBooking(booking);

        String instructions = getString(R.string.finish_put_key_in_glovebox);
        // The charger reminder is appended after a blank line, only for bookings that need the
        // charger checked.
        if (booking.shouldCheckChargerPluggedWhenFinishing()) {
            instructions = instructions + "\n\n" + getString(R.string.unlock_tv_alert_content_plug_charger);
        }
        TextView tvInstructions = findViewById(R.id.finalize_booking_tv_instructions);
        tvInstructions.setText(instructions);

        btnFinish = findViewById(R.id.finalize_booking_btn_finish);
        btnFinish.setOnClickListener(v -> finishBooking());
    }

    private void finishBooking() {
        // Disables the finish button so the request can't be sent twice.
        showProgressBar();
        ApiService.getInstance(this).finishBooking(booking, false, new ApiService.ApiResult<Booking>() {
            @Override
            public void success(Booking result) {
                hideProgressBar();
                // The server's booking replaces the local one before its id is used for the
                // cleanup below.
                booking = result;
                PreferenceHelper.getInstance().removeFeedbacksForBooking(booking.getId());
                NotificationsUtils.cancelFinishBookingReminderNotification(FinalizeBookingActivity.this, booking.getId());
                TrackingUtils.trackFinishBookingEvent(booking, true);

                // Implicit broadcast with action booking.update.broadcast, for any receiver
                // registered for it.
                sendBroadcast(new Intent("booking.update.broadcast"));
                // If the booking can't be serialized, the rating screen is skipped, but this
                // screen still closes.
                try {
                    Intent intent = new Intent(FinalizeBookingActivity.this, NPSActivity.class);
                    intent.putExtra("booking", LoganSquare.serialize(booking));
                    startActivity(intent);
                } catch (IOException e) {
                    Log.e(TAG, "Booking unwritable", e);
                }
                finish();
            }

            @Override
            public void error(Error error) {
                hideProgressBar();
                // Tracks with the booking as sent, since no server copy came back.
                TrackingUtils.trackFinishBookingEvent(booking, false);
                ErrorHelper.showErrorMessage(FinalizeBookingActivity.this, error);
            }
        });
    }

    @Override
    public void showProgressBar() {
        progressView.setVisibility(View.VISIBLE);
        btnFinish.setEnabled(false);
    }

    @Override
    public void hideProgressBar() {
        progressView.setVisibility(View.GONE);
        btnFinish.setEnabled(true);
    }
}
