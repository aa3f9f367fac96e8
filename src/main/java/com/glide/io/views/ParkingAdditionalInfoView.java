/*
 * Shows a booking's parking additional information and its vehicle's fuel card PIN code as
 * key–value rows, and hides itself when there is nothing to show. The constructors inflate the
 * layout and bind contentLayout, setBooking clears that container and decides which rows apply,
 * and addInfoView builds each row. Each setBooking call replaces the earlier rows rather than
 * adding to them.
 */
package com.glide.io.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.glide.io.R;
import com.glide.io.models.booking.Booking;
import com.glide.io.utils.ThemeUtils;

public class ParkingAdditionalInfoView extends LinearLayout {

    /**
     * Container from the inflated layout that holds the rows; it is null until inflate has run, so
     * setBooking relies on a constructor having called inflate first.
     */
    public LinearLayout contentLayout;

    public ParkingAdditionalInfoView(Context context) {
        super(context);
        inflate(context);
    }

    public ParkingAdditionalInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    /**
     * Builds one row with the key on the left in gray regular type and the value right-aligned in
     * bold. It returns without adding anything when either string is null or empty, which is how
     * missing booking data is left out.
     */
    private void addInfoView(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        LinearLayout layout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        // A weight sum of 2, with both children at weight 1 and width 0, splits the row into two
        // equal halves whatever the text lengths.
        layout.setWeightSum(2);
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_12_dp);
        layout.setPadding(0, 0, 0, padding);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        TextView colon1 = new TextView(getContext());
        LayoutParams params1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        colon1.setLayoutParams(params1);
        int foregroundKeyColor = getContext().getColor(R.color.gray_3);
        colon1.setTextColor(foregroundKeyColor);
        colon1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));
        colon1.setText(key);
        TextView colon2 = new TextView(getContext());
        LayoutParams params2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        colon2.setLayoutParams(params2);
        int foregroundValueColor = ThemeUtils.getColorFromAttribute(getContext(), R.attr.glide_default_text_color);
        colon2.setTextColor(foregroundValueColor);
        colon2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));
        // Links found in the value, such as web addresses, emails and phone numbers, become
        // tappable and are drawn in the blue color.
        colon2.setAutoLinkMask(Linkify.ALL);
        colon2.setLinkTextColor(getContext().getColor(R.color.blue));
        colon2.setText(value);
        colon2.setGravity(Gravity.END);
        Typeface poppinsRegular = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(ThemeUtils.getFontPathRegular()));
        Typeface poppinsBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(ThemeUtils.getFontPathBold()));
        colon1.setTypeface(poppinsRegular);
        colon2.setTypeface(poppinsBold);
        layout.addView(colon1);
        layout.addView(colon2);
        contentLayout.addView(layout);
    }

    private void inflate(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_parking_additional_info, this, true);
        contentLayout = findViewById(R.id.layout_content);
    }

    public void setBooking(Booking booking) {
        contentLayout.removeAllViews();
        // Rows are shown only when the booking exposes actions that allow lock/unlock or start. A
        // null booking, or one without actions, adds nothing, so the view ends up hidden.
        boolean isCurrentOrFuture = booking != null && booking.hasActions() && (booking.getAllowedActions().isLockUnlock() || booking.getAllowedActions().isStart());
        if (isCurrentOrFuture) {
            addInfoView(getContext().getString(R.string.parking_additional_information), booking.getStartParkingAdditionalInfo());

            if(booking.getVehicle() != null) {
                addInfoView(getContext().getString(R.string.fuel_card_pin_code), booking.getVehicle().getFuelCardPinCode());
            }
        }
        // Visibility follows the row count, so a booking whose values are all empty also hides the
        // view.
        setVisibility(contentLayout.getChildCount() <= 0 ? GONE : VISIBLE);
    }
}
