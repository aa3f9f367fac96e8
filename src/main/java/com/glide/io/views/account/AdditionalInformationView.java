/*
 * Wraps a MemberCustomFieldsView that is created in code and added to the inflated layout. bind()
 * builds the fields from the company's definitions and the member's values, and validate() and
 * getCustomFieldValues() read the results back. The wrapper adds nothing to the checks or the
 * values; it only delegates.
 */
package com.glide.io.views.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.glide.io.databinding.LayoutAdditionalInformationViewBinding;
import com.glide.io.models.custom_fields.CompanyCustomField;
import com.glide.io.models.custom_fields.MemberCustomFieldValue;
import com.glide.io.views.FileCustomFieldInputView;
import com.glide.io.views.MemberCustomFieldsView;

import java.util.ArrayList;

/**
 * The additional information the member's company asks for.
 */
public class AdditionalInformationView extends LinearLayout {

    private final LayoutAdditionalInformationViewBinding binding;
    private final MemberCustomFieldsView customFieldsView;

    public AdditionalInformationView(Context context) {
        this(context, null);
    }

    public AdditionalInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutAdditionalInformationViewBinding.inflate(LayoutInflater.from(context), this, true);
        // Built in code rather than declared in the layout, then appended to the layout's
        // linearLayout after whatever that layout already holds.
        customFieldsView = new MemberCustomFieldsView(context);
        binding.linearLayout.addView(customFieldsView);
    }

    public void setTitleHidden(boolean hidden) {
        binding.tvTitle.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows a field for each of the company's custom fields, filled with the member's values.
     */
    public void bind(ArrayList<CompanyCustomField> fields, ArrayList<MemberCustomFieldValue> values,
                     FileCustomFieldInputView.FileCustomFieldInputViewInteractionsListener fileListener) {
        // The file listener is passed through unchanged to the fields view.
        customFieldsView.init(fields, values, fileListener);
    }

    public boolean validate() {
        // The result is the fields view's verifyInput(), unchanged.
        return customFieldsView.verifyInput();
    }

    public ArrayList<MemberCustomFieldValue> getCustomFieldValues() {
        // The values come from the fields view as it currently stands.
        return customFieldsView.getCustomFieldValues();
    }
}
