/*
 * Holds the nine yes/no permissions the server sends for a booking, telling which operations the
 * app may offer on it. Booking reads these flags to decide what can be shown and done, for example
 * in hasActions and getAnalyticsMainAction. The JSON mapper fills them through the setters, and
 * equals, hashCode and toString cover all nine flags.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class BookingActions {
    /**
     * Primitive booleans default to false, so a key absent from the JSON means the action is not
     * allowed rather than unknown.
     */
    @JsonField
    public boolean cancel;
    @JsonField
    public boolean damageReportPhotos;
    @JsonField
    public boolean end;
    @JsonField
    public boolean endBookingReport;
    @JsonField
    public boolean lockUnlock;
    @JsonField
    public boolean report;
    @JsonField
    public boolean start;
    @JsonField
    public boolean startBookingReport;
    @JsonField
    public boolean update;

    /**
     * Requires exactly the same class and compares all nine flags; Booking.equals relies on this
     * when it compares allowedActions.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || BookingActions.class != object.getClass()) return false;
        BookingActions that = (BookingActions) object;
        return cancel == that.cancel &&
                end == that.end &&
                lockUnlock == that.lockUnlock &&
                report == that.report &&
                start == that.start &&
                update == that.update &&
                startBookingReport == that.startBookingReport &&
                endBookingReport == that.endBookingReport &&
                damageReportPhotos == that.damageReportPhotos;
    }

    /**
     * Hashes the same nine flags that equals compares, so equal objects always produce equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cancel, end, lockUnlock, report, start, update, startBookingReport, endBookingReport, damageReportPhotos);
    }

    public boolean isCancel() {
        return cancel;
    }

    public boolean isDamageReportPhotos() {
        return damageReportPhotos;
    }

    public boolean isEnd() {
        return end;
    }

    public boolean isEndBookingReport() {
        return endBookingReport;
    }

    public boolean isLockUnlock() {
        return lockUnlock;
    }

    public boolean isReport() {
        return report;
    }

    public boolean isStart() {
        return start;
    }

    public boolean isStartBookingReport() {
        return startBookingReport;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setDamageReportPhotos(boolean damageReportPhotos) {
        this.damageReportPhotos = damageReportPhotos;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public void setEndBookingReport(boolean endBookingReport) {
        this.endBookingReport = endBookingReport;
    }

    public void setLockUnlock(boolean lockUnlock) {
        this.lockUnlock = lockUnlock;
    }

    public void setReport(boolean report) {
        this.report = report;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public void setStartBookingReport(boolean startBookingReport) {
        this.startBookingReport = startBookingReport;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * Lists all nine flags, in the order equals compares them rather than the order they are
     * declared.
     */
    @Override
    @NonNull
    public String toString() {
        return new StringBuilder("BookingActions{cancel=").append(cancel).
                append(", end=").append(end).
                append(", lockUnlock=").append(lockUnlock).
                append(", report=").append(report).
                append(", start=").append(start).
                append(", update=").append(update).
                append(", startBookingReport=").append(startBookingReport).
                append(", endBookingReport=").append(endBookingReport).
                append(", damageReportPhotos=").append(damageReportPhotos).
                append('}').toString();
    }

}
