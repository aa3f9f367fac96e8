package com.glide.io.ble.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;
import com.glide.io.activities.MyBookingDetailsActivity;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.fragments.booking.MyBookingDetailsFragment;
import com.glide.io.models.SessionData;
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
import com.glide.io.utils.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.provider.FirebaseInitProvider;
import com.kamereon.KamereonServer;

import fr.pelderio.sop.vk.VirtualKeyManager;
import fr.pelderio.sop.vk.internal.VirtualKeyService;
import fr.pelderio.sop.vk.internal.VirtualKeyServiceConnection;
import fr.pelderio.sop.vk.internal.kamereon.api.VirtualKeyApi;
import fr.pelderio.sop.vk.internal.security.SecureStore;

import java.lang.reflect.Field;
import java.net.ServerSocket;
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

/** Job 19: the booking screen of a Virtual-Key car downloads the right from Kamereon, then unlock opens VKActivity. */
@RunWith(RobolectricTestRunner.class)
public class VirtualKeyJobTest {

    private static final LatLng LA_DEFENSE = new LatLng(48.8918, 2.2380);

    private CarSharingBackend backend;
    private KamereonServer kamereon;
    private VirtualKeyService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = CarSharingBackend.start(0);
        System.setProperty(ApiService.BASE_URL_PROPERTY, backend.getBaseUrl());
        resetStatic(ApiService.class, "instance");
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");

        // The VK SDK reaches Kamereon at the manifest's BASE_URL: pointed at the stand-in on a free port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        kamereon = new KamereonServer(port);
        kamereon.start();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(VirtualKeyApi.META_BASE_URL, "http://127.0.0.1:" + port);
        // SDK singletons made for another test's application.
        VirtualKeyApi.sInstance = null;
        VirtualKeyServiceConnection.sInstance = null;
        SecureStore.sInstance = null;
        VirtualKeyManager.sInstance = null;
        VirtualKeyManager.createInstance(app);
        resetStatic(WorkManagerImpl.class, "sDelegatedInstance");
        resetStatic(WorkManagerImpl.class, "sDefaultInstance");
        AndroidKeyStoreProvider.install();
        // Robolectric starts neither the manifest's providers nor bound services: both are started here.
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        service = Robolectric.buildService(VirtualKeyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VirtualKeyService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        kamereon.stop();
        backend.stop();
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
    }

    @Test
    public void theBookingScreenDownloadsTheRightAndUnlockOpensTheVirtualKeyScreen() {
        Booking booking = inProgressBookingOfTheVirtualKeyVan();
        kamereon.addRight(booking.getId(), "v-kangoo-1", 0b11);   // the right the backend holds for the booking
        SessionData.getInstance().setCurrentBooking(booking);

        MyBookingDetailsActivity activity = Robolectric.buildActivity(MyBookingDetailsActivity.class).setup().get();
        await(() -> {
            VKRight right = PreferenceHelper.getInstance().getVirtualKeyForBooking(booking.getId());
            return right != null && right.isDownloaded() && service.mRepository.getActiveVirtualKey("v-kangoo-1") != null;
        });

        assertEquals(booking.getId(), PreferenceHelper.getInstance().getVirtualKeyForBooking(booking.getId()).getId());
        assertEquals(booking.getId(), service.mRepository.getActiveVirtualKey("v-kangoo-1").getRightId());
        MyBookingDetailsFragment fragment =
                (MyBookingDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("BookingFragment");
        fragment.lockUnlockContainer.btnUnlock.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VKActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("unlock", next.getStringExtra("pendingBookingAction"));
    }

    // ------------------------------------------------------------------ helpers

    /** Alice finds the Kangoo at La Defense, books it from now and opens it: the booking is in progress. */
    private Booking inProgressBookingOfTheVirtualKeyVan() {
        Outcome<Member> login = new Outcome<>();
        ApiService.getInstance(app).authenticate("alice@glide.example", "Secret123!", "YOUR_APP_ID", login);
        await(() -> login.done);
        DateTime from = new DateTime().plusMinutes(1);
        SearchBooking search = new SearchBooking();
        search.setStart(new SearchDateLocation(from, LA_DEFENSE));
        search.setEnd(new SearchDateLocation(from.plusHours(3), LA_DEFENSE));
        search.setUsageTypes(Collections.singletonList("BUSINESS"));
        search.setPassengers(1);
        Outcome<SearchBookingResponse> found = new Outcome<>();
        ApiService.getInstance(app).searchBookingsFiltered(search, found);
        await(() -> found.done);
        SearchBookingResult van = found.value.getResults().stream()
                .filter(result -> "v-kangoo-1".equals(result.getVehicle().getId())).findFirst().get();
        // What CreateBookingFragment sends for a chosen search result.
        BookingCreate create = new BookingCreate();
        create.setVehicle(van.getVehicle());
        DateLocation start = new DateLocation();
        start.setDate(van.getStart().getDate());
        start.setParking(van.getStart().getParking());
        DateLocation end = new DateLocation();
        end.setDate(van.getEnd().getDate());
        end.setParking(van.getEnd().getParking());
        create.setStart(start);
        create.setEnd(end);
        create.setCarSharingInfo(van.getCarSharingInfo());
        create.setReservedSeats(1);
        create.setType(van.getType());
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

    /** Runs the main looper until the condition holds (backend and Kamereon answers, WorkManager's worker). */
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
