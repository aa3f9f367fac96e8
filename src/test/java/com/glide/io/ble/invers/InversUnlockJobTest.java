package com.glide.io.ble.invers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;
import com.glide.io.R;
import com.glide.io.activities.MyBookingDetailsActivity;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.fragments.booking.MyBookingDetailsFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.models.booking.BluetoothToken;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingCreate;
import com.glide.io.models.booking.DateLocation;
import com.glide.io.models.booking.Error;
import com.glide.io.models.booking.LockUnlockVehicle;
import com.glide.io.models.booking.SearchBooking;
import com.glide.io.models.booking.SearchBookingResponse;
import com.glide.io.models.booking.SearchBookingResult;
import com.glide.io.models.booking.SearchDateLocation;
import com.glide.io.network.ApiService;
import com.glide.io.utils.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.provider.FirebaseInitProvider;

import fr.pelderio.sop.vk.internal.security.SecureStore;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: the booking screen of an Invers car gets its Bluetooth token; unlock finds the box, hands it the token and the signed commands. */
@RunWith(RobolectricTestRunner.class)
public class InversUnlockJobTest {

    private static final LatLng MONTPARNASSE = new LatLng(48.840, 2.3195);

    private CarSharingBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = CarSharingBackend.start(0);
        System.setProperty(ApiService.BASE_URL_PROPERTY, backend.getBaseUrl());
        resetStatic(ApiService.class, "instance");
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // The booking screen asks the VK SDK's store for its token (made for another test's application).
        SecureStore.sInstance = null;
        AndroidKeyStoreProvider.install();
        // The phone: location granted and on, Bluetooth on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
    }

    @Test
    public void unlockHandsTheBoxTheTokenAndTheSignedCommands() {
        Booking booking = inProgressBookingOf("v-clio-1");
        SessionData.getInstance().setCurrentBooking(booking);

        MyBookingDetailsActivity screen = Robolectric.buildActivity(MyBookingDetailsActivity.class).setup().get();
        await(() -> booking.isInversBooking());
        BluetoothToken token = PreferenceHelper.getInstance().getBluetoothTokenForBooking(booking.getId());
        assertEquals("INV-00102", token.getDeviceId());
        InversBoxStandIn box = new InversBoxStandIn(token.getDeviceId(),
                BleTools.decodeBase64(token.getToken()), BleTools.decodeBase64(token.getSessionKey()));

        MyBookingDetailsFragment fragment =
                (MyBookingDetailsFragment) screen.getSupportFragmentManager().findFragmentByTag("BookingFragment");
        fragment.lockUnlockContainer.btnUnlock.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BleUnlockActivity.class.getName(), next.getComponent().getClassName());
        BleUnlockActivity unlock = Robolectric.buildActivity(BleUnlockActivity.class, next).setup().get();
        box.advertise();
        await(() -> shadowOf(unlock).getResultCode() == Activity.RESULT_OK);

        assertTrue(box.doorsOpen);
        assertTrue(box.immobilizerUnlocked);
        assertEquals(unlock.getString(R.string.ble_connection_unlocked), ((TextView) unlock.viewBLEConnection.getChildAt(3)).getText().toString());
        assertTrue(PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId()));
        assertFalse(unlock.booking.getBluetoothInfoStart().lockedDoors);
        assertFalse(unlock.booking.getBluetoothInfoStart().lockedImmobilizer);
    }

    // ------------------------------------------------------------------ helpers

    /** Alice finds the vehicle at Montparnasse, books it from now and opens it: the booking is in progress. */
    private Booking inProgressBookingOf(String vehicleId) {
        Outcome<Member> login = new Outcome<>();
        ApiService.getInstance(app).authenticate("alice@glide.example", "Secret123!", "YOUR_APP_ID", login);
        await(() -> login.done);
        DateTime from = new DateTime().plusMinutes(1);
        SearchBooking search = new SearchBooking();
        search.setStart(new SearchDateLocation(from, MONTPARNASSE));
        search.setEnd(new SearchDateLocation(from.plusHours(3), MONTPARNASSE));
        search.setUsageTypes(Collections.singletonList("BUSINESS"));
        search.setPassengers(1);
        Outcome<SearchBookingResponse> found = new Outcome<>();
        ApiService.getInstance(app).searchBookingsFiltered(search, found);
        await(() -> found.done);
        SearchBookingResult car = found.value.getResults().stream()
                .filter(result -> vehicleId.equals(result.getVehicle().getId())).findFirst().get();
        // What CreateBookingFragment sends for a chosen search result.
        BookingCreate create = new BookingCreate();
        create.setVehicle(car.getVehicle());
        DateLocation start = new DateLocation();
        start.setDate(car.getStart().getDate());
        start.setParking(car.getStart().getParking());
        DateLocation end = new DateLocation();
        end.setDate(car.getEnd().getDate());
        end.setParking(car.getEnd().getParking());
        create.setStart(start);
        create.setEnd(end);
        create.setCarSharingInfo(car.getCarSharingInfo());
        create.setReservedSeats(1);
        create.setType(car.getType());
        Outcome<Booking> created = new Outcome<>();
        ApiService.getInstance(app).createBooking(create, created);
        await(() -> created.done);
        Outcome<LockUnlockVehicle> unlocked = new Outcome<>();
        ApiService.getInstance(app).unlockVehicle(created.value.getId(), unlocked);
        await(() -> unlocked.done);
        Outcome<Booking> started = new Outcome<>();
        ApiService.getInstance(app).getBooking(created.value.getId(), started);
        await(() -> started.done);
        assertTrue(started.value.isInProgress());
        return started.value;
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (backend answers, the box's radio). */
    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("no answer", condition.getAsBoolean());
    }

    private static final class Outcome<T> implements ApiService.ApiResult<T> {
        volatile boolean done;
        T value;

        @Override
        public void success(T result) {
            value = result;
            done = true;
        }

        @Override
        public void error(Error error) {
            throw new AssertionError(error.getStatus() + " " + error.getMessage());
        }
    }
}
