package com.glide.io.models.booking

/**
 * Search results of one parking, as the list mode shows them: bookable results or availabilities.
 */
data class ListSearchResult(val parking: Parking, val content: Content) {
    /**
     * Sealed, so a when over Content can cover both kinds without an else branch.
     */
    sealed class Content {
        data class Booking(val results: List<SearchBookingResult>) : Content()
        data class Availability(val results: List<AvailabilityTimelineResponse>) : Content()
    }
}
