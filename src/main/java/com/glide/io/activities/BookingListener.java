package com.glide.io.activities;

/**
 * What the booking screens ask of the activity that hosts them.
 */
public interface BookingListener {
    void showProgressBar();

    void hideProgressBar();

    /**
     * CreateBookingActivity answers false and closes on displaySearchFragment.
     */
    boolean isHistoricFragmentVisible();

    void displaySearchFragment();
}
