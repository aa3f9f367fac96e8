package com.glide.io.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.glide.io.R;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.models.account.Member;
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
import com.glide.io.utils.notifications.MyFirebaseMessagingService;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.jallazo.inblue.sdk.service.InBlueService;
import com.jallazo.inblue.sdk.support.PreferencesStore;
import com.obvobex.sdk.MIBEnv;

import fr.pelderio.sop.vk.internal.VirtualKeyService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;

/** What the Bluetooth key job tests share: an in-progress booking of one vehicle, made through ApiService. */
public final class InProgressBookings {

    /**
     * Only static helpers; never instantiated.
     */
    private InProgressBookings() {
    }

    /** Alice finds the vehicle at the place, books it from now and opens it: the booking is in progress. */
    public static Booking inProgressBookingOf(Context app, String vehicleId, LatLng place) {
        // Each call's answer is awaited before the next call uses it. An error answer throws in
        // Outcome.error, so done stays false.
        Outcome<Member> login = new Outcome<>();
        ApiService.getInstance(app).authenticate("alice@glide.example", "Secret123!", "YOUR_APP_ID", login);
        await(() -> login.done);
        // The search starts a minute ahead and lasts three hours. Now 10:00 gives 10:01 to 13:01.
        DateTime from = new DateTime().plusMinutes(1);
        SearchBooking search = new SearchBooking();
        search.setStart(new SearchDateLocation(from, place));
        search.setEnd(new SearchDateLocation(from.plusHours(3), place));
        search.setUsageTypes(Collections.singletonList("BUSINESS"));
        search.setPassengers(1);
        Outcome<SearchBookingResponse> found = new Outcome<>();
        ApiService.getInstance(app).searchBookingsFiltered(search, found);
        await(() -> found.done);
        // findFirst().get() throws NoSuchElementException when no result is this vehicle, so a
        // vehicle missing at the place fails here.
        SearchBookingResult car = found.value.getResults().stream()
                .filter(result -> vehicleId.equals(result.getVehicle().getId())).findFirst().get();
        // What CreateBookingFragment sends for a chosen search result.
        BookingCreate create = new BookingCreate();
        create.setVehicle(car.getVehicle());
        // Only the date and the parking are copied from each end of the result.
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
        // The created value holds the state before the unlock, so the booking is fetched again and
        // checked to be in progress.
        ApiService.getInstance(app).unlockVehicle(created.value.getId(), unlocked);
        await(() -> unlocked.done);
        Outcome<Booking> started = new Outcome<>();
        ApiService.getInstance(app).getBooking(created.value.getId(), started);
        await(() -> started.done);
        assertTrue(started.value.isInProgress());
        return started.value;
    }

    /** The backend stand-in on a free port, ApiService pointed at it, and Firebase started for this test's application. */
    public static CarSharingBackend backendFor(Application app) throws Exception {
        // Port 0 takes any free port; getBaseUrl gives the URL with the port chosen.
        CarSharingBackend backend = CarSharingBackend.start(0);
        System.setProperty(ApiService.BASE_URL_PROPERTY, backend.getBaseUrl());
        // ApiService keeps its instance in a static field. Clearing it means the next getInstance
        // cannot hand back one made before this base URL was set.
        resetStatic(ApiService.class, "instance");
        // Registered and created by hand under the provider's authority, package name plus
        // ".firebaseinitprovider".
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        return backend;
    }

    /** The phone: location granted and on, Bluetooth on. */
    public static void bluetoothAndLocationOn(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The phone has a screen lock and an Android id, which the MIB SDK asks for. */
    public static void screenLocked(Application app) {
        // A fixed id, so it is the same in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
    }

    /** Firebase hands a push's data to the app's messaging service. */
    public static void pushed(Map<String, String> push) {
        Bundle data = new Bundle();
        push.forEach(data::putString);
        // A new service instance per push, with onMessageReceived called directly on the calling
        // thread.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** Robolectric creates no bound service: the Virtual Key SDK's, created and bound as Android does. */
    public static VirtualKeyService virtualKeyServiceBound(Application app) {
        // The binder handed to the shadow comes from this very instance, so the app's bind reaches
        // the returned service.
        VirtualKeyService service = Robolectric.buildService(VirtualKeyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(VirtualKeyService.getIntent(app),
                new ComponentName(app, VirtualKeyService.class), service.onBind(null));
        return service;
    }

    /** Android binds the InBlue service for InBlueLib, with the extras InBlueLibBase.bindService gives it. */
    public static void inBlueServiceBound(Application app) {
        PreferencesStore.init(app);
        // The same intent, extras included, is given to onBind, so the service sees what the app's
        // bind would give it.
        Intent bind = new Intent(app, InBlueService.class).putExtra("ServiceProviderCode", app.getString(R.string.mib_sp_code))
                .putExtra("JallazoPlatformId", MIBEnv.MIBEnvironment.PRODUCTION.inBlueEnvironment.toString());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, InBlueService.class),
                Robolectric.buildService(InBlueService.class, bind).create().get().onBind(bind));
    }

    /**
     * Sets a static field to null, private ones included. getDeclaredField finds no inherited
     * field, and a missing name throws NoSuchFieldException.
     */
    public static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (backend and server answers, the vehicle's radio, workers). */
    public static void await(BooleanSupplier condition) {
        // A zero step runs only what is already due; the looper's clock does not move.
        await(condition, Duration.ZERO);
    }

    /** As await, the main looper's clock moving on by step each round (for the SDKs' delayed actions and polls). */
    public static void await(BooleanSupplier condition, Duration step) {
        // The deadline is 30 s of wall-clock time, not looper time, because the servers answer on
        // their own threads. With a 50 ms step and the 10 ms sleep, looper time runs at most five
        // times as fast as real time.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                // Gives other threads' answers time to arrive between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is kept; the loop goes on until the condition holds or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more, so a condition met in the last round still passes.
        assertTrue("no answer", condition.getAsBoolean());
    }

    /**
     * done is volatile because await polls it. value is written before done, so once done reads
     * true, value is visible too.
     */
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
            // Throws on the thread that delivers the error.
            throw new AssertionError(error.getStatus() + " " + error.getMessage());
        }
    }
}
