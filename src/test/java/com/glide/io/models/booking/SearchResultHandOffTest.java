/*
 * Parses a search answer, copies one result through LoganSquare JSON as a screen would receive it,
 * and checks the fields those screens read. It then builds a calendar entry from the copy's
 * parking and vehicle and sends that through JSON as well.
 */
package com.glide.io.models.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bluelinelabs.logansquare.LoganSquare;

import java.util.Locale;

import org.junit.Test;

/**
 * A search result read from the backend's answer is handed to the booking screen as JSON
 * (SearchMapFragment.gotoCreateBookingPage), and a flexible-search one to the calendar
 * (goToVehicleCalendarPage); they must come out as they went in.
 */
public class SearchResultHandOffTest {

    @Test
    public void searchResultsKeepWhatTheBookingScreensRead() throws Exception {
        SearchBookingResponse response = LoganSquare.parse("{\"results\":[{\"type\":\"CAR_SHARING\",\"reservedSeats\":1,"
                + "\"fromFlexibleSearch\":true,"
                + "\"start\":{\"date\":\"2021-03-05T10:00:00.000+01:00\",\"parking\":{\"id\":\"p1\",\"name\":\"Gare\",\"pluggedCheck\":true,"
                + "\"coordinates\":{\"latitude\":48.84,\"longitude\":2.33}}},"
                + "\"end\":{\"date\":\"2021-03-05T12:00:00.000+01:00\",\"parking\":{\"id\":\"p1\"}},"
                + "\"vehicle\":{\"id\":\"v1\",\"seats\":5,\"fuelType\":\"ELECTRIC\",\"transmissionType\":\"AUTOMATIC\"},"
                + "\"carSharingInfo\":{\"usageType\":\"PRIVATE\",\"cost\":{\"currency\":\"USD\",\"estimatedPriceForDuration\":12.5}}}]}",
                SearchBookingResponse.class);
        SearchBookingResult result = response.getResults().get(0);

        // The copy is what the booking screen gets, so any field LoganSquare does not map comes
        // back empty here.
        SearchBookingResult handed = LoganSquare.parse(LoganSquare.serialize(result), SearchBookingResult.class);
        assertTrue(handed.isFromFlexibleSearch());
        // Private comes from the usageType PRIVATE in carSharingInfo.
        assertTrue(handed.isPrivate());
        // Both ends are at parking p1, and the result reads as a round trip.
        assertTrue(handed.isRoundTrip());
        assertEquals(1, handed.getReservedSeats());
        assertEquals(5, handed.getVehicle().getSeats());
        assertEquals(TransmissionType.AUTOMATIC, handed.getVehicle().getTransmissionType());
        assertEquals("p1", handed.getStart().getParking().getId());
        // The parking's location is read from its "coordinates" object.
        assertEquals(48.84, handed.getStart().getParking().getLocation().getLatitude(), 1e-9);
        // Parking equality must hold between a parsed object and its JSON copy.
        assertEquals(result.getStart().getParking(), handed.getStart().getParking());
        // The currency code USD gives the symbol "$".
        assertEquals("$", handed.getCurrencySymbol());
        Locale locale = Locale.getDefault();
        try {
            // The price text depends on the default locale; under US formatting 12.5 becomes
            // "12.50" followed by the symbol.
            Locale.setDefault(Locale.US);
            assertTrue(handed.getPriceText().startsWith("12.50 "));
        } finally {
            // The previous locale is restored even when the assertion fails, so later tests keep
            // their own.
            Locale.setDefault(locale);
        }

        // The calendar entry is built from the copied result, so it also depends on the first copy
        // having kept the parking and vehicle.
        AvailabilityTimelineResponse availability = new AvailabilityTimelineResponse();
        availability.setParking(handed.getStart().getParking());
        availability.setVehicle(handed.getVehicle());
        availability.setPrivateCarsharing(true);
        AvailabilityTimelineResponse calendar = LoganSquare.parse(LoganSquare.serialize(availability), AvailabilityTimelineResponse.class);
        assertTrue(calendar.isPrivateCarsharing());
        assertEquals(availability.getParking(), calendar.getParking());
        assertEquals(availability.getVehicle(), calendar.getVehicle());
    }
}
