/*
 * Holds one page of Booking results together with the PageInfo that accompanies it. The generated
 * mapper creates and fills it. equals and hashCode compare both fields by value.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;
import java.util.Objects;

/**
 * With no explicit constructor, the mapper uses the implicit no-arg one, so both fields start
 * null.
 */
@JsonObject
public class MemberBookingsResponse {

    @JsonField
    public PageInfo pageInfo;

    @JsonField
    public List<Booking> results;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        final MemberBookingsResponse response = (MemberBookingsResponse) obj;
        // Compares results element by element in order, using Booking.equals. Two lists holding
        // the same bookings in a different order are not equal.
        return Objects.equals(pageInfo, response.pageInfo) &&
                Objects.equals(results, response.results);
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<Booking> getResults() {
        return results;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pageInfo, results);
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Stores the list as given. The mapper passes either a new ArrayList or null.
     */
    public void setResults(List<Booking> results) {
        this.results = results;
    }

    @NonNull
    @Override
    public String toString() {
        return "MemberBookingsResponse{" +
                "pageInfo=" + pageInfo +
                ", results=" + results +
                '}';
    }
}
