/*
 * Custom field value tied to the company field it answers, plus a string kept as localFilePath.
 * The fields are public for LoganSquare, its mapper goes through the getters and setters, and the
 * remaining fields come from CustomFieldValue.
 */
package com.glide.io.models.custom_fields;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Value a member gave to a company custom field.
 */
@JsonObject
public class MemberCustomFieldValue extends CustomFieldValue {
    @JsonField
    public CompanyCustomField companyCustomField;
    @JsonField
    public String localFilePath;

    public CompanyCustomField getCompanyCustomField() {
        return companyCustomField;
    }

    public void setCompanyCustomField(CompanyCustomField companyCustomField) {
        this.companyCustomField = companyCustomField;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
