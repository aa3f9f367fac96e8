/*
 * Lists a booking's pricing as key–value rows and hides itself when no row applies. setBooking
 * clears contentLayout and follows one of two paths. Ride-sharing bookings (isRRS) show the total,
 * included days and kilometres, and per-unit rates from their sharing info. Other bookings show a
 * total or estimated price and, when private, the included kilometres and the per-kilometre rate.
 * addPricingView builds each row and can show a previous price struck through beside the current
 * one.
 */
package com.glide.io.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.glide.io.R;
import com.glide.io.models.booking.AbstractBooking;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingState;
import com.glide.io.utils.StringUtils;
import com.glide.io.utils.ThemeUtils;

import java.util.Locale;

public class PricingView extends LinearLayout {

    /**
     * Container that receives the pricing rows; bound in inflate and cleared at the start of every
     * setBooking call.
     */
    public LinearLayout contentLayout;

    public PricingView(Context context) {
        super(context);
        inflate(context);
    }

    public PricingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    /**
     * Builds one row with the key in gray regular type and the value right-aligned in bold; a null
     * or empty key or value skips the row. oldValue is shown only when it is non-empty and differs
     * from value.
     */
    private void addPricingView(String key, String value, String oldValue) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        LinearLayout layout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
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

        // For value 12 and oldValue 15 the text is 12 (15). oldValue starts at index 4, so the
        // strikethrough covers indices 4 to 6, and the gray span widens by one on each side, to 3
        // to 7, so the parentheses are gray too.
        if (!TextUtils.isEmpty(oldValue) && !value.equals(oldValue)) {
            String sourceString = value + " " + "(" + oldValue + ")";
            SpannableStringBuilder builder = new SpannableStringBuilder(sourceString);
            StrikethroughSpan span = new StrikethroughSpan();
            builder.setSpan(span, sourceString.indexOf(oldValue), sourceString.indexOf(oldValue) + oldValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getColor(R.color.gray_3));
            builder.setSpan(colorSpan, sourceString.indexOf(oldValue) - 1, sourceString.indexOf(oldValue) + oldValue.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            colon2.setText(builder);
        } else {
            colon2.setText(value);
        }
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
        LayoutInflater.from(context).inflate(R.layout.layout_pricing, this, true);
        contentLayout = findViewById(R.id.layout_content);
    }

    public void setBooking(AbstractBooking booking) {
        contentLayout.removeAllViews();
        // Only a Booking in the PAST state counts as completed; any other AbstractBooking subtype
        // is treated as not completed.
        boolean isCompleted = booking instanceof Booking && BookingState.PAST.equals(((Booking) booking).getState());
        if (booking != null && booking.isRRS()) {
            // The total net amount is shown only for completed bookings.
            if (isCompleted) {
                addPricingView(getContext().getString(R.string.total_price), StringUtils.getPriceText(booking.getRrsSharingInfo().getTotalNetAmount(), true), null);
            }
            int includedDays = booking.getRrsSharingInfo().getIncludedDays();
            // This row and each of the following rows is added only for strictly positive values,
            // so zero included days, kilometres or rates are left out.
            if (includedDays > 0) {
                addPricingView(getContext().getString(R.string.days_included), String.valueOf(includedDays), null);
            }
            int includedKms = booking.getRrsSharingInfo().getIncludedKms();
            if (includedKms > 0) {
                addPricingView(getContext().getString(R.string.km_included), includedKms + " KM", null);
            }
            double additionalDayRate = booking.getRrsSharingInfo().getAdditionalPricePerDay();
            if (additionalDayRate > 0) {
                addPricingView(getContext().getString(R.string.price_per_additional_day), StringUtils.getPriceText(additionalDayRate), null);
            }
            double kmRate = booking.getRrsSharingInfo().getAdditionalPricePerKm();
            if (kmRate > 0) {
                addPricingView(getContext().getString(R.string.price_per_additional_km), StringUtils.getPriceText(kmRate), null);
            }
            double energyPrice = booking.getRrsSharingInfo().getEnergyPricePerLiter();
            if (energyPrice > 0) {
                addPricingView(getContext().getString(R.string.price_per_fuel_liter), StringUtils.getPriceText(energyPrice), null);
            }
        } else if (booking != null) {

            final var priceText = booking.getPriceText();

            // A completed booking shows its price as the total. Otherwise the price is an
            // estimate, and the price without voucher is passed as oldValue, so a voucher discount
            // shows beside the struck-through original.
            if(!TextUtils.isEmpty(priceText)) {
                if (isCompleted) {
                    addPricingView(getContext().getString(R.string.total_price), priceText, null);
                } else {
                    addPricingView(getContext().getString(R.string.estimated_price), priceText, booking.getPriceWithoutVoucherText());
                }
            }
            if (booking.isPrivate()) {
                long numberOfFreeKms = booking.getFreeKms();
                // Stays 0 when the booking has no car sharing info or cost, which leaves out the
                // per-kilometre row.
                double pricePerKm = 0;

                if (booking.getCarSharingInfo() != null && booking.getCarSharingInfo().getCost() != null) {
                    pricePerKm = booking.getCarSharingInfo().getCost().getPricePerKm();
                }
                if (numberOfFreeKms > 0) {
                    addPricingView(getContext().getString(R.string.km_included), String.valueOf(numberOfFreeKms).concat(" KM"), null);
                }
                if (pricePerKm > 0) {
                    // Two decimals in the device locale, followed by the currency symbol and a
                    // trailing space: 0.25 with € gives 0.25 € in an English locale and 0,25 € in
                    // a French one.
                    addPricingView(getContext().getString(R.string.price_per_additional_km), String.format(Locale.getDefault(), "%.2f %s ", pricePerKm, booking.getCurrencySymbol()), null);
                }
            }
        }
        // A null booking, or one where every row was skipped, leaves the container empty and hides
        // the view.
        setVisibility(contentLayout.getChildCount() <= 0 ? GONE : VISIBLE);
    }
}
