/*
 * Models one company-defined custom field as read from JSON: type, usage scope, mandatory and
 * visibility flags, bounds, position and per-language labels. The is-methods turn the mandatory
 * and visible strings into tests. doesApplyToUsageType filters fields by UsageType, and the two
 * label methods pick a display label for the device language.
 */
package com.glide.io.models.custom_fields;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.models.booking.UsageType;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

@JsonObject
public class CompanyCustomField {
    @JsonField
    public String usageType;
    @JsonField
    public String id;
    @JsonField
    public int position;
    /**
     * Compared against "true", "false" and "conditioned"; any other value, null included, makes
     * isMandatory, isNotMandatory and isMandatoryConditioned all return false.
     */
    @JsonField
    public String mandatory;
    /**
     * Read the same three-way way as mandatory, through isVisible, isNotVisible and
     * isVisibleConditioned.
     */
    @JsonField
    public String visible;
    @JsonField
    public String form;
    @JsonField(typeConverter = CompanyCustomFieldType.EnumConverter.class)
    public CompanyCustomFieldType fieldType;
    @JsonField
    public int min;
    @JsonField
    public int max;
    /**
     * Bound to the JSON key companyCustomFieldLabels rather than the field's own name.
     */
    @JsonField(name = "companyCustomFieldLabels")
    public ArrayList<CompanyCustomFieldLabel> labels;
    @JsonField
    public CustomFieldCondition mandatoryCondition;
    @JsonField
    public CustomFieldCondition visibleCondition;

    public CompanyCustomField() {
    }


    public String getUsageType() {
        return usageType;
    }

    /**
     * True when usageType is null, empty or "ALL", or equals the argument's name(). With usageType
     * "X", the result is true only for a value named "X" and false for a null argument.
     */
    public boolean doesApplyToUsageType(UsageType booking) {
        return TextUtils.isEmpty(usageType) || usageType.equals("ALL") || (booking != null && usageType.equals(booking.name()));
    }

    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getMandatory() {
        return mandatory;
    }

    public boolean isMandatory() {
        return "true".equals(mandatory);
    }
    public boolean isNotMandatory() {
        return "false".equals(mandatory);
    }
    public boolean isMandatoryConditioned() {
        return "conditioned".equals(mandatory);
    }


    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }


    public String getVisible() {
        return visible;
    }

    public boolean isNotVisible() {
        return "false".equals(visible);
    }

    public boolean isVisible() {
        return "true".equals(visible);
    }
    public boolean isVisibleConditioned() {
        return "conditioned".equals(visible);
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public CompanyCustomFieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(CompanyCustomFieldType fieldType) {
        this.fieldType = fieldType;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public ArrayList<CompanyCustomFieldLabel> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<CompanyCustomFieldLabel> labels) {
        this.labels = labels;
    }

    public CustomFieldCondition getMandatoryCondition() {
        return mandatoryCondition;
    }

    public void setMandatoryCondition(CustomFieldCondition mandatoryCondition) {
        this.mandatoryCondition = mandatoryCondition;
    }

    public CustomFieldCondition getVisibleCondition() {
        return visibleCondition;
    }

    public void setVisibleCondition(CustomFieldCondition visibleCondition) {
        this.visibleCondition = visibleCondition;
    }

    /**
     * Tries, in order, the first label whose language equals the default locale's language, the
     * first English label, and finally the first entry's label even if it is empty; the first two
     * rounds pass over empty labels. Appends " *" when isMandatory holds. Example: entries fr
     * "Nom" and en "Name", mandatory "true", locale language "de" gives "Name *". Returns null
     * when labels is null or empty, or when every round fails.
     */
    public String getLocalizedLabel() {
        String smbl = "";
        if(isMandatory()) {
             smbl = " *";
        }
        String userLang = Locale.getDefault().getLanguage();
        if (labels != null && labels.size() > 0) {
            for (CompanyCustomFieldLabel label : labels) {
                if (TextUtils.equals(label.getLanguage(), userLang) && !TextUtils.isEmpty(label.getLabel()))
                    return label.getLabel() + smbl;
            }
            for (CompanyCustomFieldLabel label : labels) {
                if (TextUtils.equals(label.getLanguage(), "en") && !TextUtils.isEmpty(label.getLabel()))
                    return label.getLabel() + smbl;
            }
            if (labels.get(0).getLabel() != null)
                return labels.get(0).getLabel() + smbl;
        }
        return null;

    }
    /**
     * Same search as getLocalizedLabel, but without the mandatory marker and returning "" instead
     * of null when nothing is found.
     */
    public String getLocalizedLabelV2() {
        String userLang = Locale.getDefault().getLanguage();
        if (labels != null && labels.size() > 0) {
            for (CompanyCustomFieldLabel label : labels) {
                if (TextUtils.equals(label.getLanguage(), userLang) && !TextUtils.isEmpty(label.getLabel()))
                    return label.getLabel();
            }
            for (CompanyCustomFieldLabel label : labels) {
                if (TextUtils.equals(label.getLanguage(), "en") && !TextUtils.isEmpty(label.getLabel()))
                    return label.getLabel();
            }
            if (labels.get(0).getLabel() != null)
                return labels.get(0).getLabel();
        }
        return "";

    }

    @Override
    @NonNull
    public String toString() {
        return "CompanyCustomFieldLabel{" +
                "id=" + id +
                ", form='" + form + '}';
    }

    @Override
    public int hashCode() {
        // Mixes every JSON property into the hash, including the labels list and both conditions.
        return Objects.hash(id, form, position, fieldType, mandatory, min, max, visible, usageType, labels, mandatoryCondition, visibleCondition);
    }
}
