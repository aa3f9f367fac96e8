/*
 * Builds the country list once per view from Locale.getISOCountries(), names each country in the
 * default locale and sorts the list by name for a dropdown. Item clicks and setSelectedCountry()
 * both go through select(), which stores the choice, clears the error and notifies the listener,
 * so validate() and getSelectedCountry() see the same state either way. Typing text without
 * picking an item leaves the selection unchanged.
 */
package com.glide.io.views.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.databinding.LayoutCountryInputViewBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A titled country picker over every ISO country, named in the current language; when required,
 * validate() refuses it with no country chosen.
 */
public class CountryInputView extends LinearLayout {

    /**
     * toString returns the name because ArrayAdapter displays each item's toString().
     */
    public static class Country {
        public final String isoCode;
        public final String name;

        Country(String isoCode, String name) {
            this.isoCode = isoCode;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }

    private final LayoutCountryInputViewBinding binding;
    /**
     * Filled once in the constructor; both the adapter and setSelectedCountry() read it.
     */
    private final List<Country> countries = new ArrayList<>();
    private Country selectedCountry;
    private OnCountrySelectedListener listener;
    private boolean required;

    public CountryInputView(Context context) {
        this(context, null);
    }

    public CountryInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        binding = LayoutCountryInputViewBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        binding.tvTitle.setText(a.getText(R.styleable.InputView_android_text));
        a.recycle();
        for (String isoCode : Locale.getISOCountries()) {
            // A locale built from an empty language and a country code gives the country's name in
            // the default locale's language.
            countries.add(new Country(isoCode, new Locale("", isoCode).getDisplayCountry()));
        }
        // The comparison ignores case so that a name starting with a lowercase letter still sorts
        // in alphabetical place.
        Collections.sort(countries, (first, second) -> first.name.compareToIgnoreCase(second.name));
        binding.countrySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, countries));
        // The item is taken from the adapter view, which can differ from countries.get(position)
        // while the dropdown is filtered.
        binding.countrySpinner.setOnItemClickListener((parent, view, position, id) ->
                select((Country) parent.getItemAtPosition(position)));
    }

    private void select(Country country) {
        selectedCountry = country;
        // Clears an error that a failed validate() put on the field.
        binding.countrySpinner.setError(null);
        if (listener != null) {
            listener.onCountrySelected(country);
        }
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    /**
     * Selects the country of the given ISO code (or of the given name, as older addresses hold it).
     */
    public void setSelectedCountry(String isoCodeOrName) {
        for (Country country : countries) {
            // Either the code or the name matches regardless of case, so "fr" finds FR. A name
            // only matches in the device's current language.
            if (country.isoCode.equalsIgnoreCase(isoCodeOrName) || country.name.equalsIgnoreCase(isoCodeOrName)) {
                // Passing false keeps the field from filtering its dropdown on this programmatic
                // text.
                binding.countrySpinner.setText(country.name, false);
                select(country);
                // With no match, the previous selection and text stay unchanged and the listener
                // is not called.
                return;
            }
        }
    }

    /**
     * @return false, with the error shown, when a country is required and none is chosen.
     */
    public boolean validate() {
        // When not required, the field is valid even with no country chosen.
        boolean valid = !required || selectedCountry != null;
        binding.countrySpinner.setError(valid ? null : getContext().getString(R.string.binding_field_required));
        return valid;
    }
}
