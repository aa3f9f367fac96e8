/*
 * Bundles a page window, a sort order and a list of booking state names into one query that the
 * generated mapper turns into JSON. Besides the value-based equals, hashCode and toString, the
 * class exposes a shared static preset for upcoming bookings.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

@JsonObject
public class MemberBookingQuery {

    @JsonField
    public PageQuery page;

    @JsonField
    public SortQuery sort;

    @JsonField
    public List<String> states;

    /**
     * The mapper needs this no-arg constructor. It leaves all three fields null until their keys
     * are parsed.
     */
    public  MemberBookingQuery(){
        super();
    }

    /**
     * Stores the arguments as given, without copying, so later changes to the passed list show
     * through this query.
     */
    public MemberBookingQuery(final PageQuery page, final SortQuery sort, final List<String> states) {
        this.page = page;
        this.sort = sort;
        this.states = states;
    }

    /**
     * Preset for page number 1 with size 100, the upcoming sort and only the UPCOMING state name.
     * Every caller shares the same mutable objects. The singleton list cannot be modified, so
     * calling add on its getStates() throws UnsupportedOperationException.
     */
    public static MemberBookingQuery AllUpcomingBookingsQuery = new MemberBookingQuery(
            new PageQuery(1, 100),
            SortQuery.UpcomingSortQuery,
            Collections.singletonList(BookingState.UPCOMING.name())
    );

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        final MemberBookingQuery query = (MemberBookingQuery) obj;
        // Equality depends on the equals of PageQuery and SortQuery. The states lists must hold
        // equal elements in the same order.
        return Objects.equals(page, query.page) &&
                Objects.equals(sort, query.sort) &&
                Objects.equals(states, query.states);
    }

    public PageQuery getPage() {
        return page;
    }

    public SortQuery getSort() {
        return sort;
    }

    public List<String> getStates() {
        return states;
    }

    @Override
    public int hashCode() {
        return Objects.hash(page, sort, states);
    }

    public void setPage(PageQuery page) {
        this.page = page;
    }

    public void setSort(SortQuery sort) {
        this.sort = sort;
    }

    public void setStates(List<String> states) {
        this.states = states;
    }

    @NonNull
    @Override
    public String toString() {
        return "MemberBookingQuery{" +
                "page=" + page +
                ", sort=" + sort +
                ", states=" + states +
                '}';
    }
}
