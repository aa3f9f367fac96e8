/*
 * Holds a recurring parking slot: a list of day strings, an id, an open flag and the time
 * intervals that apply on those days. The matching JSON mapper fills and reads it only through the
 * accessors. Any field missing from the input stays null, or false for open.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject
public class ParkingRecurringSlot  {
    /**
     * Stored exactly as read, and their values are not checked here.
     */
    @JsonField
    public ArrayList<String> days;
    @JsonField
    public String id;
    @JsonField
    public ArrayList<ParkingTimeInterval> timeIntervals;
    /**
     * False unless the input sets it.
     */
    @JsonField
    public boolean open;

    public ArrayList<String> getDays() {
        return days;
    }

    public String getId() {
        return id;
    }

    public ArrayList<ParkingTimeInterval> getTimeIntervals() {
        return timeIntervals;
    }

    public boolean isOpen() {
        return open;
    }

    public void setDays(ArrayList<String> days) {
        this.days = days;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setTimeIntervals(ArrayList<ParkingTimeInterval> timeIntervals) {
        this.timeIntervals = timeIntervals;
    }
}
