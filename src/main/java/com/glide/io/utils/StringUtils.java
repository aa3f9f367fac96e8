package com.glide.io.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Helpers on texts shown to the member.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return the text with the character inserted at the position, or the text unchanged past its end.
     */
    public static String addChar(String text, char c, int position) {
        // A position equal to the length appends the character at the end.
        if (text == null || position < 0 || position > text.length()) {
            return text;
        }
        // For example, addChar("1234", ' ', 2) gives "12 34".
        return text.substring(0, position) + c + text.substring(position);
    }

    /**
     * @return the price in euros, without decimals when it is a whole amount ("12 €", "12.50 €").
     */
    public static String getPriceText(double price) {
        return getPriceText(price, false);
    }

    /**
     * @param alwaysShowDecimals true to show the cents of a whole amount too ("12.00 €").
     */
    public static String getPriceText(double price, boolean alwaysShowDecimals) {
        // A whole amount such as 12.0 gives "12 €", and 12.5 gives "12.50 €". The decimal
        // separator follows the default locale, so a French locale gives "12,50 €".
        if (!alwaysShowDecimals && price == Math.rint(price)) {
            return String.format(Locale.getDefault(), "%.0f €", price);
        }
        return String.format(Locale.getDefault(), "%.2f €", price);
    }

    /**
     * @return the string resource of that name, or the name itself when there is none.
     */
    public static String getStringResourceByName(Context context, String name) {
        if (context == null || name == null) {
            return name;
        }
        // getIdentifier returns 0 when no string resource has that name.
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId == 0 ? name : context.getString(resId);
    }
}
