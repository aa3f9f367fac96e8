package com.glide.io.utils;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Dates and times as the member reads them, in the device's language.
 */
public final class DateHelper {

    private DateHelper() {
    }

    /**
     * @return e.g. "Mar 5, 2021, 14:30" (medium date, time).
     */
    public static String mediumDateTimeString(Context context, DateTime dateTime) {
        // Only the instant is used. The DateTime's own zone is dropped and the text is written in
        // the device's time zone, with its 12- or 24-hour setting.
        return format(context, dateTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * @return e.g. "Fri, Mar 5, 14:30" (week day, day, month, time).
     */
    public static String prettyDateTime(Context context, DateTime dateTime) {
        return format(context, dateTime, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * @return e.g. "Friday, March 5, 2021, 14:30" (full week day, date and time).
     */
    public static String prettyFullDateTime(Context context, DateTime dateTime) {
        return format(context, dateTime, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * @return e.g. "Fri, Mar 5, 2021" (week day and date).
     */
    public static String prettyDate(Context context, LocalDate date) {
        // A null date gives "". The date is taken at the start of its day in the default zone, and
        // since no time flag is set only the date shows.
        return date == null ? "" : format(context, date.toDateTimeAtStartOfDay(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    private static String format(Context context, DateTime dateTime, int flags) {
        // A null date gives empty text instead of throwing.
        if (dateTime == null) {
            return "";
        }
        return DateUtils.formatDateTime(context, dateTime.getMillis(), flags);
    }
}
