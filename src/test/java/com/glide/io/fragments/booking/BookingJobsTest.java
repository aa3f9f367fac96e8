/*
 * Runs the booking flows on their screens under Robolectric, with ApiService pointed at a
 * CarSharingBackend and the address search at a PlacesServer, both started on free ports in setUp.
 * setUp also swaps the default TLS socket factory for one trusting PlacesServer, clears the cached
 * ApiService instance and logs in; tearDown undoes each of these so tests stay independent. Tests
 * prepare their bookings through ApiService with book, started and fetch, open a screen, click
 * through it, then check both the views and the backend's state. Every wait goes through await,
 * which runs the main looper until a condition holds or ten seconds pass.
 */
package com.glide.io.fragments.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;

import com.algolia.places.PlacesServer;
import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.activities.CreateBookingActivity;
import com.glide.io.activities.MainActivity;
import com.glide.io.activities.MyBookingDetailsActivity;
import com.glide.io.activities.NPSActivity;
import com.glide.io.activities.SuccessCreateBookingActivity;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.fragments.AddressPickerFragment;
import com.glide.io.fragments.BaseGooglePlacesFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingCreate;
import com.glide.io.models.booking.BookingStatus;
import com.glide.io.models.booking.DateLocation;
import com.glide.io.models.booking.Error;
import com.glide.io.models.booking.Feedback;
import com.glide.io.models.booking.LockUnlockVehicle;
import com.glide.io.models.booking.SearchBooking;
import com.glide.io.models.booking.SearchBookingResponse;
import com.glide.io.models.booking.SearchBookingResult;
import com.glide.io.models.booking.SearchDateLocation;
import com.glide.io.network.ApiService;
import com.glide.io.start.PlayServicesMap;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.views.DateTimePickerDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The booking jobs, from the booking summary to the trip's rating, on their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /**
     * Both ends of every search made by searchResult, and the point the map is readied at.
     */
    private static final LatLng MONTPARNASSE = new LatLng(48.8405, 2.3200);
    /**
     * Vehicle id the search results are filtered for and whose lock state is read from the
     * backend.
     */
    private static final String ZOE = "v-zoe-1";

    private CarSharingBackend backend;
    private PlacesServer places;
    /**
     * Default TLS factory saved in setUp and put back in tearDown, since setUp replaces it for the
     * whole process.
     */
    private SSLSocketFactory systemTls;
    private Application app;

    @Before
    public void setUp() throws Exception {
        PlayServicesMap.forgetEarlierApps(); // the main screen's map checks this test's manifest
        // Port 0 lets the backend pick a free port; its base URL is set under ApiService's
        // property.
        backend = CarSharingBackend.start(0);
        System.setProperty(ApiService.BASE_URL_PROPERTY, backend.getBaseUrl());
        places = PlacesServer.start(0);
        System.setProperty(BaseGooglePlacesFragment.PLACES_HOSTS_PROPERTY, places.getHost());
        systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(places.tls().getSocketFactory()); // the phone trusts its certificate
        // setAccessible is needed to write the field, which is cleared so the login's getInstance
        // call does not reuse an earlier instance.
        Field instance = ApiService.class.getDeclaredField("instance"); // made for another test's backend
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        AndroidKeyStoreProvider.install(); // a phone has it; the screen of a started booking asks it for the key token
        // SessionData outlives a test, so upcoming bookings and the current booking left by an
        // earlier test are cleared.
        SessionData.getInstance().getUpcomingBookings().clear();
        SessionData.getInstance().setCurrentBooking(null);
        // Every test starts logged in; setUp waits for the answer and fails on any error.
        Outcome<Member> login = new Outcome<>();
        ApiService.getInstance(app).authenticate("alice@glide.example", "Secret123!", "YOUR_APP_ID", login);
        login.await();
        assertNull(login.error);
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setUp: servers stopped, properties cleared, the default TLS factory and
        // PlayServicesMap restored.
        backend.stop();
        places.stop();
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
        System.clearProperty(BaseGooglePlacesFragment.PLACES_HOSTS_PROPERTY);
        HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
        PlayServicesMap.reset();
    }

    @Test
    @Config(qualifiers = "h900dp") // room for the parking's two vehicles
    public void pickingDatesOnTheMapShowsTheFreeVehicles() {
        SearchMapFragment search = searchMap();
        // A four-hour window three days ahead, from 10:00 to 14:00.
        DateTime start = new DateTime().plusDays(3).withTime(10, 0, 0, 0);
        search.addressAndDateBar.setDates(Pair.create(start, start.plusHours(4))); // as the bar's date picker hands them on
        search.onDatesPicked(start, start.plusHours(4));
        await(() -> !search.searchResults.isEmpty());
        // Switches to the list display; idling lets the list lay out its rows before shows looks
        // for them.
        search.btnDisplayMode.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(search.listSearchResultsView, "Gare Montparnasse"));
        assertTrue(shows(search.listSearchResultsView, "Zoe"));
        assertTrue(shows(search.listSearchResultsView, "Clio"));
    }

    @Test
    public void typingAnAddressListsItAndPickingItMovesTheSearchThere() {
        SearchMapFragment search = searchMap();
        AddressPickerFragment picker = openAddressPicker(search);
        picker.etAddress.setText("rivoli");
        await(() -> shows(picker.listView, "Rue de Rivoli"));

        picker.listView.getChildAt(0).performClick();
        await(() -> search.lastSearchLocation != null && search.lastSearchLocation.getLatitude() == 48.8606);

        assertEquals(2.3376, search.lastSearchLocation.getLongitude(), 1e-9);
        assertTrue(shows(search.addressAndDateBar, "Rue de Rivoli Paris"));
        // Exactly one request reached PlacesServer, carrying the typed text.
        assertEquals(Collections.singletonList("rivoli"), places.queries());
    }

    @Test
    public void aQueryShorterThanTheAutocompletionMinimumAsksPlacesNothing() {
        AddressPickerFragment picker = openAddressPicker(searchMap());
        // A two-letter text sends nothing; the third letter makes "Riv" the first and only query,
        // so autocompletion starts at three letters.
        picker.etAddress.setText("Ri");
        picker.etAddress.append("v");
        await(() -> !places.queries().isEmpty());

        assertEquals(Collections.singletonList("Riv"), places.queries());
    }

    @Test
    public void confirmingTheSummaryBooksTheVehicle() throws Exception {
        // Two days ahead at 09:00, for three hours.
        DateTime start = new DateTime().plusDays(2).withTime(9, 0, 0, 0);
        SearchBookingResult zoe = searchResult(start, start.plusHours(3));
        Intent summary = new Intent(app, CreateBookingActivity.class).putExtra("booking", LoganSquare.serialize(zoe));
        CreateBookingActivity activity = Robolectric.buildActivity(CreateBookingActivity.class, summary).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((android.widget.CheckBox) activity.findViewById(R.id.cgu_check_box)).setChecked(true); // the terms of use
        activity.findViewById(R.id.summary_button_confirm).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessCreateBookingActivity.class.getName(), success.getComponent().getClassName());
        // The booking handed to the success screen is fetched again, so status, vehicle and start
        // are checked as the backend stores them.
        Booking booked = fetch(LoganSquare.parse(success.getStringExtra("booking"), Booking.class).getId());
        assertEquals(BookingStatus.SCHEDULED, booked.getStatus());
        assertEquals(ZOE, booked.getVehicle().getId());
        // Compared in milliseconds, so both sides must be the same instant whatever their time
        // zone.
        assertEquals(start.getMillis(), booked.getStart().getDate().getMillis());
    }

    @Test
    public void theUpcomingBookingsTabListsTheNewBooking() {
        Booking booking = book(new DateTime().plusDays(1));
        Intent tab = new Intent(app, MainActivity.class).putExtra(MainActivity.PARAM_TAB_TO_SHOW, MainActivity.TAB_TO_SHOW_BOOKINGS_UPCOMING);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        BookingHistoricFragment list = (BookingHistoricFragment) main.getSupportFragmentManager().findFragmentByTag("bookingHistoricFragment");
        await(() -> list.bookingsHistoryAdapter.getItemCount() == 1);

        assertEquals(booking.getId(), list.bookingsHistoryAdapter.getItem(0).getId());
        assertEquals(View.GONE, list.tvBookingsPlaceholder.getVisibility());
        assertTrue(shows(list.getView(), "Zoe"));
    }

    @Test
    public void theKeyTabOpensWithoutABookingInProgress() {
        Intent tab = new Intent(app, MainActivity.class).putExtra(MainActivity.PARAM_TAB_TO_SHOW, MainActivity.TAB_TO_SHOW_KEY);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        KeyFragment key = (KeyFragment) main.getSupportFragmentManager().findFragmentByTag(KeyFragment.KEY_FRAGMENT_TAG);
        assertEquals(View.INVISIBLE, key.viewParent.getVisibility());
    }

    @Test
    public void theDetailsScreenShowsTheBookingAndItsParking() {
        SessionData.getInstance().setCurrentBooking(book(new DateTime().plusDays(1)));

        MyBookingDetailsFragment details = openDetails();

        assertEquals(View.VISIBLE, details.contentLayout.getVisibility());
        assertTrue(shows(details.rootView, "Zoe"));
        assertTrue(shows(details.rootView, "GL-101-AA"));
        assertTrue(shows(details.rootView, "Level -2, spaces 40 to 44"));
        assertEquals(View.VISIBLE, details.rootView.findViewById(R.id.booking_buttons_btn_unlock).getVisibility());
    }

    @Test
    public void theDetailsScreenShowsABookingWithoutItsEnd() {
        Booking booking = book(new DateTime().plusDays(1));
        booking.setEnd(null);
        SessionData.getInstance().setCurrentBooking(booking);

        assertEquals(View.VISIBLE, openDetails().contentLayout.getVisibility());
    }

    @Test
    public void unlockingAndLockingGoThroughTheBackend() {
        Booking booking = book(new DateTime().plusMinutes(5));
        SessionData.getInstance().setCurrentBooking(booking);
        MyBookingDetailsFragment details = openDetails();

        details.rootView.findViewById(R.id.booking_buttons_btn_unlock).performClick();
        await(() -> PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId()));
        assertEquals("UNLOCKED", backend.centralLock(ZOE));
        assertEquals(BookingStatus.IN_PROGRESS, fetch(booking.getId()).getStatus());

        // Advances the main looper's clock by the refresh interval, so a refresh scheduled at that
        // interval runs and the lock button of the started booking can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseBookingFragment.REFRESH_BOOKING_INTERVAL));
        View lock = details.rootView.findViewById(R.id.booking_buttons_btn_lock);
        await(() -> lock.getVisibility() == View.VISIBLE);
        lock.performClick();
        await(() -> "LOCKED".equals(backend.centralLock(ZOE)));
    }

    @Test
    public void extendingABookingMovesItsEndAtTheBackend() {
        // started unlocks through ApiService first, so the booking is in progress when the screen
        // opens.
        Booking booking = started(book(new DateTime().plusMinutes(5)));
        MyBookingDetailsFragment details = openDetails();

        details.showExtendBookingPicker();
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's preselected date is the proposed new end: the current end plus 30 minutes,
        // so an end at 12:05 gives 12:35.
        DateTime chosen = new DateTime(picker.getDate());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.extend_booking_success_msg).equals(alertMessage()));

        assertEquals(booking.getEnd().getDate().plusMinutes(30).getMillis(), chosen.getMillis());
        // The backend stores exactly the chosen end.
        assertEquals(chosen.getMillis(), fetch(booking.getId()).getEnd().getDate().getMillis());
    }

    @Test
    public void aSiteWithoutBookingStepStillOffersTheExtension() {
        Booking booking = started(book(new DateTime().plusMinutes(5)));
        MyBookingDetailsFragment details = openDetails();
        details.booking.getStart().getParking().getSite().setTimeUnitOfBooking(0);   // left out by the backend

        // Even with timeUnitOfBooking at 0 the picker proposes the end plus 30 minutes.
        details.showExtendBookingPicker();

        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(booking.getEnd().getDate().plusMinutes(30).getMillis(), picker.getDate().getTime());
    }

    @Test
    public void finishingABookingCompletesItAndAsksForARating() {
        Booking booking = started(book(new DateTime().plusMinutes(5)));
        Feedback endReport = new Feedback(); // the end-of-trip report was made
        endReport.setBookingId(booking.getId());
        endReport.setType("END_BOOKING");
        // Stored before the screen opens, so the screen finds the end report for this booking.
        PreferenceHelper.getInstance().setFeedbackForBooking(booking.getId(), endReport);
        MyBookingDetailsFragment details = openDetails();

        details.rootView.findViewById(R.id.booking_buttons_btn_finish).performClick();
        // Idling lets the confirmation dialog appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(details.getActivity()).peekNextStartedActivity() != null);

        Intent rating = shadowOf(details.getActivity()).getNextStartedActivity();
        assertEquals(NPSActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(BookingStatus.COMPLETED, fetch(booking.getId()).getStatus());
        assertEquals("LOCKED", backend.centralLock(ZOE));
    }

    @Test
    public void ratingTheTripSendsTheScoreAndComment() throws Exception {
        Booking booking = started(book(new DateTime().plusMinutes(5)));
        Outcome<Booking> finished = new Outcome<>();
        ApiService.getInstance(app).finishBooking(booking, true, finished);
        Intent intent = new Intent(app, NPSActivity.class).putExtra("booking", LoganSquare.serialize(finished.await().value));
        NPSActivity nps = Robolectric.buildActivity(NPSActivity.class, intent).setup().get();

        nps.binding.ratingBar.setRating(9f); // as a tap on the ninth star reports it
        // The listener is also called by hand with fromUser true, as for a tap.
        nps.binding.ratingBar.getOnRatingBarChangeListener().onRatingChanged(nps.binding.ratingBar, 9f, true);
        // The trailing space is trimmed on the way: the backend receives "Clean car".
        nps.binding.etComment.setText("Clean car ");
        nps.binding.btnSend.performClick();
        await(() -> backend.nps(booking.getId()) != null);

        JsonObject sent = backend.nps(booking.getId());
        assertEquals(9, sent.get("value").getAsInt());
        assertEquals("Clean car", sent.get("comment").getAsString());
        // Sending leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(nps).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** The Zoe among the business search results for the dates. */
    private SearchBookingResult searchResult(DateTime start, DateTime end) {
        // Searches business usage for one passenger with both ends at MONTPARNASSE and returns the
        // result whose vehicle is ZOE; an AssertionError ends the test when none matches.
        SearchBooking search = new SearchBooking();
        search.setStart(new SearchDateLocation(start, MONTPARNASSE));
        search.setEnd(new SearchDateLocation(end, MONTPARNASSE));
        search.setUsageTypes(Collections.singletonList("BUSINESS"));
        search.setPassengers(1);
        Outcome<SearchBookingResponse> found = new Outcome<>();
        ApiService.getInstance(app).searchBookingsFiltered(search, found);
        for (SearchBookingResult result : found.await().value.getResults()) {
            if (ZOE.equals(result.getVehicle().getId())) {
                return result;
            }
        }
        throw new AssertionError("the Zoe is not free");
    }

    /** Books the Zoe found by the search for business, two hours from the given start. */
    private Booking book(DateTime start) {
        // The request copies the result's vehicle, dates, car sharing info and type, so the
        // booking ends two hours after start; the call must succeed.
        SearchBookingResult zoe = searchResult(start, start.plusHours(2));
        BookingCreate create = new BookingCreate();
        create.setVehicle(zoe.getVehicle());
        DateLocation from = new DateLocation();
        from.setDate(zoe.getStart().getDate());
        DateLocation to = new DateLocation();
        to.setDate(zoe.getEnd().getDate());
        create.setStart(from);
        create.setEnd(to);
        create.setCarSharingInfo(zoe.getCarSharingInfo());
        create.setType(zoe.getType());
        Outcome<Booking> created = new Outcome<>();
        ApiService.getInstance(app).createBooking(create, created);
        assertNull(created.await().error);
        // Read after await, which returned once success had set it.
        return created.value;
    }

    /** Opens the vehicle through the backend and makes the started booking the current one. */
    private Booking started(Booking booking) {
        Outcome<LockUnlockVehicle> unlocked = new Outcome<>();
        ApiService.getInstance(app).unlockVehicle(booking.getId(), unlocked);
        assertNull(unlocked.await().error);
        // Fetched again so the current booking carries its state after the unlock.
        Booking running = fetch(booking.getId());
        SessionData.getInstance().setCurrentBooking(running);
        return running;
    }

    /**
     * Reads a booking back from the backend and fails the test on an error.
     */
    private Booking fetch(String bookingId) {
        Outcome<Booking> fetched = new Outcome<>();
        ApiService.getInstance(app).getBooking(bookingId, fetched);
        assertNull(fetched.await().error);
        return fetched.value;
    }

    /** The details screen of SessionData's current booking, refreshed from the backend. */
    private MyBookingDetailsFragment openDetails() {
        MyBookingDetailsActivity activity = Robolectric.buildActivity(MyBookingDetailsActivity.class).setup().get();
        MyBookingDetailsFragment details = (MyBookingDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("BookingFragment");
        // The null check covers a fragment not yet found; the wait ends once the refresh indicator
        // stops.
        await(() -> details != null && !details.swipeRefreshLayout.isRefreshing());
        return details;
    }

    /** The main screen's search map, ready and searched around Montparnasse. */
    private static SearchMapFragment searchMap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchMapFragment search = (SearchMapFragment) main.getSupportFragmentManager().findFragmentByTag("SearchMapFragment");
        // onMapReady is called by hand with a ready map centred on MONTPARNASSE; the wait ends
        // once the company's parkings are loaded and the progress view is gone.
        search.onMapReady(PlayServicesMap.readyMap(MONTPARNASSE)); // what Play services hands over on a phone
        await(() -> SessionData.getInstance().getCompany().getParkings() != null && search.viewProgress.getVisibility() == View.GONE);
        return search;
    }

    /** Taps the address line of the search bar. */
    private static AddressPickerFragment openAddressPicker(SearchMapFragment search) {
        // The address line is the bar's first child; idling runs the click's posted work so the
        // picker can be found by its tag.
        search.addressAndDateBar.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AddressPickerFragment) search.getParentFragmentManager().findFragmentByTag(AddressPickerFragment.TAG);
    }

    /** True when a text view under the root shows the text. */
    private static boolean shows(View root, String text) {
        // Searches depth first for a shown TextView containing the text; containment, so "Zoe"
        // also matches a longer label that includes it.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The message of the alert in front, or null when none shows. */
    private static String alertMessage() {
        // Null unless the latest dialog is an androidx AlertDialog that is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof androidx.appcompat.app.AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until the backend's answer has been handled. */
    private static void await(BooleanSupplier condition) {
        // Polls for up to ten seconds: each round runs the main looper's pending tasks and sleeps
        // 5 ms so background threads can post their answers. An interrupt ends the sleep and sets
        // the flag again; the final assertTrue turns a timeout into a failure.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("no answer from the backend", condition.getAsBoolean());
    }

    /** Collects an ApiResult. */
    private static final class Outcome<T> implements ApiService.ApiResult<T> {
        /**
         * success and error write their field before the volatile done, so a thread that sees done
         * true also sees value or error.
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
            // Returns this so a call can chain, as in found.await().value.
            BookingJobsTest.await(() -> done);
            return this;
        }
    }
}
