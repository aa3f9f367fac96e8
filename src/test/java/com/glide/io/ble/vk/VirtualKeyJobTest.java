package com.glide.io.ble.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.glide.io.ble.InProgressBookings.await;
import static com.glide.io.ble.InProgressBookings.inProgressBookingOf;
import static com.glide.io.ble.InProgressBookings.resetStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidkeystore.AndroidKeyStoreProvider;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;
import com.glide.io.activities.MyBookingDetailsActivity;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.fragments.booking.MyBookingDetailsFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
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

import java.net.ServerSocket;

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
        Booking booking = inProgressBookingOf(app, "v-kangoo-1", LA_DEFENSE);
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
}
