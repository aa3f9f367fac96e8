/*
 * Parses and serializes three booking models through LoganSquare to check how their date
 * converters handle fractional seconds, a second of 59, missing seconds, unreadable text and local
 * output. Expected values are Joda DateTime objects built in a fixed offset. Joda's DateTime
 * equality compares both the instant and the zone, so each assertion checks the parsed offset too.
 */
package com.glide.io.utils.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.models.booking.AvailabilityTimeSlot;
import com.glide.io.models.booking.DateLocation;
import com.glide.io.models.booking.SearchDateLocation;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/** The date rules of the JSON converters, through the models that use them. */
public class DateConvertersTest {

    /**
     * A fixed +01:00 offset rather than a region zone, so the expected values carry exactly the
     * offset written in the JSON strings.
     */
    private static final DateTimeZone PARIS_WINTER = DateTimeZone.forOffsetHours(1);

    @Test
    public void flexibleSearchSlotsReadBothFormatsAndRoundSecond59UpToTheMinute() throws Exception {
        AvailabilityTimeSlot slot = LoganSquare.parse(
                "{\"start\":\"2021-03-05T08:00:00.123456789+01:00\",\"end\":\"2021-03-05T18:29:59+01:00\"}", AvailabilityTimeSlot.class);
        // Digits beyond milliseconds are dropped: .123456789 keeps 123 ms.
        assertEquals(new DateTime(2021, 3, 5, 8, 0, 0, 123, PARIS_WINTER), slot.getStart());
        assertEquals(PARIS_WINTER, slot.getStart().getZone());
        // A second of 59 is rounded up to the next minute: 18:29:59 reads as 18:30:00.000.
        assertEquals(new DateTime(2021, 3, 5, 18, 30, 0, 0, PARIS_WINTER), slot.getEnd());

        // Text that fits neither format leaves this model's start null instead of throwing.
        slot = LoganSquare.parse("{\"start\":\"not a date\"}", AvailabilityTimeSlot.class);
        assertNull(slot.getStart());
    }

    @Test
    public void bookingDatesReadTheMinuteFormatAndFallBackToTheEpoch() throws Exception {
        DateLocation withMillis = LoganSquare.parse("{\"date\":\"2021-03-05T10:15:30.500+01:00\"}", DateLocation.class);
        assertEquals(new DateTime(2021, 3, 5, 10, 15, 30, 500, PARIS_WINTER), withMillis.getDate());
        // The booking converter also accepts a form with no seconds: 10:15+01:00 reads as
        // 10:15:00.000.
        DateLocation minutes = LoganSquare.parse("{\"date\":\"2021-03-05T10:15+01:00\"}", DateLocation.class);
        assertEquals(new DateTime(2021, 3, 5, 10, 15, PARIS_WINTER), minutes.getDate());
        DateLocation seconds = LoganSquare.parse("{\"date\":\"2021-03-05T10:15:30+01:00\"}", DateLocation.class);
        assertEquals(new DateTime(2021, 3, 5, 10, 15, 30, PARIS_WINTER), seconds.getDate());
        DateLocation broken = LoganSquare.parse("{\"date\":\"tomorrow\"}", DateLocation.class);
        // Here unreadable text becomes the epoch, 0 ms, not null as in the search slot.
        assertEquals(0L, broken.getDate().getMillis());
    }

    @Test
    public void searchDatesAreSentAsLocalDateAndMinute() throws Exception {
        // Built in the default zone with 42 seconds, which the search converter drops together
        // with the offset when writing.
        DateTime date = new DateTime(2021, 3, 5, 10, 15, 42, 0);
        String json = LoganSquare.serialize(new SearchDateLocation(date));
        assertEquals("{\"date\":\"2021-03-05T10:15\"}", json);
        // Reading the local minute back gives the default zone with seconds zeroed, so it equals
        // the value written minus its 42 seconds.
        assertEquals(new DateTime(2021, 3, 5, 10, 15), LoganSquare.parse(json, SearchDateLocation.class).getDate());
    }
}
