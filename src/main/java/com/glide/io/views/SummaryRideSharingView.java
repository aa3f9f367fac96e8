/*
 * Collects a booking's ride-sharing offer. A switch reveals the details: a stop address picked
 * from autocomplete suggestions, a date bounded by the booking, the number of seats offered, and
 * free-text comments. Inflation wires the widgets and starts with the details hidden.
 * init(SearchBookingResult) must then be called to set the date limits and build the seat choices.
 * The picked address and seat count live in fields that listeners update, and callers read them
 * through the getters once the user is done.
 */
package com.glide.io.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.glide.io.R;
import com.glide.io.models.account.Address;
import com.glide.io.models.booking.Coordinates;
import com.glide.io.models.booking.SearchBookingResult;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.Collections;

public class SummaryRideSharingView extends LinearLayout {

    public LinearLayout rideSharingDetailsContainer;
    public SwitchMaterial rideSharingSwitch;
    public ClearableAutoCompleteTextView inputViewAddress;
    public TextView tvAvailableSeats;
    public SegmentedControl radioGroupAvailableSeats;
    public EditText etComments;
    public FormInputDateViewGeneric inputViewDate;

    /**
     * Set only when a suggestion is picked from the dropdown; typing without picking leaves it
     * null or at an earlier pick, since nothing here resets it.
     */
    public Address address;
    /**
     * Number of seats offered, counted from 1; init sets it to the maximum and the seat selector's
     * listener updates it.
     */
    public int availableSeats = 1;

    public SummaryRideSharingView(Context context) {
        super(context);
        inflate(context);
    }

    public SummaryRideSharingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public SummaryRideSharingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    @TargetApi(21)
    public SummaryRideSharingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
    }

    private void inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_summary_ride_sharing, this, true);

        rideSharingDetailsContainer = (LinearLayout) findViewById(R.id.ride_sharing_details_container);
        rideSharingSwitch = (SwitchMaterial) findViewById(R.id.ride_sharing_sw_title);
        inputViewAddress = (ClearableAutoCompleteTextView) findViewById(R.id.cactv_stop);
        tvAvailableSeats = (TextView) findViewById(R.id.tv_available_seats);
        radioGroupAvailableSeats = (SegmentedControl) findViewById(R.id.tbc_available_seats);
        inputViewDate = (FormInputDateViewGeneric) findViewById(R.id.fidvg_datetime_picker);
        etComments = (EditText) findViewById(R.id.et_ride_sharing_comments);

        inputViewAddress.activateEditionMode(true);
        inputViewAddress.setOnItemClickListener(onItemClickListener());

        // show ride sharing details only while the switch is on
        rideSharingSwitch.setOnCheckedChangeListener((btn, isChecked) -> rideSharingDetailsContainer.setVisibility(isChecked ? VISIBLE : GONE));
        // Details start hidden; the switch listener above reacts only to later changes.
        rideSharingDetailsContainer.setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener onItemClickListener() {
        return (adapterView, view, i, l) -> {
            // Reads the item at the clicked position from the adapter, so the adapter must hold
            // Address objects or the cast fails.
            address = (Address) inputViewAddress.getAdapter().getItem(i);
            inputViewAddress.dismissDropDown();
            hideKeyboard(inputViewAddress);
        };
    }

    public Address getAddress() {
        return address;
    }

    public int getAvailableSeats() {
        return availableSeats;
    }

    public String getComments() {
        return etComments.getText().toString();
    }

    /**
     * Null until a suggestion has been picked.
     */
    public Coordinates getCoordinates() {
        if (address != null) {
            return address.getCoordinates();
        }

        return null;
    }

    public ClearableAutoCompleteTextView getInputViewAddress() {
        return inputViewAddress;
    }

    public FormInputDateViewGeneric getInputViewDate() {
        return inputViewDate;
    }

    /**
     * Uses the given view's window token, so that view must be attached to a window for the
     * keyboard to close.
     */
    public void hideKeyboard(@NonNull View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void init(SearchBookingResult searchBookingResult) {
        // Bounds the date input by the booking's start and end date-times.
        inputViewDate.setParameters(null, searchBookingResult.getStart().getDate().toDateTime(), searchBookingResult.getEnd().getDate().toDateTime(), getContext().getString(R.string.summary_error_date));

        // Seats left are the vehicle's seats minus those already reserved, never below 1: 5 seats
        // with 2 reserved gives 3, and 4 with 4 reserved still gives 1.
        int availableSeats = Math.max(1, searchBookingResult.getVehicle().getSeats() - searchBookingResult.getReservedSeats());

        ArrayList<CharSequence> labels = new ArrayList<>();
        // Labels run from "1" to the seat count; with 3 seats they are "1", "2", "3".
        for (int i = 0; i < availableSeats; i++) {
            labels.add(String.valueOf(i+1));
        }

        radioGroupAvailableSeats.init(labels, false);
        // Preselects the last index, the highest count, which matches the value stored at the end
        // of init.
        radioGroupAvailableSeats.setSelectedIndexes(Collections.singletonList(availableSeats - 1));
        radioGroupAvailableSeats.setOnSelectionChangedListener(indexes -> {
            // Only the first selected index counts; index 2 means 3 seats.
            int selectedIndex = indexes.get(0);
            this.availableSeats = selectedIndex + 1;
        });

        // With a single seat there is nothing to choose, so the selector and its label are hidden
        // and the count stays 1.
        if (availableSeats < 2) {
            tvAvailableSeats.setVisibility(View.GONE);
            radioGroupAvailableSeats.setVisibility(View.GONE);
        } else {
            tvAvailableSeats.setVisibility(View.VISIBLE);
            radioGroupAvailableSeats.setVisibility(View.VISIBLE);
        }

        // The local variable shadows the field, so this line is what stores the computed maximum.
        this.availableSeats = availableSeats;
    }

    public boolean isOpenToRideSharing() {
        return rideSharingSwitch.isChecked();
    }

}
