/*
 * Holds one value entered for a custom field, as a string, paired with the companyCustomFieldId
 * string; both are plain JSON string properties.
 */
package com.glide.io.models.custom_fields;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class CustomFieldValue {

    @JsonField
    public String companyCustomFieldId;
    @JsonField
    public String value;

    public String getCompanyCustomFieldId() {
        return companyCustomFieldId;
    }

    public void setCompanyCustomFieldId(String companyCustomFieldId) {
        this.companyCustomFieldId = companyCustomFieldId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    @NonNull
    public String toString() {
        return "CustomFieldValue{" +
                "companyCustomFieldId=" + companyCustomFieldId +
                ", value='" + value + '}';
    }

    @Override
    public int hashCode() {
        // Either property may be null; Objects.hash counts a null as 0.
        return Objects.hash(companyCustomFieldId,value);
    }
}
