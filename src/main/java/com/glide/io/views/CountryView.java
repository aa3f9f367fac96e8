package com.glide.io.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.glide.io.models.account.CompanyCountry;

import java.util.Locale;

/**
 * A country where the app's company takes private members, as a row to tap: its name (or the name of its
 * country code when it has none).
 */
public class CountryView extends AppCompatTextView {

    public CountryView(Context context) {
        this(context, null);
    }

    public CountryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp of padding, converted to pixels for this display. The text is 16 sp, so it follows
        // the user's font scale.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * companyCountry must not be null.
     */
    public void setCompanyCountry(CompanyCountry companyCountry) {
        String name = companyCountry.getName();
        // A null or empty name falls back to the country code's name in the device's language.
        // With no code either, the name is set as it is.
        if ((name == null || name.isEmpty()) && companyCountry.getCountryCode() != null) {
            name = new Locale("", companyCountry.getCountryCode()).getDisplayCountry();
        }
        setText(name);
    }
}
