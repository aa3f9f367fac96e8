/*
 * Builds a vertical list of custom-field inputs from a company's field definitions and a member's
 * saved values. It also serves as the delegate that works out conditional visibility and
 * mandatoriness. Conditions point at another field by position, not by id. They are resolved by
 * scanning the children of contentLayout, which are the only shared state. Value collection,
 * enabling, validation and condition checks all walk those children in the order init added them.
 */
package com.glide.io.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.glide.io.R;
import com.glide.io.models.custom_fields.CompanyCustomField;
import com.glide.io.models.custom_fields.CompanyCustomFieldType;
import com.glide.io.models.custom_fields.MemberCustomFieldValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class MemberCustomFieldsView extends LinearLayout
        implements CompanyCustomFieldInputView.CustomFieldViewDelegate {

    public LinearLayout contentLayout;


    public MemberCustomFieldsView(Context context) {
        super(context);
        inflate(context);
    }

    public MemberCustomFieldsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public MemberCustomFieldsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MemberCustomFieldsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        inflate(context);
    }

    private void inflate(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_summary_custom_field_view, this, true);

        this.contentLayout = (LinearLayout) findViewById(R.id.layout_content);
    }


    /**
     * Returns null only when there are no children; with children but nothing entered it returns
     * an empty list. Hidden children are still asked, so a value typed before a field was hidden
     * is included.
     */
    @Nullable
    public ArrayList<MemberCustomFieldValue> getCustomFieldValues() {
        if ((contentLayout.getChildCount() > 0)) {
            ArrayList<MemberCustomFieldValue> result = new ArrayList<>();
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View child = contentLayout.getChildAt(i);
                if (child instanceof CompanyCustomFieldInputView) {
                    CompanyCustomFieldInputView customFieldView = (CompanyCustomFieldInputView) child;
                    MemberCustomFieldValue customFieldValue = customFieldView.getMemberCustomFieldValue();
                    if (customFieldValue != null) {
                        result.add(customFieldValue);
                    }
                } else if (child instanceof FileCustomFieldInputView) {
                    FileCustomFieldInputView customFieldView = (FileCustomFieldInputView) child;
                    MemberCustomFieldValue customFieldValue = customFieldView.getCustomFieldValue();
                    if (customFieldValue != null) {
                        result.add(customFieldValue);
                    }
                }
            }
            return result;
        }

        return null;
    }

    /**
     * Rebuilds from scratch on every call. A field is kept if it is visible, or if it is
     * conditionally visible with a condition present.
     */
    public void init(@Nullable ArrayList<CompanyCustomField> fields,
                     @Nullable ArrayList<MemberCustomFieldValue> fieldValues,
                     FileCustomFieldInputView.FileCustomFieldInputViewInteractionsListener fileLis) {
        contentLayout.removeAllViews();
        if (fields != null && fields.size() > 0) {
            ArrayList<CompanyCustomField> tmpFields = new ArrayList<>();
            for (CompanyCustomField field : fields) {
                if (field.isVisible() || (field.isVisibleConditioned() && field.getVisibleCondition() != null)) {
                    tmpFields.add(field);
                }
            }

            // Sorting by position fixes the on-screen order. The collection, validation and
            // condition scans later walk the children in that same order.
            Collections.sort(tmpFields, MemberCustomFieldsView::compareByPosition);
            for (CompanyCustomField field : tmpFields) {
                boolean fieldVisibility = true;
                // A conditional field starts visible only if the saved value of the kept field at
                // its depends-on position equals the expected value. With expected "yes" and a
                // saved "no", it starts GONE. If no kept field has that position, it stays
                // visible. If both values are null, Objects.equals makes it visible.
                if (field.isVisibleConditioned()) {
                    for (CompanyCustomField field2 : tmpFields) {
                        if (field.getVisibleCondition().getDependsOnPosition() == field2.getPosition()) {
                            fieldVisibility = Objects.equals(field.getVisibleCondition().getExpectedValueForPosition(), getCustomFieldValueWithId(field2.getId(), fieldValues));
                            break;
                        }
                    }
                }
                // Fields with an empty label get no view at all. They are therefore never shown,
                // validated or returned by getCustomFieldValues.
                if (!TextUtils.isEmpty(field.getLocalizedLabel())) {
                    String value = getCustomFieldValueWithId(field.getId(), fieldValues);
                    if (CompanyCustomFieldType.FILE.equals(field.getFieldType())) {
                        FileCustomFieldInputView customFieldInputView = new FileCustomFieldInputView(getContext());
                        customFieldInputView.init(field, value, fileLis, this);
                        contentLayout.addView(customFieldInputView);
                        // Hidden fields are still added, only marked GONE, so that
                        // onCustomFieldValueChanged can reveal them later without rebuilding.
                        customFieldInputView.setVisibility(fieldVisibility ? VISIBLE : GONE);
                    } else {
                        CompanyCustomFieldInputView customFieldInputView = new CompanyCustomFieldInputView(getContext());
                        customFieldInputView.init(field, this);
                        // An empty saved value is not pushed, so the input keeps whatever init
                        // gave it.
                        if (!TextUtils.isEmpty(value)) {
                            customFieldInputView.setInput(value);
                        }
                        contentLayout.addView(customFieldInputView);
                        customFieldInputView.setVisibility(fieldVisibility ? VISIBLE : GONE);
                    }
                }
            }
        }
    }

    /**
     * Matches on the id of the value's nested company field and returns the first match. It
     * returns null when the list is null or nothing matches.
     */
    @Nullable
    private String getCustomFieldValueWithId(String id, @Nullable ArrayList<MemberCustomFieldValue> fieldValues) {
        if (fieldValues != null) {
            for (MemberCustomFieldValue value : fieldValues) {
                if (value.getCompanyCustomField() != null && Objects.equals(value.getCompanyCustomField().getId(), id)) {
                    return value.getValue();
                }
            }
        }


        return null;
    }

    /**
     * Ascending by position: positions 2 and 5 give -3, so position 2 sorts first.
     */
    public static int compareByPosition(@NonNull CompanyCustomField o1, @NonNull CompanyCustomField o2) {
        return o1.getPosition() - o2.getPosition();
    }

    /**
     * Only CompanyCustomFieldInputView children are checked as the condition's source, so a file
     * field can never drive another field's mandatoriness. When a source is found, its result
     * replaces isMandatory entirely. If the condition depends on position 2 expecting "A" and that
     * field holds "B", the answer is false even for a field flagged mandatory. Without a source,
     * it falls back to isMandatory.
     */
    @Override
    public boolean isCustomFieldMandatory(CompanyCustomField customField) {
        boolean mandatoryConditioned = customField.isMandatoryConditioned();
        if (mandatoryConditioned && customField.getMandatoryCondition() != null) {
            boolean isMandatory = false;
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View child = contentLayout.getChildAt(i);
                CompanyCustomField field = null;
                if (child instanceof CompanyCustomFieldInputView) {
                    field = ((CompanyCustomFieldInputView) child).getCustomField();
                }
                if (field != null && customField.getMandatoryCondition().getDependsOnPosition() == field.getPosition()) {
                    CompanyCustomFieldInputView inputView = (CompanyCustomFieldInputView) child;
                    isMandatory = inputView.getCustomFieldValue() != null &&
                            Objects.equals(inputView.getCustomFieldValue().getValue(),
                                    customField.getMandatoryCondition().getExpectedValueForPosition());
                    return isMandatory;
                }
            }
        }
        return customField.isMandatory();
    }

    /**
     * Re-evaluates each child whose visible condition depends on the changed field's position: it
     * is shown on an exact value match and hidden otherwise, including when the value is null.
     * Titles are refreshed only for those same children, so a field whose mandatory condition, but
     * not its visibility, depends on the change keeps its old marker.
     */
    @Override
    public void onCustomFieldValueChanged(CompanyCustomFieldInputView customFieldView) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            CompanyCustomField field = null;
            if (child instanceof FileCustomFieldInputView) {
                field = ((FileCustomFieldInputView) child).getCustomField();
            } else if (child instanceof CompanyCustomFieldInputView) {
                field = ((CompanyCustomFieldInputView) child).getCustomField();
            }
            if (field != null && field.isVisibleConditioned() &&
                    Objects.equals(field.getVisibleCondition().getDependsOnPosition(), customFieldView.getCustomField().getPosition())) {
                boolean value = customFieldView.getCustomFieldValue() != null &&
                        Objects.equals(customFieldView.getCustomFieldValue().getValue(),
                                field.getVisibleCondition().getExpectedValueForPosition());
                child.setVisibility(value ? VISIBLE : GONE);
                if (field.isMandatoryConditioned()) {
                    if (child instanceof FileCustomFieldInputView){
                        ((FileCustomFieldInputView)child).updateTitle();
                    } else {
                        ((CompanyCustomFieldInputView) child).updateTitle();
                    }

                }
            }
        }
    }

    /**
     * Passes the state to each input child so their own widgets, such as the file button, follow
     * it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if ((contentLayout.getChildCount() > 0)) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View child = contentLayout.getChildAt(i);
                if (child instanceof FileCustomFieldInputView) {
                    FileCustomFieldInputView customFieldView = (FileCustomFieldInputView) child;
                    customFieldView.setEnabled(enabled);
                } else if (child instanceof CompanyCustomFieldInputView) {
                    CompanyCustomFieldInputView customFieldView = (CompanyCustomFieldInputView) child;
                    customFieldView.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Validates every child without stopping at the first failure, so all required-field errors
     * appear together. The result is false if any child fails.
     */
    public boolean verifyInput() {
        boolean result = true;

        if ((contentLayout.getChildCount() > 0)) {

            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View child = contentLayout.getChildAt(i);
                if (child instanceof CompanyCustomFieldInputView) {
                    CompanyCustomFieldInputView customFieldView = (CompanyCustomFieldInputView) child;
                    if (!customFieldView.verifyInput()) {
                        result = false;
                    }
                } else if (child instanceof FileCustomFieldInputView) {
                    FileCustomFieldInputView customFieldView = (FileCustomFieldInputView) child;
                    if (!customFieldView.verifyInput()) {
                        result = false;
                    }
                }
            }
        }

        return result;
    }
}
