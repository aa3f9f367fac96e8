/*
 * Shows the details of SessionData's current booking by hosting MyBookingDetailsFragment under a
 * toolbar with a back button. It finishes at once, before any layout is set, when there is no
 * current booking. It also toggles a progress overlay and builds this screen's analytics bundle
 * from the current booking.
 */
package com.glide.io.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.glide.io.R;
import com.glide.io.fragments.booking.MyBookingDetailsFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
import com.glide.io.utils.ThemeUtils;

public class MyBookingDetailsActivity extends BaseAppCompatActivity {

    public static final int MIB_INIT_INTENT_REQUEST_CODE = 231;
    /**
     * An extra key and its lock, unlock and finish values for a pending booking action.
     */
    public static final String PENDING_BOOKING_ACTION = "pendingBookingAction";
    public static final String PENDING_BOOKING_ACTION_LOCK = "lock";
    public static final String PENDING_BOOKING_ACTION_UNLOCK = "unlock";
    public static final String PENDING_BOOKING_ACTION_FINISH = "finish";

    public View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView; the return keeps the rest of onCreate from running with
        // no booking and no views.
        if (SessionData.getInstance().getCurrentBooking() == null) {
            // No booking to display, exit page
            finish();
            return;
        }

        // The status bar takes the theme's booking item background color.
        getWindow().setStatusBarColor(ThemeUtils.getColorFromAttribute(this, R.attr.glide_booking_item_background));
        setContentView(R.layout.activity_my_booking_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar();
        View backImageView = findViewById(com.rcimobility.engie.carsharing.R.id.btn_back);
        // The toolbar back button calls onBackPressed, so it behaves like system back.
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(view -> onBackPressed());
        setTitle(R.string.booking_details);

        progressView = findViewById(R.id.progress_view);

        FragmentManager fragmentManager = getSupportFragmentManager();
        MyBookingDetailsFragment fragment = new MyBookingDetailsFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.booking_details_fragment_container, fragment, "BookingFragment");
        // commitAllowingStateLoss lets the fragment be added even if state was already saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showProgressBar() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public Bundle getAnalyticsBundle() {
        Booking booking = SessionData.getInstance().getCurrentBooking();
        Bundle bundle = new Bundle();
        bundle.putString("pageTopCategory", "Booking");
        bundle.putString("pageCategory", "BookingDetails");
        bundle.putString("screenName", "BookingDetails");
        // Status-related keys are added only for a booking with a status; otherwise the bundle
        // holds just the three page keys.
        if (booking != null && booking.getStatus() != null) {
            bundle.putString("bookingStatus", booking.getStatus().name());
            // The boolean is stored as the string true or false.
            bundle.putString("canLocateVehicle", String.valueOf(booking.canLocateVehicle()));
            bundle.putString("mainBookingAllowedAction", booking.getAnalyticsMainAction());
        }
        return bundle;
    }
}
