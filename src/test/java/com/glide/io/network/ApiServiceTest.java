/*
 * Runs the app's network calls through ApiService against a backend started for each test, and
 * checks what they return and what they leave in the session. Each call reports through an
 * Outcome, which runs the main looper until the answer or an error arrives. Setup points
 * ApiService at the new backend and clears the member and the upcoming bookings, which SessionData
 * keeps across tests. Booking tests log in first, and their searches share one fixed place at both
 * ends.
 */
package com.glide.io.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.glide.io.backend.CarSharingBackend;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingCreate;
import com.glide.io.models.booking.DateLocation;
import com.glide.io.models.booking.Error;
import com.glide.io.models.booking.MemberBookingsResponse;
import com.glide.io.models.booking.SearchBooking;
import com.glide.io.models.booking.SearchBookingResponse;
import com.glide.io.models.booking.SearchBookingResult;
import com.glide.io.models.booking.SearchDateLocation;
import com.glide.io.utils.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network jobs through ApiService against the backend stand-in (seed: stubs/com/glide/io/backend/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    /**
     * Every search starts and ends here, so only vehicles parked near it can come back.
     */
    private static final LatLng MONTPARNASSE = new LatLng(48.8405, 2.3200);

    private CarSharingBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 leaves the choice of a free port to the backend, and its URL is read back below.
        backend = CarSharingBackend.start(0);
        System.setProperty(ApiService.BASE_URL_PROPERTY, backend.getBaseUrl());
        // Dropping the shared instance makes getInstance build a new service, which reads the
        // property just set rather than an earlier test's address.
        ApiService.instance = null;
        app = RuntimeEnvironment.getApplication();
        PreferenceHelper.getInstance().initialize(app);
        // The session is shared by every test, so a member or booking from an earlier test would
        // change what this one sees.
        SessionData.getInstance().setMember(null);
        SessionData.getInstance().getUpcomingBookings().clear();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Clears the address so no later test reaches this stopped backend.
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
    }

    @Test
    public void logInWithTheRightPasswordLoadsTheMember() {
        Outcome<Member> login = logIn("alice@glide.example", "Secret123!");

        assertNull(login.error);
        assertEquals("Alice", login.value.getFirstName());
        assertEquals("m-alice", SessionData.getInstance().getMember().getId());
        assertEquals("Glide France", SessionData.getInstance().getMember().getCompany().getName());
        // A successful login also stores a token in the preferences.
        assertNotNull(PreferenceHelper.getInstance().getToken());
    }

    @Test
    public void logInWithAWrongPasswordGivesTheBackendError() {
        Outcome<Member> login = logIn("alice@glide.example", "not-her-password");

        assertNull(login.value);
        // The backend's status and error code reach the error callback unchanged.
        assertEquals(401, login.error.getStatus());
        assertEquals("authentication.failed", login.error.getErrorCode());
        // A failed login leaves no member in the session.
        assertNull(SessionData.getInstance().getMember());
    }

    @Test
    public void searchFindsTheVehiclesFreeForTheDatesCheapestFirst() {
        logIn("alice@glide.example", "Secret123!");
        // Three days ahead, at a fixed hour, keeps the window in the future whatever day the test
        // runs.
        DateTime start = new DateTime().plusDays(3).withTime(10, 0, 0, 0);

        List<SearchBookingResult> results = search(start, start.plusHours(4));

        // Zoe and Clio wait near Montparnasse for private use; the utility van is business-only and far away.
        assertEquals(List.of("v-clio-1", "v-zoe-1"), vehicleIds(results));
        assertEquals(26.0, results.get(0).getPrice(), 0.001); // 4 h at 6.50
        // The result starts exactly at the requested time.
        assertEquals(start.getMillis(), results.get(0).getStart().getDate().getMillis());
    }

    @Test
    public void aCreatedBookingIsAmongTheMemberUpcomingBookingsAndHoldsTheVehicle() {
        logIn("alice@glide.example", "Secret123!");
        DateTime start = new DateTime().plusDays(4).withTime(9, 0, 0, 0);
        // With results sorted cheapest first, index 1 is the second of the two vehicles,
        // "v-zoe-1".
        SearchBookingResult zoe = search(start, start.plusHours(2)).get(1);

        Outcome<Booking> created = new Outcome<>();
        ApiService.getInstance(app).createBooking(bookingFor(zoe), created);
        created.await();
        Outcome<MemberBookingsResponse> refreshed = new Outcome<>();
        // The list of upcoming bookings is only filled by this refresh, not by creating a booking.
        SessionData.getInstance().refreshUpcomingBookings(app, refreshed);
        refreshed.await();

        assertNull(created.error);
        assertEquals("SCHEDULED", created.value.getStatus().name());
        assertEquals(1, SessionData.getInstance().getUpcomingBookings().size());
        assertEquals(created.value.getId(), SessionData.getInstance().getUpcomingBookings().get(0).getId());
        // A window from one to three hours after start overlaps the booked two hours, so only the
        // other vehicle is still free.
        assertEquals(List.of("v-clio-1"), vehicleIds(search(start.plusHours(1), start.plusHours(3))));

        Outcome<Booking> again = new Outcome<>();
        ApiService.getInstance(app).createBooking(bookingFor(zoe), again);
        again.await();
        // Booking the same vehicle for the same hours again is refused with a conflict.
        assertEquals(409, again.error.getStatus());
        assertEquals("vehicle.unavailable", again.error.getErrorCode());
    }

    // ------------------------------------------------------------------ helpers

    private Outcome<Member> logIn(String login, String password) {
        Outcome<Member> outcome = new Outcome<>();
        ApiService.getInstance(app).authenticate(login, password, "YOUR_APP_ID", outcome);
        return outcome.await();
    }

    private List<SearchBookingResult> search(DateTime start, DateTime end) {
        SearchBooking searchBooking = new SearchBooking();
        searchBooking.setStart(new SearchDateLocation(start, MONTPARNASSE));
        searchBooking.setEnd(new SearchDateLocation(end, MONTPARNASSE));
        // Private use, one passenger and price sorting give the order that the tests pick results
        // by.
        searchBooking.setUsageTypes(Collections.singletonList("PRIVATE"));
        searchBooking.setPassengers(1);
        searchBooking.setSort("PRICE");
        Outcome<SearchBookingResponse> outcome = new Outcome<>();
        ApiService.getInstance(app).searchBookingsFiltered(searchBooking, outcome);
        // A failed search stops the test here instead of failing later on a null value.
        assertNull(outcome.await().error);
        return outcome.value.getResults();
    }

    private static List<String> vehicleIds(List<SearchBookingResult> results) {
        List<String> ids = new ArrayList<>();
        for (SearchBookingResult result : results) {
            ids.add(result.getVehicle().getId());
        }
        return ids;
    }

    /** What CreateBookingFragment sends for a chosen search result. */
    private static BookingCreate bookingFor(SearchBookingResult result) {
        BookingCreate booking = new BookingCreate();
        booking.setVehicle(result.getVehicle());
        DateLocation start = new DateLocation();
        start.setDate(result.getStart().getDate());
        start.setParking(result.getStart().getParking());
        DateLocation end = new DateLocation();
        end.setDate(result.getEnd().getDate());
        end.setParking(result.getEnd().getParking());
        booking.setStart(start);
        booking.setEnd(end);
        booking.setCarSharingInfo(result.getCarSharingInfo());
        // One seat is reserved, whatever the result held.
        booking.setReservedSeats(1);
        booking.setType(result.getType());
        return booking;
    }

    /** Collects an ApiResult, running the main looper until it arrives. */
    static final class Outcome<T> implements ApiService.ApiResult<T> {
        /**
         * Volatile, so a callback that runs on a thread other than the test's still ends the wait.
         */
        private volatile boolean done;
        T value;
        Error error;

        @Override
        public void success(T result) {
            value = result;
            done = true;
        }

        @Override
        public void error(Error error) {
            this.error = error;
            done = true;
        }

        Outcome<T> await() {
            // Ten seconds at most, so a call that never answers fails the test instead of hanging
            // it.
            long deadline = System.currentTimeMillis() + 10_000;
            while (!done && System.currentTimeMillis() < deadline) {
                // Runs the callbacks posted to the main looper, which is where the answers are
                // delivered.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set and goes on waiting until the deadline.
                    Thread.currentThread().interrupt();
                }
            }
            // Fails when the deadline passed with neither success nor error.
            assertTrue("no answer from ApiService", done);
            return this;
        }
    }
}
