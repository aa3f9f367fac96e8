/*
 * Shows one company custom field as a labelled input and turns what the user enters into a value
 * object for saving. A caller first calls init with the field definition and a delegate. init
 * picks the editor for the field type: a text box set to text, phone or decimal keyboards, or a
 * switch for yes/no fields. The input methods read back from whichever editor init made visible.
 * verifyInput checks the input against the field's rules and shows errors on the view. The
 * delegate decides whether a conditionally mandatory field is required and is told when the switch
 * changes.
 */
package com.glide.io.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.glide.io.R;
import com.glide.io.models.custom_fields.CompanyCustomField;
import com.glide.io.models.custom_fields.CustomFieldValue;
import com.glide.io.models.custom_fields.MemberCustomFieldValue;
import com.glide.io.utils.ValidatorHelper;

public class CompanyCustomFieldInputView extends LinearLayout {
    /**
     * Asked by updateTitle and verifyInput whether a conditionally mandatory field is required,
     * and told by the switch listener when a yes/no value changes.
     */
    public CustomFieldViewDelegate delegate;
    /**
     * Must be set, through init or setCustomField, before getInput, setInput, updateTitle or the
     * value getters run, because they read its type and id without a null check.
     */
    public CompanyCustomField customField;

    public TextView tvTitle;
    public TextView tvChoiceError;
    public EditText etInput;
    public SwitchCompat swChoice;

    public CompanyCustomFieldInputView(Context context) {
        super(context);
        inflate(context);
    }

