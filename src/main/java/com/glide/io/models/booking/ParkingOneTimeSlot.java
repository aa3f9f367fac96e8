/*
 * Holds one parking slot that applies between a start day and an end day. It carries an open flag,
 * an optional comment and id, and the time intervals within that span. The fields are public and
 * are also reached through getters and setters, which the matching JSON mapper calls. Any field
 * the input never supplies keeps the Java default of null or false.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.utils.converter.StringFromDateConverter;

import java.util.ArrayList;

import org.joda.time.LocalDate;

@JsonObject
public class ParkingOneTimeSlot {
    @JsonField
    public String comment;
    /**
     * A date with no time of day and no zone, turned to and from text by the converter named in
     * the annotation.
     */
    @JsonField(typeConverter = StringFromDateConverter.class)
    public LocalDate endDate;
    @JsonField
    public String id;
    /**
     * Stays false when the JSON leaves it out.
     */
    @JsonField
    public boolean open;
    @JsonField(typeConverter = StringFromDateConverter.class)
    public LocalDate startDate;
    /**
     * Null when the JSON omits it or gives a value that is not an array, and it may hold null
     * elements.
     */
    @JsonField
    public ArrayList<ParkingTimeInterval> timeIntervals;

    public String getComment() {
        return comment;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public ArrayList<ParkingTimeInterval> getTimeIntervals() {
        return timeIntervals;
    }

    public boolean isOpen() {
        return open;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public void setTimeIntervals(ArrayList<ParkingTimeInterval> timeIntervals) {
        this.timeIntervals = timeIntervals;
    }
}
