package com.glide.io.models.booking;

/**
 * How search results are shown: on the map or in a list.
 */
public enum SearchDisplayMode {
    MAP,
    LIST;

    /**
     * Applied twice, it returns the starting mode.
     */
    public SearchDisplayMode oppositeMode() {
        return this == MAP ? LIST : MAP;
    }
}
