/*
 * Shows the key screen for a booking in progress, with the vehicle photo, name, plate and status,
 * unlock and lock buttons, a finish button and a button that opens an overlay of more actions.
 * onCreateView binds every view field and wires the buttons to booking actions inherited from
 * BaseBookingFragment, so the other methods need it to have run first. onBookingViewRefresh fills
 * the views from the current booking and rounds the photo and key cards once they have been
 * measured. onBottomSheetAction builds a three-page help walkthrough pointing at the key card, the
 * more-actions button and the finish button.
 */
package com.glide.io.fragments.booking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.glide.io.R;
import com.glide.io.activities.MyBookingDetailsActivity;
import com.glide.io.fragments.BottomSheetDialog;
import com.glide.io.models.SessionData;
import com.glide.io.views.DynamicHelpFactory;
import com.glide.io.views.IconButton;
import com.glide.io.views.WebImageView;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

public class KeyFragment extends BaseBookingFragment {

    public static final String KEY_FRAGMENT_TAG = "KeyFragment";

    /**
     * View references assigned in onCreateView and null before it; they are public, so code
     * outside the class can reach them.
     */
    public MaterialCardView viewKeyContainer;
    public MaterialCardView ivCarContainer;
    public IconButton btnFinishBooking;
    public IconButton btnMoreActions;
    public WebImageView ivCar;

    public TextView tvBookingStatus;
    public TextView tvCarName;
    public TextView tvPlateNumber;
    public View viewParent;

