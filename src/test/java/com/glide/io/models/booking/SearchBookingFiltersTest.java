/*
 * Checks two parts of the search filters: the count of criteria a user has set, and whether a
 * flexible-search answer's vehicle satisfies them. The first test sets criteria one by one and
 * sends them through LoganSquare JSON and back, as they travel between screens. The second parses
 * an answer, then changes one criterion at a time and restores it, so each failing check has a
 * single cause.
 */
package com.glide.io.models.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bluelinelabs.logansquare.LoganSquare;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The search filters: how many are set, and which flexible-search vehicles they keep. */
public class SearchBookingFiltersTest {

    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /** The search screen hands the filters to the filter screen as JSON and reads them back. */
    @Test
    public void filtersCountEachSetCriterionAndSurviveTheFilterScreen() throws Exception {
        SearchBookingFilters filters = new SearchBookingFilters();
        assertEquals(0, filters.getFiltersCount());
        assertTrue(filters.noFilter());

        filters.setPassengers(1);
        filters.setFuelTypes(list());
        // Passengers set to one and an empty fuel list still count as nothing set, so a passenger
        // count only becomes a criterion above one.
        assertTrue("one passenger and empty lists are no filter", filters.noFilter());

        filters.setOneWayTrip(true);
        filters.setPassengers(3);
        filters.setVehicleType("COMMERCIAL");
        filters.setFuelTypes(list("DIESEL", "PETROL"));
        filters.setTransmissionTypes(list("MANUAL"));
        filters.setAccessories(list("GPS"));
        // Seven matches the settings made above if each list entry counts on its own: one-way
        // trip, passengers, vehicle type, two fuels, one gearbox and one accessory.
        assertEquals(7, filters.getFiltersCount());
        // The trip reads as not round once it is set one-way.
        assertFalse(filters.isRoundTrip());

        // Every field checked below must be mapped for LoganSquare, or the copy loses it and the
        // count drops.
        SearchBookingFilters back = LoganSquare.parse(LoganSquare.serialize(filters), SearchBookingFilters.class);
        assertEquals(7, back.getFiltersCount());
        assertEquals(3, back.getPassengers());
        assertEquals("COMMERCIAL", back.getVehicleType());
        assertEquals(list("DIESEL", "PETROL"), back.getFuelTypes());
        assertEquals(list("MANUAL"), back.getTransmissionTypes());
        assertEquals(list("GPS"), back.getAccessories());
        assertTrue(back.isOneWayTrip());
    }

    /** Flexible search answers are parsed from the backend's JSON, then kept when they match the filters. */
    @Test
    public void availabilitiesAreKeptOnlyWhenTheirVehicleMatchesEveryFilter() throws Exception {
        AvailabilityTimelineResponse response = LoganSquare.parse("{\"parking\":{\"id\":\"p1\",\"name\":\"Gare\"},"
                + "\"vehicle\":{\"id\":\"v1\",\"type\":\"COMMERCIAL\",\"seats\":3,\"fuelType\":\"DIESEL\","
                + "\"transmissionType\":\"MANUAL\",\"accessories\":[\"GPS\",\"RADIO_CD\"]},"
                + "\"availabilities\":[{\"start\":\"2021-03-05T08:00:00+01:00\",\"end\":\"2021-03-05T18:00:00+01:00\"}]}",
                AvailabilityTimelineResponse.class);
        assertEquals("p1", response.getParking().getId());
        assertEquals(1, response.getAvailabilities().size());

        SearchBookingFilters filters = new SearchBookingFilters();
        // Empty filters and null filters both keep the answer.
        assertTrue("no filter keeps everything", response.correspondsToCriterias(filters));
        assertTrue(response.correspondsToCriterias(null));

        filters.setVehicleType("COMMERCIAL");
        filters.setPassengers(3);
        // A DIESEL vehicle passes although ELECTRIC is also listed, so any one listed fuel is
        // enough.
        filters.setFuelTypes(list("ELECTRIC", "DIESEL"));
        filters.setTransmissionTypes(list("MANUAL"));
        filters.setAccessories(list("GPS"));
        // Three passengers in three seats pass, and the vehicle's extra RADIO_CD accessory does
        // not count against it.
        assertTrue(response.correspondsToCriterias(filters));

        filters.setPassengers(4);
        assertFalse("more passengers than seats", response.correspondsToCriterias(filters));
        filters.setPassengers(3);

        filters.setVehicleType("PASSENGER");
        assertFalse("other vehicle type", response.correspondsToCriterias(filters));
        // A null vehicle type clears that criterion, so the next check fails on fuel alone.
        filters.setVehicleType(null);

        filters.setFuelTypes(list("ELECTRIC"));
        assertFalse("other fuel", response.correspondsToCriterias(filters));
        filters.setFuelTypes(null);

        filters.setTransmissionTypes(list("AUTOMATIC"));
        assertFalse("other gearbox", response.correspondsToCriterias(filters));
        // An empty list clears the gearbox criterion, as null does for fuel above.
        filters.setTransmissionTypes(list());

        filters.setAccessories(list("GPS", "BLUETOOTH"));
        // Every listed accessory must be on the vehicle; GPS alone is not enough when BLUETOOTH is
        // also asked for.
        assertFalse("a missing accessory", response.correspondsToCriterias(filters));

        response.setVehicle(null);
        // The accessory filter is still set here, and an answer without a vehicle cannot meet it.
        assertFalse("a filter and no vehicle", response.correspondsToCriterias(filters));
    }
}