    public CompanyCustomFieldInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public CompanyCustomFieldInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public CompanyCustomFieldInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
    }

    /**
     * Every constructor calls this, so the four child views exist before init or setEnabled touch
     * them; the layout is attached to this view itself, which is why findViewById can be called
     * here directly.
     */
    private void inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_company_custom_field_input_view, this, true);

        tvTitle = findViewById(R.id.custom_field_tv_title);
        tvChoiceError = findViewById(R.id.custom_field_tv_choice_error);
        etInput = findViewById(R.id.custom_field_et_input);
        swChoice = findViewById(R.id.custom_field_sw_choice);
    }

    public CompanyCustomField getCustomField() {
        return customField;
    }

    /**
     * Returns null when getInput gives null or an empty string, so an empty text field produces no
     * value. A yes/no field always produces one, because getInput returns "false" for it rather
     * than an empty string.
     */
    @Nullable
    public CustomFieldValue getCustomFieldValue() {
        String input = getInput();

        if(!TextUtils.isEmpty(input)) {
            CustomFieldValue customFieldValue = new CustomFieldValue();
            customFieldValue.setValue(input);
            customFieldValue.setCompanyCustomFieldId(customField.getId());
            return customFieldValue;
        } else {
            return null;
        }
    }

    public CustomFieldViewDelegate getDelegate() {
        return delegate;
    }

    /**
     * Text, phone and numeric values are trimmed, so a field holding only spaces reads as empty. A
     * yes/no field reads as the literal "true" or "false". A type not handled here gives null.
     */
    public String getInput() {
        switch (customField.getFieldType()) {
            case TEXT:
            case PHONE_NUMBER:
                return etInput.getText().toString().trim();
            case BOOLEAN:
                return String.valueOf(swChoice.isChecked());
            case NUMERIC:
                return etInput.getText().toString().trim();
        }

        return null;
    }

    /**
     * Works like getCustomFieldValue but builds a member value object, with the same empty and
     * null rules.
     */
    @Nullable
    public MemberCustomFieldValue getMemberCustomFieldValue() {
        String input = getInput();

        if(!TextUtils.isEmpty(input)) {
            MemberCustomFieldValue memberCustomFieldValue = new MemberCustomFieldValue();
            memberCustomFieldValue.setValue(input);
            memberCustomFieldValue.setCompanyCustomFieldId(customField.getId());
            return memberCustomFieldValue;
        } else {
            return null;
        }
    }

    /**
     * A null field is still stored, but then no title is set and no editor is configured. Each
     * text case sets both the input type and the raw input type on the same text box, and hides
     * the switch.
     */
    public void init(CompanyCustomField customField, CustomFieldViewDelegate delegate) {
        this.customField = customField;
        this.delegate = delegate;

        if(customField != null) {
            updateTitle();

            switch (customField.getFieldType()) {
                case TEXT:
                    etInput.setVisibility(VISIBLE);
                    swChoice.setVisibility(GONE);
                    etInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    etInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case PHONE_NUMBER:
                    etInput.setVisibility(VISIBLE);
                    swChoice.setVisibility(GONE);
                    etInput.setInputType(InputType.TYPE_CLASS_PHONE);
                    etInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case BOOLEAN:
                    swChoice.setVisibility(VISIBLE);
                    etInput.setVisibility(GONE);
                    // Inside this lambda, delegate is the init argument, not the field, so a later
                    // setDelegate does not change who this listener notifies.
                    swChoice.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                        // Checking the switch clears a "required" error right away; unchecking
                        // leaves it to the next verifyInput to show the error again.
                        if(isChecked) {
                            tvChoiceError.setText(null);
                            tvChoiceError.setVisibility(GONE);
                        }

                        if(delegate != null) {
                            delegate.onCustomFieldValueChanged(CompanyCustomFieldInputView.this);
                        }
                    });
                    break;
                case NUMERIC:
                    etInput.setVisibility(VISIBLE);
                    swChoice.setVisibility(GONE);
                    // The decimal flag allows a decimal point but no sign, which matches the
                    // unsigned pattern verifyInput accepts.
                    etInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    etInput.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
            }
        }
    }

    public void setCustomField(CompanyCustomField customField) {
        this.customField = customField;
    }

    public void setDelegate(CustomFieldViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Focus is turned off along with enabled so a disabled text box cannot receive focus and open
     * the keyboard.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        etInput.setEnabled(enabled);

        etInput.setFocusable(enabled);
        etInput.setFocusableInTouchMode(enabled);

        swChoice.setEnabled(enabled);
    }

    /**
     * A yes/no field is checked only for "true" in any letter case; null or any other text
     * unchecks it, and any leftover required error is cleared.
     */
    public void setInput(String input) {
        switch (customField.getFieldType()) {
            case TEXT:
            case PHONE_NUMBER:
            case NUMERIC:
                etInput.setText(input);
                break;
            case BOOLEAN:
                boolean checked = "true".equalsIgnoreCase(input);

                swChoice.setChecked(checked);
                tvChoiceError.setText(null);
                tvChoiceError.setVisibility(GONE);
                break;
        }
    }

    /**
     * The asterisk appears only when the field is conditionally mandatory and the delegate says it
     * is required now. The delegate must therefore be set before this runs, or no asterisk is
     * shown.
     */
    public void updateTitle() {
        String title = customField.getLocalizedLabel();

        if(customField.isMandatoryConditioned()) {
            if(delegate != null && delegate.isCustomFieldMandatory(customField)) {
                title = title + " *";
            }
        }

        tvTitle.setText(title);
    }

    /**
     * Returns true when the input passes. With no field set, the type checks are skipped and the
     * result is true. Errors go on the text box or on the choice error label, depending on the
     * type.
     */
    public boolean verifyInput() {
        boolean pass = true;
        String input;
        boolean mandatory;

        if(customField != null) {
            input = getInput();
            // A hidden view is never mandatory, so fields the screen has hidden do not block
            // validation. Otherwise, either the fixed flag or the delegate's answer makes the
            // field required.
            mandatory = getVisibility() == VISIBLE && (customField.isMandatory() || (delegate != null && delegate.isCustomFieldMandatory(customField)));

            switch (customField.getFieldType()) {
                case TEXT:
                    if(mandatory && TextUtils.isEmpty(input)) {
                        etInput.setError(getResources().getString(R.string.profile_input_error_required), ValidatorHelper.getErrorDrawable(getContext()));
                        pass = false;
                    }

                    // Length bounds apply only to non-empty input. For example, with min 2 and max
                    // 10, "a" (length 1) fails, while an empty optional field passes.
                    if(!TextUtils.isEmpty(input) &&
                            (input.length() > customField.getMax() || input.length() < customField.getMin())) {
                        etInput.setError(String.format(getResources().getString(R.string.custom_field_text_min_max), customField.getMin(), customField.getMax()), ValidatorHelper.getErrorDrawable(getContext()));
                        pass = false;
                    }

                    break;
                case PHONE_NUMBER:
                    if(mandatory && TextUtils.isEmpty(input)) {
                        etInput.setError(getResources().getString(R.string.profile_input_error_required), ValidatorHelper.getErrorDrawable(getContext()));
                        pass = false;
                    }

                    // Uses the platform's loose phone pattern, so digits with spaces, dashes or a
                    // leading plus are accepted.
                    if(!TextUtils.isEmpty(input) && !Patterns.PHONE.matcher(input).matches()) {
                        etInput.setError(getResources().getString(R.string.custom_field_invalid_phone_number), ValidatorHelper.getErrorDrawable(getContext()));
                        pass = false;
                    }

                    break;
                case BOOLEAN:
                    if(mandatory && !swChoice.isChecked()) {
                        tvChoiceError.setText(getResources().getString(R.string.profile_input_error_required));
                        tvChoiceError.setVisibility(VISIBLE);
                        pass = false;
                    } else {
                        tvChoiceError.setText(null);
                        tvChoiceError.setVisibility(GONE);
                    }

                    break;
                case NUMERIC:
                    if(mandatory && TextUtils.isEmpty(input)) {
                        etInput.setError(getResources().getString(R.string.profile_input_error_required), ValidatorHelper.getErrorDrawable(getContext()));
                        pass = false;
                    }

                    // The pattern check runs first and short-circuits, so parseDouble never sees
                    // text it cannot parse. "12" and "3.5" pass the pattern; "-1", ".5" and "1e3"
                    // do not. With min 0 and max 100, "150" fails the range check.
                    if(!TextUtils.isEmpty(input) &&
                            (!input.matches("\\d+(?:\\.\\d+)?") ||
                            Double.parseDouble(input) > customField.getMax() ||
                            Double.parseDouble(input) < customField.getMin())) {
                        etInput.setError(String.format(getResources().getString(R.string.custom_field_numeric_min_max), customField.getMin(), customField.getMax()), ValidatorHelper.getErrorDrawable(getContext()));
                        pass = false;
                    }

                    break;
            }
        }

        // The text box error is cleared only when everything passes, so a failing check keeps its
        // message on screen.
        if(pass) {
            etInput.setError(null, null);
        }

        return pass;
    }

    /**
     * Implemented by the screen that hosts these views, so it can make fields required based on
     * other answers and react to changes.
     */
    public interface CustomFieldViewDelegate {
        boolean isCustomFieldMandatory(CompanyCustomField customField);
        void onCustomFieldValueChanged(CompanyCustomFieldInputView view);
    }
}
