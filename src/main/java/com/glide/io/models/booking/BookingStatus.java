/*
 * Lists the booking states, ties each one to a string resource for display, and converts them to
 * and from JSON strings by their constant names.
 */
package com.glide.io.models.booking;

import android.content.Context;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.glide.io.R;

public enum BookingStatus {
    SCHEDULED(R.string.mybookings_status_scheduled),
    IN_PROGRESS(R.string.mybookings_status_in_progress),
    COMPLETED(R.string.mybookings_status_completed),
    CANCELED(R.string.mybookings_status_canceled);

    public final int resId;

    BookingStatus(int resId) {
        this.resId = resId;
    }

    /**
     * Falls back to the constant name, for example IN_PROGRESS, when the resource resolves to an
     * empty string.
     */
    public String stringify(Context context) {
        String stringifyFromResources = context.getString(resId);
        if ("".equals(stringifyFromResources)) {
            return this.name();
        } else {
            return stringifyFromResources;
        }
    }

    /**
     * Round-trips by name: convertToString uses the enum's toString, which is not overridden here
     * and so returns the name. valueOf throws IllegalArgumentException for any other text,
     * including a different letter case.
     */
    public static class EnumConverter extends StringBasedTypeConverter<BookingStatus> {
        @Override
        public BookingStatus getFromString(String string) {
            return BookingStatus.valueOf(string);
        }

        @Override
        public String convertToString(BookingStatus object) {
            return object.toString();
        }
    }
}
