/*
 * Holds one translation of a custom field's label, pairing the label text with its language as two
 * strings. Its JSON mapper reads and writes both through these accessors, and either may be null.
 */
package com.glide.io.models.custom_fields;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Label of a custom field in a language.
 */
@JsonObject
public class CompanyCustomFieldLabel {
    @JsonField
    public String label;
    @JsonField
    public String language;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
