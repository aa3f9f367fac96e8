/*
 * Parses the booking passed as JSON and, on first creation only, registers it with the session as
 * created or updated. It fills the summary and trip views, and both the continue button and back
 * restart the task at MainActivity on the upcoming bookings tab.
 */
package com.glide.io.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
import com.glide.io.utils.Log;
import com.glide.io.views.BookingSummaryView;
import com.glide.io.views.TripDetailsView;

/**
 * Shown once a booking is created or modified ("isModifiedBooking"): the booking joins the member's upcoming
 * bookings, and the member goes on to them.
 */
public class SuccessCreateBookingActivity extends BaseAppCompatActivity {

    public static final String TAG = "SuccessCreateBooking";

    public Booking booking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_create_booking);

        boolean isModifiedBooking = getIntent().getBooleanExtra("isModifiedBooking", false);
        try {
            // A parse failure is logged and leaves booking null; the session is then not updated
            // and both views receive null.
            booking = LoganSquare.parse(getIntent().getStringExtra("booking"), Booking.class);
        } catch (Exception e) {
            Log.e(TAG, "Booking unreadable", e);
        }

        // The savedInstanceState check keeps a recreated screen from registering the same booking
        // with the session twice.
        if (booking != null && savedInstanceState == null) {
            if (isModifiedBooking) {
                SessionData.getInstance().onBookingUpdated(booking);
            } else {
                SessionData.getInstance().onBookingCreated(booking);
            }
        }

        TextView tvTitle = findViewById(R.id.success_booking_tv_title);
        tvTitle.setText(isModifiedBooking ? R.string.success_booking_modified : R.string.success_booking_created);

        BookingSummaryView bookingSummaryView = findViewById(R.id.success_booking_booking_summary);
        bookingSummaryView.setBooking(booking);
        TripDetailsView tripDetailsView = findViewById(R.id.success_booking_trip_details);
        tripDetailsView.setBooking(booking);

        findViewById(R.id.success_booking_btn_continue).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // The task restart discards the booking screens behind this one, so back never returns
        // into that flow.
        Intent intent = Intent.makeRestartActivityTask(new Intent(this, MainActivity.class).getComponent());
        intent.putExtra(MainActivity.PARAM_TAB_TO_SHOW, MainActivity.TAB_TO_SHOW_BOOKINGS_UPCOMING);
        startActivity(intent);
        finish();
    }
}
