/*
 * Lists the three picture sides. The nested converter maps each constant to and from its exact
 * upper-case name in JSON.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

/**
 * Side of a document's picture.
 */
public enum DocumentFileType {
    FRONT,
    BACK,
    SELFIE;

    public static class EnumConverter extends StringBasedTypeConverter<DocumentFileType> {
        @Override
        public DocumentFileType getFromString(String string) {
            // valueOf is case-sensitive, so "front" or any unknown string throws
            // IllegalArgumentException, and null throws NullPointerException.
            return DocumentFileType.valueOf(string);
        }

        @Override
        public String convertToString(DocumentFileType object) {
            return object.toString();
        }
    }
}
