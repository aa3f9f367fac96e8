/*
 * Holds one page of a paginated answer, filled and written by its JSON mapper through the setters
 * and getters below. Every field is an int that stays 0 when the JSON omits it.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Page of a paginated answer: its number, its size and the total count.
 */
@JsonObject
public class PageInfo {
    @JsonField
    public int number;
    @JsonField
    public int size;
    @JsonField
    public int totalElements;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }
}
