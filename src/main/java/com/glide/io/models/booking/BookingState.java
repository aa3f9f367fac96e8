/*
 * Defines the two booking states. The nested converter maps each one to and from its exact
 * constant name, and valueOf throws IllegalArgumentException for any other string, lower-case
 * names included.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

/**
 * State of a member's booking: still to come or over.
 */
public enum BookingState {
    UPCOMING,
    PAST;

    public static class EnumConverter extends StringBasedTypeConverter<BookingState> {
        @Override
        public BookingState getFromString(String string) {
            return BookingState.valueOf(string);
        }

        @Override
        public String convertToString(BookingState object) {
            return object.toString();
        }
    }
}
