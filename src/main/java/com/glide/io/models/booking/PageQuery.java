/*
 * A one-page window made of a page number and a page size, used as the page part of a booking
 * query and mapped to JSON by the generated mapper. A new instance starts at page 1 with
 * DefaultPageSize items. equals and hashCode compare both numbers.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class PageQuery {

    /**
     * Starts at 1, which suggests numbering begins at 1 rather than 0.
     */
    @JsonField
    public int number = 1;

    /**
     * Static constants are set before any instance exists, so reading DefaultPageSize here works
     * even though it is declared below.
     */
    @JsonField
    public int size = DefaultPageSize;

    /** Default number of items per page. */
    public static final int DefaultPageSize = 10;

    public PageQuery(){
        super();
    }

    /**
     * Stores the values unchecked, so zero or negative numbers are kept and serialised as given.
     */
    public PageQuery(final int number, final int size) {
        this.number = number;
        this.size = size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        final PageQuery query = (PageQuery) obj;
        // Primitive ints are compared directly. new PageQuery(1, 10) equals a default instance.
        return number == query.number && size == query.size;
    }

    public int getNumber() {
        return number;
    }

    public int getSize() {
        return size;
    }

    @Override
    public int hashCode() {
        return Objects.hash(number, size);
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @NonNull
    @Override
    public String toString() {
        return "PageQuery{" +
                "number=" + number +
                ", size=" + size + '}';
    }
}
