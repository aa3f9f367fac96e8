/*
 * Lays out two tappable lines, the place above the dates, and each opens a picker dialog fragment
 * whose result is shown in its line and then handed to the listener set from outside, if any. The
 * bar's state is the current address, the start and end dates and the one-way flag. showDates
 * redraws the date line from these and runs after each change, so setIsOneWay and setDates update
 * the text at once. The pickers are shown through the FragmentActivity found by unwrapping the
 * view's context, so the bar must sit inside one.
 */
package com.glide.io.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.glide.io.R;
import com.glide.io.fragments.AddressPickerFragment;
import com.glide.io.fragments.booking.BookingDatePickerFragment;
import com.glide.io.models.account.Address;
import com.glide.io.models.booking.Parking;
import com.glide.io.utils.DateHelper;

import org.joda.time.DateTime;

/**
 * The search bar above the map: where (an address or a parking, picked in AddressPickerFragment) and when
 * (the start and, for a return trip, the end, picked in BookingDatePickerFragment). Each pick is handed on
 * to the listeners.
 */
public class AddressAndDateBar extends LinearLayout {

    private final TextView tvAddress;
    private final TextView tvDates;
    /**
     * Given to the address picker as its starting value; only setCurrentAddress changes it, so a
     * pick from the picker updates the text but not this field.
     */
    private Address currentAddress;
    private DateTime startDate;
    private DateTime endDate;
    /**
     * When true, the end date is left out of validity checks and of the date line, and the date
     * picker is opened in one-way mode.
     */
    private boolean isOneWay;
    private AddressPickerFragment.OnAddressPickedListener onAddressPickedListener;
    private BookingDatePickerFragment.OnDatesPickedListener onDatesPickedListener;

    public AddressAndDateBar(Context context) {
        this(context, null);
    }

    public AddressAndDateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Lines appear in the order they are added to this vertical layout, so the address line
        // must be added before the date line.
        tvAddress = addLine(R.string.search_where);
        tvDates = addLine(R.string.pick_a_date);
        tvAddress.setOnClickListener(v -> showAddressPicker());
        tvDates.setOnClickListener(v -> showDatesPicker());
    }

    /**
     * Builds one single-line, padded TextView with the given hint and appends it at full width;
     * the hint shows while the text is null.
     */
    private TextView addLine(int hint) {
        TextView textView = new TextView(getContext());
        textView.setHint(hint);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_12_dp);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public void setCurrentAddress(Address address) {
        currentAddress = address;
        tvAddress.setText(address != null ? address.getAddressText() : null);
    }

    public void setOnAddressPickedListener(AddressPickerFragment.OnAddressPickedListener onAddressPickedListener) {
        this.onAddressPickedListener = onAddressPickedListener;
    }

    public void setOnDatesPickedListener(BookingDatePickerFragment.OnDatesPickedListener onDatesPickedListener) {
        this.onDatesPickedListener = onDatesPickedListener;
    }

    public void setIsOneWay(boolean isOneWay) {
        this.isOneWay = isOneWay;
        showDates();
    }

    /**
     * Either member may be null before any dates are picked or set.
     */
    public Pair<DateTime, DateTime> getDates() {
        return Pair.create(startDate, endDate);
    }

    /**
     * The pair itself must not be null, since both members are read from it; a null start clears
     * the date line.
     */
    public void setDates(Pair<DateTime, DateTime> dates) {
        startDate = dates.first;
        endDate = dates.second;
        showDates();
    }

    /**
     * @return true when the start is still to come and, for a return trip, the end comes after it.
     */
    public boolean datesAreValid() {
        // The start is compared with the clock at call time, so a start one hour ahead is valid
        // now but not two hours later. With that start and an end before it, a one-way trip is
        // valid and a return trip is not.
        return startDate != null && startDate.isAfterNow() && (isOneWay || (endDate != null && endDate.isAfter(startDate)));
    }

    public void showDatesPicker() {
        BookingDatePickerFragment fragment = BookingDatePickerFragment.newInstance(isOneWay);
        // The dates are stored and shown before the outer listener runs, so a listener that calls
        // getDates or datesAreValid sees the new pick.
        fragment.setOnDatesPickedListener((start, end) -> {
            startDate = start;
            endDate = end;
            showDates();
            if (onDatesPickedListener != null) {
                onDatesPickedListener.onDatesPicked(start, end);
            }
        });
        fragment.show(getActivity().getSupportFragmentManager(), BookingDatePickerFragment.TAG);
    }

    private void showAddressPicker() {
        AddressPickerFragment fragment = AddressPickerFragment.newInstance(currentAddress);
        fragment.setOnAddressPickedListener(new AddressPickerFragment.OnAddressPickedListener() {
            @Override
            public void onAddressPicked(Address address) {
                // A null address clears the line back to its hint.
                tvAddress.setText(address != null ? address.getAddressText() : null);
                if (onAddressPickedListener != null) {
                    onAddressPickedListener.onAddressPicked(address);
                }
            }

            @Override
            public void onParkingPicked(Parking parking) {
                // A parking shares the address line and shows its name there.
                tvAddress.setText(parking != null ? parking.getName() : null);
                if (onAddressPickedListener != null) {
                    onAddressPickedListener.onParkingPicked(parking);
                }
            }
        });
        fragment.show(getActivity().getSupportFragmentManager(), AddressPickerFragment.TAG);
    }

    /**
     * Example: a return trip with both dates shows "start - end"; a one-way trip, or one with no
     * end yet, shows the start alone.
     */
    private void showDates() {
        if (startDate == null) {
            tvDates.setText(null);
            return;
        }
        String start = DateHelper.prettyDateTime(getContext(), startDate);
        tvDates.setText(isOneWay || endDate == null ? start : start + " - " + DateHelper.prettyDateTime(getContext(), endDate));
    }

    private FragmentActivity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until a FragmentActivity is found; if the chain ends on
        // another kind of context, the cast below throws ClassCastException.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }
}
