/*
 * Shows the full details of one booking in a pull-to-refresh layout: summary, vehicle specs and
 * options, trip, pricing, parking, ride-sharing host and the lock and unlock buttons. onCreateView
 * inflates the layout, and loadViewContent binds the views and runs the first refresh. For
 * upcoming car-sharing bookings, parking opening hours are then requested asynchronously. Finally
 * an unlock, lock or finish action passed in the host activity's intent may be started. Overrides
 * of the base class's progress and refresh hooks disable the buttons during work and drive the
 * refresh spinner.
 */
package com.glide.io.fragments.booking;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.glide.io.R;
import com.glide.io.models.booking.BookingState;
import com.glide.io.models.booking.ParkingSchedule;
import com.glide.io.models.booking.SharingType;
import com.glide.io.network.ApiService;
import com.glide.io.utils.ThemeUtils;
import com.glide.io.views.BookingButtonsView;
import com.glide.io.views.BookingSummaryView;
import com.glide.io.views.ParkingAdditionalInfoView;
import com.glide.io.views.ParkingHoursView;
import com.glide.io.views.PricingView;
import com.glide.io.views.RideSharingInfoView;
import com.glide.io.views.TripDetailsView;
import com.glide.io.views.VehicleOptionsView;
import com.glide.io.views.VehicleSpecsView;

public class MyBookingDetailsFragment extends BaseBookingFragment {

    public VehicleSpecsView vehicleSpecsView;
    public VehicleOptionsView vehicleOptionsView;
    public TripDetailsView tripDetailsView;
    public ParkingHoursView parkingHoursView;
    public ParkingAdditionalInfoView parkingAdditionalInfoView;
    public RideSharingInfoView rideSharingInfoView;
    public BookingSummaryView bookingSummaryView;
    public PricingView pricingView;
    public BookingButtonsView lockUnlockContainer;
    public SwipeRefreshLayout swipeRefreshLayout;

    public View contentLayout;
    public View rootView;

    private void enableButtons(boolean enabled) {
        lockUnlockContainer.enableButtons(enabled);
    }

    /**
     * Asks for opening hours only for a car-sharing booking that is upcoming, not pre-booked, and
     * has a start, an end and a start parking with a non-empty id; every other booking makes no
     * request.
     */
    private void getParkingHours() {
        if (booking != null && !booking.isPreBooked() && booking.getType() == SharingType.CAR_SHARING
                && BookingState.UPCOMING == booking.getState()
                && booking.getStart() != null && booking.getEnd() != null && booking.getStart().getParking() != null && !TextUtils.isEmpty(booking.getStart().getParking().getId())) {
            ApiService.getInstance(getContext()).getParkingHours(booking.getStart().getParking().getId(), booking.getStart().getDate(), booking.getEnd().getDate(), new ApiService.ApiResult<ParkingSchedule>() {
                @Override
                public void success(ParkingSchedule result) {
                    // A null result leaves the parking hours view unchanged.
                    if (result != null) {
                        parkingHoursView.fillParkingHoursInfo(result);
                    }
                }

                // Errors are dropped, so on failure the parking hours view keeps whatever it
                // showed before.
                @Override
                public void error(com.glide.io.models.booking.Error error) { }
            });
        }
    }

    private void loadViewContent() {
        contentLayout = rootView.findViewById(R.id.layout_booking_details);
        bookingSummaryView = rootView.findViewById(R.id.booking_details_view_booking_summary);
        vehicleSpecsView = rootView.findViewById(R.id.booking_details_view_vehicle_specs);
        vehicleOptionsView = rootView.findViewById(R.id.booking_details_view_vehicle_options);
        tripDetailsView = rootView.findViewById(R.id.booking_details_view_trip_details);
        pricingView = rootView.findViewById(R.id.booking_details_view_pricing);
        rideSharingInfoView = rootView.findViewById(R.id.ride_sharing_info_view);
        parkingHoursView = rootView.findViewById(R.id.booking_details_view_parking_hours);
        parkingAdditionalInfoView = rootView.findViewById(R.id.booking_details_view_parking_additional_info);
        lockUnlockContainer = rootView.findViewById(R.id.lock_unlock_container);
        lockUnlockContainer.showTopShadow(true);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ThemeUtils.getPrimaryColor(getContext()));
        // A manual refresh first removes the pending timed refresh from the old handler, then
        // schedules it again 60000 ms (one minute) from now on a new handler, so the timer
        // restarts from each pull. Removing it before replacing the handler stops the old callback
        // from also firing.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            handler.removeCallbacks(refreshRunnable);
            handler = new Handler();
            handler.postDelayed(refreshRunnable, 60000L);
            refreshBooking();
        });

        // Runs only after every view above is bound, because the refresh writes to all of them.
        onBookingViewRefresh();
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onRefreshFinished() {
        super.onRefreshFinished();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBookingViewRefresh() {
        super.onBookingViewRefresh();
        // Content is shown when the booking has a start or an end; with neither, or with no
        // booking, the whole section is hidden.
        if (booking != null && (booking.getStart() != null || booking.getEnd() != null)) {
            contentLayout.setVisibility(View.VISIBLE);
            bookingSummaryView.setBooking(booking);
            // A pre-booked booking passes null in place of its vehicle, and likewise null in place
            // of the booking for the parking info below.
            vehicleSpecsView.setVehicle((booking.isPreBooked()) ? null : booking.getVehicle());
            vehicleOptionsView.setVehicle((booking.isPreBooked()) ? null : booking.getVehicle());
            pricingView.setBooking(booking);
            tripDetailsView.setBooking(booking);
            parkingAdditionalInfoView.setBooking(booking.isPreBooked() ? null : booking);

            // The host info is shown only for an upcoming ride-sharing booking whose ride-sharing
            // info has an owner; otherwise that view is hidden.
            if (BookingState.UPCOMING == booking.getState()
                    && SharingType.RIDE_SHARING == booking.getType()
                    && booking.getRideSharingInfo() != null
                    && booking.getRideSharingInfo().getOwner() != null) {
                rideSharingInfoView.init(booking.getRideSharingInfo().getOwner(), booking.getComment());
            } else {
                rideSharingInfoView.setVisibility(View.GONE);
            }

            lockUnlockContainer.init(booking, false, this);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        // Buttons are turned back on once progress ends, which pairs with showProgress turning
        // them off.
        enableButtons(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_booking_details, container, false);

        loadViewContent();
        // Called after loadViewContent, because a successful reply writes into parkingHoursView.
        getParkingHours();
        // The extra is read from the host activity's intent; a null or unknown value matches none
        // of the literals, so no action starts.
        String pendingBookingAction = getActivity().getIntent().getStringExtra("pendingBookingAction");
        if ("unlock".equals(pendingBookingAction)) {
            onUnlockTapped();
        } else if ("lock".equals(pendingBookingAction)) {
            onLockTapped();
        } else if ("finish".equals(pendingBookingAction)) {
            onFinishTapped();
        }

        return rootView;
    }

    @Override
    public void showProgress() {
        super.showProgress();
        // Buttons stay disabled while progress shows, so a second tap cannot start another action.
        enableButtons(false);
    }
}
