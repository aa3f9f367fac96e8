package com.glide.io.views.input;

import android.content.Context;
import android.util.AttributeSet;

import com.glide.io.R;

import java.util.Collections;
import java.util.Map;

/**
 * A text field whose format depends on the selected country (e.g. a postal code): validate() also
 * checks the text against the pattern given for that country, when there is one.
 */
public class CountryDependedTextInputView extends TextInputView {

    /**
     * Empty until set, so validate() skips the pattern check.
     */
    private Map<String, String> patternsByCountry = Collections.emptyMap();
    private String countryIsoCode;

    public CountryDependedTextInputView(Context context) {
        super(context);
    }

    public CountryDependedTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPatternsByCountry(Map<String, String> patternsByCountry) {
        this.patternsByCountry = patternsByCountry;
    }

    public void setCountry(String isoCode) {
        this.countryIsoCode = isoCode;
    }

    @Override
    public boolean validate() {
        // The base required-but-empty error comes first. The pattern is only checked after it
        // passes.
        if (!super.validate()) {
            return false;
        }
        String pattern = countryIsoCode == null ? null : patternsByCountry.get(countryIsoCode);
        // Empty text passes, so an optional field may stay blank. matches() needs the whole
        // trimmed text to fit: "\\d{4}" accepts "1234" but not "12345".
        if (pattern != null && !getText().isEmpty() && !getText().matches(pattern)) {
            binding.editText.setError(getContext().getString(R.string.binding_field_invalid));
            return false;
        }
        return true;
    }
}
