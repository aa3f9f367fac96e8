package com.glide.io.views.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.databinding.LayoutPhoneNumberInputViewBinding;

import java.util.Arrays;
import java.util.List;

/**
 * A titled phone number: country calling code and national number; when required, validate() refuses
 * it without a code or without a number of 6 to 14 digits.
 */
public class PhoneNumberInputView extends LinearLayout {

    /** Calling codes of the countries the service runs in. */
    private static final List<String> PHONE_CODES =
            Arrays.asList("+33", "+32", "+41", "+352", "+39", "+34", "+351", "+49", "+31", "+44");

    private final LayoutPhoneNumberInputViewBinding binding;
    private boolean required;

    public PhoneNumberInputView(Context context) {
        this(context, null);
    }

    public PhoneNumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        binding = LayoutPhoneNumberInputViewBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        binding.tvTitle.setText(a.getText(R.styleable.InputView_android_text));
        a.recycle();
        // The codes are only suggestions. A typed code is accepted by validate() as long as it is
        // not empty.
        binding.spinnerPhoneCode.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, PHONE_CODES));
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setPhoneNumber(String phoneCode, String nationalNumber) {
        // false keeps the dropdown from opening, filtered on the code, when it is set from code.
        binding.spinnerPhoneCode.setText(phoneCode, false);
        binding.etPhoneNumber.setText(nationalNumber);
    }

    public String getSelectedPhoneCode() {
        return binding.spinnerPhoneCode.getText().toString();
    }

    public String getEnteredPhoneNumber() {
        // Spaces, dots and dashes are dropped: "6 12.34-56 78" gives "612345678".
        return binding.etPhoneNumber.getText().toString().replaceAll("[\\s.-]", "");
    }

    /**
     * @return false, with the error shown on the number, when it is required and incomplete.
     */
    public boolean validate() {
        String number = getEnteredPhoneNumber();
        // When required, a code plus 6 to 14 digits is needed, so a leading + or letters in the
        // number fail. When not required, always valid.
        boolean valid = !required || (!getSelectedPhoneCode().isEmpty() && number.matches("\\d{6,14}"));
        // An empty number gets the required message, anything else the invalid one.
        binding.etPhoneNumber.setError(valid ? null : getContext().getString(
                number.isEmpty() ? R.string.binding_field_required : R.string.binding_field_invalid));
        return valid;
    }
}
