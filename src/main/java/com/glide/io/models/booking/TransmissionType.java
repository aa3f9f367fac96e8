/*
 * Lists the two gearbox kinds and a LoganSquare converter between these constants and strings.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

/**
 * Gearbox of a vehicle.
 */
public enum TransmissionType {
    AUTOMATIC,
    MANUAL;

    public static class EnumConverter extends StringBasedTypeConverter<TransmissionType> {
        @Override
        public TransmissionType getFromString(String string) {
            // valueOf needs the exact constant name, so "automatic" or any unknown text throws
            // IllegalArgumentException, and null throws NullPointerException.
            return TransmissionType.valueOf(string);
        }

        @Override
        public String convertToString(TransmissionType object) {
            return object.toString();
        }
    }
}
