/*
 * Describes when parking is available: an alwaysOpen flag and two optional lists, one of one-time
 * slots and one of recurring slots. It has no methods beyond accessors, which the matching mapper
 * uses to fill and read it. The lists stay null when the input omits them.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject
public class ParkingSchedule {
    /**
     * False when the JSON leaves it out or gives null.
     */
    @JsonField
    public boolean alwaysOpen;
    @JsonField
    public ArrayList<ParkingOneTimeSlot> oneTimeSlots;
    @JsonField
    public ArrayList<ParkingRecurringSlot> recurringSlots;

    public ArrayList<ParkingOneTimeSlot> getOneTimeSlots() {
        return oneTimeSlots;
    }

    public ArrayList<ParkingRecurringSlot> getRecurringSlots() {
        return recurringSlots;
    }

    public boolean isAlwaysOpen() {
        return alwaysOpen;
    }

    public void setAlwaysOpen(boolean alwaysOpen) {
        this.alwaysOpen = alwaysOpen;
    }

    public void setOneTimeSlots(ArrayList<ParkingOneTimeSlot> oneTimeSlots) {
        this.oneTimeSlots = oneTimeSlots;
    }

    public void setRecurringSlots(ArrayList<ParkingRecurringSlot> recurringSlots) {
        this.recurringSlots = recurringSlots;
    }
}
