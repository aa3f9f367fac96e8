/*
 * Stores log lines one per row in the local_log table through ActiveAndroid and turns each row
 * into a Line for upload. Rows are read back oldest first, in batches of up to 1000. Each row
 * records its creation time and the short id of the in-progress booking at the moment the object
 * is constructed.
 */
package com.glide.io.logDNA.model;

import android.os.Build;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.glide.io.models.booking.Booking;
import com.glide.io.utils.PreferenceHelper;

import app.support.util.AppUtils;

import java.util.List;

@Table(name = "local_log")
public class LocalLog extends Model {

    @Column(name = "line")
    public String line;

    /**
     * Seconds since the epoch, not milliseconds; the integer division truncates, so 12345 ms
     * becomes 12.
     */
    @Column(name = "timestamp")
    public long timestamp = System.currentTimeMillis() / 1000;

    /**
     * Stored in the column named "app". It is computed once, from preferences, when the object is
     * constructed.
     */
    @Column(name = "app")
    public String bookingId = getCurrentBookingShortId();

    @Column(name = "level")
    public String level;

    @Column(name = "type")
    public String type;

    /**
     * Counts by loading every row and taking the size of the resulting list.
     */
    public static int count() {
        return new Select()
                .from(LocalLog.class)
                .execute()
                .size();
    }

    /**
     * Oldest rows come first, and a call returns at most 1000, so a caller can drain the table in
     * batches.
     */
    public static List<LocalLog> get1000() {
        return new Select()
                .from(LocalLog.class)
                .orderBy("timestamp ASC")
                .limit(1000)
                .execute();
    }

    /**
     * Takes the text before the first "-" in the id, so "ab12-cd34" gives "ab12", and an id with
     * no dash is returned whole. The result is null when nothing is in progress or the id is
     * empty.
     */
    private String getCurrentBookingShortId() {
        Booking bookingInProgress = PreferenceHelper.getInstance().getBookingInProgress();
        String short_id = null;
        if (bookingInProgress != null && !TextUtils.isEmpty(bookingInProgress.getId()))
            short_id = bookingInProgress.getId().split("-")[0];
        return short_id;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test ignores case, so model "ABC-9" from maker "abc" is returned alone rather
        // than repeating the maker; model "Z1" falls through and is joined as maker, space, model.
        if (model != null && manufacturer != null && model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        } else {
            return AppUtils.concatThreeStrings(manufacturer, " ", model);
        }
    }

    /**
     * The version and build fields are fixed literals, while device model, OS release, booking id
     * and type are taken from this row and the running device.
     */
    public Line toLogDnaLine() {
        return new Line.Builder().setLevel(level)
                .setLine(line)
                .setTimestamp(timestamp)
                .addCustomField(new Line.CustomField("version", "3.4.8"))
                .addCustomField(new Line.CustomField("build", 34800))
                .addCustomField(new Line.CustomField("device-model", getDeviceName()))
                .addCustomField(new Line.CustomField("system-version", Build.VERSION.RELEASE))
                .addCustomField(new Line.CustomField("Booking", bookingId))
                .addCustomField(new Line.CustomField("Type", type))
                .build();
    }
}
