/*
 * Robolectric tests of sort orders: SessionData's upcoming and past booking lists, the primary and
 * secondary booking comparators facing a booking with no start date, and the member and summary
 * custom field comparators. The session is a singleton, so clearSession empties both lists after
 * each test to keep one test's bookings out of the next.
 */
package app.booking.sort;

import static org.junit.Assert.assertEquals;

import app.customfield.sort.MemberCustomFieldComparator;
import app.customfield.sort.SummaryCustomFieldComparator;

import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.DateLocation;
import com.glide.io.models.custom_fields.CompanyCustomField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The orders the bookings lists and the custom field forms are shown in. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class BookingAndCustomFieldComparatorsTest {

    private static Booking booking(String id, DateTime start) {
        Booking booking = new Booking();
        booking.setId(id);
        // A null start leaves the booking without a start location, the undated case.
        if (start != null) {
            DateLocation startLocation = new DateLocation();
            startLocation.setDate(start);
            booking.setStart(startLocation);
        }
        return booking;
    }

    // Bookings reduced to ids so assertions compare readable strings.
    private static List<String> ids(List<Booking> bookings) {
        List<String> ids = new ArrayList<>();
        for (Booking booking : bookings) {
            ids.add(booking.getId());
        }
        return ids;
    }

    private static CompanyCustomField field(int position) {
        CompanyCustomField field = new CompanyCustomField();
        field.setPosition(position);
        return field;
    }

    @After
    public void clearSession() {
        SessionData.getInstance().getUpcomingBookings().clear();
        SessionData.getInstance().getPastBookings().clear();
    }

    /** Upcoming bookings come soonest first; past bookings, as pages arrive, latest first. */
    @Test
    public void upcomingBookingsSortSoonestFirstAndPastBookingsLatestFirst() {
        // A fixed instant, so only the day offsets decide the order.
        DateTime now = new DateTime(2026, 12, 11, 10, 0);
        SessionData session = SessionData.getInstance();

        // Created as +3, +1, +7 days; the expected list is +1, +3, +7.
        session.onBookingCreated(booking("in-3-days", now.plusDays(3)));
        session.onBookingCreated(booking("tomorrow", now.plusDays(1)));
        session.onBookingCreated(booking("next-week", now.plusDays(7)));
        assertEquals(Arrays.asList("tomorrow", "in-3-days", "next-week"), ids(session.getUpcomingBookings()));

        session.addPastBookings(Arrays.asList(booking("last-month", now.minusMonths(1)), booking("yesterday", now.minusDays(1))));
        // The second page's -7 days entry lands between yesterday and last month, so past bookings
        // are reordered across pages, not appended.
        session.addPastBookings(Collections.singletonList(booking("last-week", now.minusDays(7))));
        assertEquals(Arrays.asList("yesterday", "last-week", "last-month"), ids(session.getPastBookings()));
    }

    /** A booking without a start date is equal to any other, so the stable sort leaves it where the list had it. */
    @Test
    public void bookingsWithoutStartDateKeepTheirPlace() {
        DateTime now = new DateTime(2026, 12, 11, 10, 0);
        Booking undated = booking("undated", null);
        Booking later = booking("later", now.plusDays(2));
        Booking sooner = booking("sooner", now.plusDays(1));

        // Both comparators rank an undated booking equal to either dated one.
        for (Comparator comparator : new Comparator[] {
                BookingSessionPrimaryComparator.INSTANCE, BookingSessionSecondaryComparator.INSTANCE}) {
            assertEquals(0, comparator.compare(undated, later));
            assertEquals(0, comparator.compare(sooner, undated));
        }
        // The secondary comparator puts sooner before later, the primary the reverse.
        assertEquals(1, Integer.signum(BookingSessionSecondaryComparator.INSTANCE.compare(later, sooner)));
        assertEquals(-1, Integer.signum(BookingSessionPrimaryComparator.INSTANCE.compare(later, sooner)));

        List<Booking> upcoming = new ArrayList<>(Arrays.asList(undated, later, sooner));
        // Collections.sort is stable: sooner moves ahead of later, while undated, equal to both,
        // never moves and stays first.
        Collections.sort(upcoming, BookingSessionSecondaryComparator.INSTANCE);
        assertEquals(Arrays.asList("undated", "sooner", "later"), ids(upcoming));
    }

    /** Member and booking custom fields are shown by their company-given position, ties in the order received. */
    @Test
    public void customFieldsSortByAscendingPosition() {
        // Fresh fields for each comparator because sorting reorders the list in place.
        for (Comparator comparator : new Comparator[] {
                MemberCustomFieldComparator.INSTANCE, SummaryCustomFieldComparator.INSTANCE}) {
            CompanyCustomField third = field(3);
            CompanyCustomField firstA = field(1);
            CompanyCustomField second = field(2);
            // firstA precedes firstB in the input, so the expected output checks that equal
            // positions keep their order.
            CompanyCustomField firstB = field(1);
            List<CompanyCustomField> fields = new ArrayList<>(Arrays.asList(third, firstA, second, firstB));
            Collections.sort(fields, comparator);
            assertEquals(Arrays.asList(firstA, firstB, second, third), fields);
        }
    }
}
