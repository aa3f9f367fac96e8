/*
 * Lists the five kinds of value a company custom field can hold, with a LoganSquare converter that
 * turns JSON strings into constants by name and back.
 */
package com.glide.io.models.custom_fields;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

/**
 * Type of the value a company custom field holds.
 */
public enum CompanyCustomFieldType {
    TEXT,
    PHONE_NUMBER,
    BOOLEAN,
    NUMERIC,
    FILE;

    public static class EnumConverter extends StringBasedTypeConverter<CompanyCustomFieldType> {
        @Override
        public CompanyCustomFieldType getFromString(String string) {
            // Text that is not one of the five exact constant names throws
            // IllegalArgumentException.
            return CompanyCustomFieldType.valueOf(string);
        }

        @Override
        public String convertToString(CompanyCustomFieldType object) {
            return object.toString();
        }
    }
}
