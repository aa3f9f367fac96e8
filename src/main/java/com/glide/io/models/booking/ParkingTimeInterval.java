package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Opening hours of a parking on a day (start and end times).
 */
@JsonObject
public class ParkingTimeInterval {
    /**
     * Held as text exactly as received, and either time may be null.
     */
    @JsonField
    public String end;
    @JsonField
    public String start;

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }
}
