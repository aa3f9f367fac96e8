package com.glide.io.models.application;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

/**
 * Whether a new application version must be installed or may be.
 */
public enum UpdateType {
    OPTIONAL,
    MANDATORY;

    /**
     * Maps only the exact names OPTIONAL and MANDATORY; any other string makes valueOf throw.
     */
    public static class EnumConverter extends StringBasedTypeConverter<UpdateType> {
        @Override
        public UpdateType getFromString(String string) {
            return UpdateType.valueOf(string);
        }

        @Override
        public String convertToString(UpdateType object) {
            return object.toString();
        }
    }
}
