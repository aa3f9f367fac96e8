/*
 * Shows a booking's start and end as two text blocks, each made of a formatted date and a place.
 * The place is the address text when it is non-empty, otherwise the parking name. The date goes on
 * the first line and the place on the second, and either one appears alone when the other is
 * empty. A null booking hides the whole view, and a null start or end clears its text.
 */
package com.glide.io.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.glide.io.R;
import com.glide.io.models.booking.AbstractBooking;
import com.glide.io.utils.DateHelper;

public class TripDetailsView extends LinearLayout {
    public TextView tvStart;
    public TextView tvEnd;

    public TripDetailsView(Context context) {
        super(context);
        inflate(context);
    }

    public TripDetailsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public TripDetailsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    @RequiresApi(api = 21)
    public TripDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
    }

    private void inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_trip_details, this, true);

        tvStart = (TextView) findViewById(R.id.trip_details_tv_start);
        tvEnd = (TextView) findViewById(R.id.trip_details_tv_end);
    }

    /**
     * Both texts are recomputed on every call, so binding another booking replaces what an earlier
     * one showed.
     */
    public void setBooking(AbstractBooking booking) {
        if (booking != null) {
            setVisibility(View.VISIBLE);

            String textStart = null;
            String textEnd = null;

            if (booking.getStart() != null) {
                String dateText = DateHelper.prettyDateTime(getContext(), booking.getStart().getDate());
                String addressText = null;

                // Address text wins over parking; an address with empty text falls back to the
                // parking name, and with neither the place stays null.
                if (booking.getStart().getAddress() != null && !TextUtils.isEmpty(booking.getStart().getAddress().getAddressText())) {
                    addressText = booking.getStart().getAddress().getAddressText();
                } else if (booking.getStart().getParking() != null) {
                    addressText = booking.getStart().getParking().getName();
                }

                // Date "Mon 10:00" with address "1 Main St" gives "Mon 10:00\n1 Main St"; an empty
                // date leaves only the place, which may be null.
                if (!TextUtils.isEmpty(dateText)) {
                    if (!TextUtils.isEmpty(addressText)) {
                        addressText = dateText.concat("\n").concat(addressText);
                    } else {
                        addressText = dateText;
                    }
                }

                textStart = addressText;
            }

            // A null start sets null text here, clearing any earlier booking's start.
            tvStart.setText(textStart);

            if (booking.getEnd() != null) {
                String dateText = null;

                // The end date may be missing, in which case only the place is shown.
                if (booking.getEnd().getDate() != null) {
                    dateText = DateHelper.prettyDateTime(getContext(), booking.getEnd().getDate());
                }

                String addressText = null;

                if (booking.getEnd().getAddress() != null && !TextUtils.isEmpty(booking.getEnd().getAddress().getAddressText())) {
                    addressText = booking.getEnd().getAddress().getAddressText();
                } else if (booking.getEnd().getParking() != null) {
                    addressText = booking.getEnd().getParking().getName();
                }

                if (!TextUtils.isEmpty(dateText)) {
                    if (!TextUtils.isEmpty(addressText)) {
                        addressText = dateText.concat("\n").concat(addressText);
                    } else {
                        addressText = dateText;
                    }
                }

                textEnd = addressText;
            }

            tvEnd.setText(textEnd);
        } else {
            setVisibility(View.GONE);
        }

    }
}
