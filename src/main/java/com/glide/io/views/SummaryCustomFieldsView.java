/*
 * Builds one input widget per displayable company custom field, then gathers or validates what the
 * user entered. init must run first. It clears old widgets, sorts the given list by position, adds
 * a CompanyCustomFieldInputView for each visible field with a non-empty localized label, and hides
 * the whole view when none qualify. getCustomFieldValues and verifyInput then walk the same
 * children, ignoring any child that is not such an input view.
 */
package com.glide.io.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.models.custom_fields.CompanyCustomField;
import com.glide.io.models.custom_fields.CustomFieldValue;

import java.util.ArrayList;
import java.util.Collections;

public class SummaryCustomFieldsView extends LinearLayout {
    /**
     * Ascending order by position: positions 3 and 1 give 2, so the field at position 1 is placed
     * first.
     */
    public static int compareByPosition(CompanyCustomField cf1, CompanyCustomField cf2) {
        return cf1.getPosition() - cf2.getPosition();
    }

    /**
     * Holds the generated input widgets; init refills it on every call.
     */
    public LinearLayout contentLayout;

    public SummaryCustomFieldsView(Context context) {
        super(context);
        inflate(context);
    }

    public SummaryCustomFieldsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public SummaryCustomFieldsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    @TargetApi(21)
    public SummaryCustomFieldsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
    }

    private void inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_summary_custom_field_view, this, true);

        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
    }

    /**
     * Get custom fields input
     */
    public ArrayList<CustomFieldValue> getCustomFieldValues() {
        // With no widgets this returns null rather than an empty list; with widgets it may still
        // return an empty list when every widget yields null, so callers must handle both.
        if (contentLayout.getChildCount() > 0) {
            ArrayList<CustomFieldValue> values = new ArrayList<>();

            for (int i = 0; i < contentLayout.getChildCount(); ++i) {
                View view = contentLayout.getChildAt(i);
                if (view instanceof CompanyCustomFieldInputView) {
                    CustomFieldValue value = ((CompanyCustomFieldInputView) view).getCustomFieldValue();
                    if (value != null) {
                        values.add(value);
                    }
                }
            }

            return values;
        }

        return null;
    }

    /**
     * Initialize custom fields widgets
     * @param customFields list of custom fields
     */
    public void init(ArrayList<CompanyCustomField> customFields) {
        // Clearing first lets init run again without duplicating widgets.
        contentLayout.removeAllViews();

        if (customFields != null && customFields.size() > 0) {
            // Sorts the caller's own list in place, so the caller sees the new order afterwards.
            Collections.sort(customFields, SummaryCustomFieldsView::compareByPosition);

            for (CompanyCustomField field : customFields) {
                if (field.isVisible()) {
                    String label = field.getLocalizedLabel();

                    if (!TextUtils.isEmpty(label)) {
                        CompanyCustomFieldInputView view = new CompanyCustomFieldInputView(getContext());
                        view.init(field, null);

                        contentLayout.addView(view);
                    }
                }
            }
        }

        // Gone whenever no widget was added, which covers null or empty input as well as fields
        // that are all hidden or unlabeled.
        setVisibility(contentLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Verify all input
     */
    public boolean verifyInput() {
        boolean isInputOk = true;

        // Returns true when there are no widgets at all.
        if (contentLayout.getChildCount() > 0) {
            for (int i = 0; i < contentLayout.getChildCount(); ++i) {
                View view = contentLayout.getChildAt(i);

                if (view instanceof CompanyCustomFieldInputView) {
                    CompanyCustomFieldInputView input = (CompanyCustomFieldInputView) view;

                    // Every widget is verified, even after one fails, instead of stopping at the
                    // first failure.
                    if (!input.verifyInput()) {
                        isInputOk = false;
                    }
                }
            }
        }

        return isInputOk;
    }
}
