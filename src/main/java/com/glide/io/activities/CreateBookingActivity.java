/*
 * Hosts CreateBookingFragment and answers its BookingListener calls. Progress shows and hides
 * progress_view, no historic list exists here, and going back to search just closes the screen.
 */
package com.glide.io.activities;

import android.os.Bundle;
import android.view.View;

import com.glide.io.R;
import com.glide.io.fragments.booking.CreateBookingFragment;

/**
 * The booking summary of a search result (extra "booking": the SearchBookingResult JSON), shown by
 * CreateBookingFragment, which books it.
 */
public class CreateBookingActivity extends BaseAppCompatActivity implements BookingListener {

    public View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_booking);
        setUpActionBar();
        setTitle(R.string.create_booking_title);
        progressView = findViewById(R.id.progress_view);

        // Runs only on first creation. After recreation the fragment manager restores the
        // fragment, and replacing it again would rebuild it from the extra and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.create_booking_fragment_container, CreateBookingFragment.newInstance(getIntent().getStringExtra("booking")))
                    .commit();
        }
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
    public boolean isHistoricFragmentVisible() {
        return false;
    }

    @Override
    public void displaySearchFragment() {
        // Finishing returns to whichever screen started this one.
        finish();
    }
}