    @Override
    public void onBookingViewRefresh() {
        super.onBookingViewRefresh();
        // The key screen is filled only for a booking that is in progress and has a vehicle; in
        // every other case the whole layout is hidden.
        if (booking != null && booking.getVehicle() != null && booking.isInProgress()) {
            tvBookingStatus.setText(booking.getStatus().stringify(getContext()));
            ivCar.clearImageTint();
            ivCar.setImageUrl(booking.getVehicle().getPictureUrl());
            tvCarName.setText(booking.getVehicleName());
            tvPlateNumber.setText(booking.getVehicle().getRegistrationNumber());

            // set radius after View is drawn for target
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Posted 100 ms later so the cards have been measured; half the width turns a
                // square card round, for example a width of 240 px gives a radius of 120. The
                // layout becomes visible only after this, so the square corners are never shown.
                ivCarContainer.setRadius(ivCarContainer.getWidth() / 2f);
                viewKeyContainer.setRadius(viewKeyContainer.getWidth() / 2f);
                viewParent.setVisibility(View.VISIBLE);
            }, 100);

        } else {
            // INVISIBLE keeps the layout's space in place, where GONE would collapse it.
            viewParent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBottomSheetAction(BottomSheetDialog dialog) {
        // Waits 500 ms so that, if the delayed rounding in onBookingViewRefresh has already run,
        // the key container's radius read below is the rounded value rather than its layout
        // default.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ArrayList<DynamicHelpFactory.DynamicHelpPageContent> dhPages = new ArrayList<>();

            // unlock / lock key
            dhPages.add(new DynamicHelpFactory.DynamicHelpPageContent((booking != null && booking.isVehicleScooter())
                    ? R.string.dh_key_unlock_lock_scooter : R.string.dh_key_unlock_lock_vehicle, 0, 0, viewKeyContainer, false, true, (int) viewKeyContainer.getRadius()));

            // launch more actions popup
            dhPages.add(new DynamicHelpFactory.DynamicHelpPageContent(R.string.dh_key_manage_booking, 0, 0, btnMoreActions, false, false, getResources().getDimensionPixelSize(R.dimen.padding_small)));

            // finish booking button
            dhPages.add(new DynamicHelpFactory.DynamicHelpPageContent(R.string.dh_key_finish_booking, 0, 0, btnFinishBooking, false, false, getResources().getDimensionPixelSize(R.dimen.padding_small)));

            DynamicHelpFactory.showDynamicHelp(getActivity(), dhPages);
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_key, container, false);

        btnFinishBooking = view.findViewById(R.id.btn_finish_booking);
        btnMoreActions = view.findViewById(R.id.btn_plus);

        view.findViewById(R.id.key_btn_unlock).setOnClickListener(v -> onUnlockTapped());
        view.findViewById(R.id.key_btn_lock).setOnClickListener(v -> onLockTapped());

        viewParent = view.findViewById(R.id.parent_layout);
        ivCar = view.findViewById(R.id.iv_car);
        tvBookingStatus = view.findViewById(R.id.tv_booking_status);
        ivCarContainer = view.findViewById(R.id.iv_car_container);
        tvCarName = view.findViewById(R.id.tv_car_name);
        tvPlateNumber = view.findViewById(R.id.tv_plate_number);
        viewKeyContainer = view.findViewById(R.id.view_key_container);

        btnFinishBooking.setTitle(R.string.mybookings_btn_finish);
        btnFinishBooking.setIcon(R.drawable.ic_action_finish);
        btnFinishBooking.setOnClickListener(v -> onFinishTapped());

        btnMoreActions.setTitle(R.string.mybookings_btn_more);
        btnMoreActions.setIcon(R.drawable.ic_action_more_details);
        // closeOnTouch(false) means a tap on the background does not close the overlay, so each
        // button calls hideCurrent itself before running its action.
        btnMoreActions.setOnClickListener(v -> {
            FancyShowCaseView.Builder fbBuilder = new FancyShowCaseView.Builder(getActivity())
                    .customView(R.layout.fragment_key_more_actions, customView -> {
                        // set up locate vehicle button
                        if (booking.getVehicle() != null &&
                                booking.getVehicle().getCoordinates() != null &&
                                (booking.getVehicle().getCoordinates().getLatitude() > 0 || booking.getVehicle().getCoordinates().getLongitude() > 0)) {

                            // Reached only when the vehicle has coordinates and its latitude or
                            // longitude is above zero; (0, 0), or a position where both values are
                            // negative, hides the locate button instead.
                            customView.findViewById(R.id.key_btn_locate_vehicle).setOnClickListener(v1 -> {
                                FancyShowCaseView.hideCurrent(getActivity());
                                openVehicleMap();
                            });
                        } else {
                            customView.findViewById(R.id.key_btn_locate_vehicle).setVisibility(View.GONE);
                        }

                        customView.findViewById(R.id.key_btn_extend_booking).setOnClickListener(v1 -> {
                            FancyShowCaseView.hideCurrent(getActivity());
                            showExtendBookingPicker();
                        });

                        customView.findViewById(R.id.key_btn_booking_details).setOnClickListener(v1 -> {
                            FancyShowCaseView.hideCurrent(getActivity());
                            // The booking is handed over through the shared SessionData singleton,
                            // since the intent carries no extras.
                            SessionData.getInstance().setCurrentBooking(booking);
                            startActivity(new Intent(getContext(), MyBookingDetailsActivity.class));
                        });

                        customView.findViewById(R.id.key_btn_finish_booking).setOnClickListener(v1 -> {
                            FancyShowCaseView.hideCurrent(getActivity());
                            onFinishTapped();
                        });

                        customView.findViewById(R.id.key_btn_dismiss).setOnClickListener(v1 -> FancyShowCaseView.hideCurrent(getActivity()));
                    })
                    .backgroundColor(getResources().getColor(R.color.black_90))
                    .closeOnTouch(false);

            // Anchors the overlay on the more-actions button, with a circular focus shape and the
            // focus animation turned off.
            fbBuilder.focusOn(btnMoreActions);
            fbBuilder.focusCircleRadiusFactor(0);
            fbBuilder.disableFocusAnimation();
            fbBuilder.focusShape(FocusShape.CIRCLE);
            FancyShowCaseView fragmentShowcase = fbBuilder.build();
            fragmentShowcase.show();
        });

        return view;
    }
}
