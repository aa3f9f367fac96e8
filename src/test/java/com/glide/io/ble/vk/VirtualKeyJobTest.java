/*
 * Drives the virtual key flows of the booking and key screens under Robolectric against a
 * KamereonServer and a VirtualKeyCarStandIn. setUp starts the server on a free local port, writes
 * its URL into the application's metadata, clears the SDK singletons and binds the
 * VirtualKeyService, so each test starts from a new SDK. A test clicks the booking screen's
 * buttons, checks the intent that opens VKActivity, hands the car's advertisement to the service
 * through PendingIntentScans and waits with await until the car and the screen reach the expected
 * state. bookingScreenWithItsRight, keyScreen and title are the steps the tests share.
 */
package com.glide.io.ble.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.glide.io.ble.InProgressBookings.await;
import static com.glide.io.ble.InProgressBookings.backendFor;
import static com.glide.io.ble.InProgressBookings.bluetoothAndLocationOn;
import static com.glide.io.ble.InProgressBookings.inProgressBookingOf;
import static com.glide.io.ble.InProgressBookings.resetStatic;
import static com.glide.io.ble.InProgressBookings.virtualKeyServiceBound;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;
import com.glide.io.R;
import com.glide.io.activities.DamageReportsActivity;
import com.glide.io.activities.MyBookingDetailsActivity;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.ble.PendingIntentScans;
import com.glide.io.fragments.booking.MyBookingDetailsFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
import com.glide.io.network.ApiService;
import com.glide.io.utils.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The booking screen of a Virtual-Key car downloads the right from Kamereon; unlock opens VKActivity, which
 * finds the car (stand-in), builds the channel with the PoP token, unlocks it and authorizes the engine start in the
 * start area; lock locks it.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualKeyJobTest {

    /**
     * Location of the in-progress booking that each test makes with inProgressBookingOf.
     */
    private static final LatLng LA_DEFENSE = new LatLng(48.8918, 2.2380);
    /**
     * Vehicle id shared by the booking, the right added to KamereonServer, the repository lookups
     * and the car.
     */
    private static final String KANGOO = "v-kangoo-1";

    private CarSharingBackend backend;
    private KamereonServer kamereon;
    private VirtualKeyService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = backendFor(app);

        // The VK SDK reaches Kamereon at the manifest's BASE_URL: pointed at the stand-in on a free port.
        int port;
        // Binding port 0 lets the system pick a free port; the try block closes the socket before
        // KamereonServer binds the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        kamereon = new KamereonServer(port);
        kamereon.start();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The manifest may declare no metadata, which leaves the Bundle null; one is created to
        // hold the base URL key.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(VirtualKeyApi.META_BASE_URL, "http://127.0.0.1:" + port);
        // SDK singletons made for another test's application.
        VirtualKeyApi.sInstance = null;
        VirtualKeyServiceConnection.sInstance = null;
        SecureStore.sInstance = null;
        VirtualKeyManager.sInstance = null;
        // The manager is created only after the old instances are cleared and the base URL is
        // written.
        VirtualKeyManager.createInstance(app);
        // WorkManager's static instances are cleared so the WorkManagerInitializer set up below
        // does not meet ones built for an earlier test's application.
        resetStatic(WorkManagerImpl.class, "sDelegatedInstance");
        resetStatic(WorkManagerImpl.class, "sDefaultInstance");
        AndroidKeyStoreProvider.install();
        bluetoothAndLocationOn(app);
        // Robolectric starts neither the manifest's providers nor bound services: both are started here.
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        // Kept for its mRepository, which the tests read, and as the target of
        // PendingIntentScans.deliver.
        service = virtualKeyServiceBound(app);
    }

    @After
    public void tearDown() {
        // Both servers are stopped so their ports are free for the next test.
        kamereon.stop();
        backend.stop();
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
    }

    @Test
    public void theKeyScreenUnlocksTheCarAuthorizesTheEngineStartInTheStartAreaAndLocksIt() {
        Booking booking = inProgressBookingOf(app, KANGOO, LA_DEFENSE);
        MyBookingDetailsFragment bookingScreen = bookingScreenWithItsRight(booking);
        // The right is stored in two places: in PreferenceHelper under the booking and in the
        // service's repository as the active key of KANGOO, both carrying the booking's id.
        assertEquals(booking.getId(), PreferenceHelper.getInstance().getVirtualKeyForBooking(booking.getId()).getId());
        assertEquals(booking.getId(), service.mRepository.getActiveVirtualKey(KANGOO).getRightId());
        VirtualKeyCarStandIn car = new VirtualKeyCarStandIn(kamereon, KANGOO, "0C:1C:57:00:19:01");

        ActivityController<VKActivity> unlock = keyScreen(bookingScreen.lockUnlockContainer.btnUnlock, "unlock");
        // The service sees the car only through the advertisement handed over here.
        assertTrue(PendingIntentScans.deliver(car.advertisement(), service));
        ShadowActivity unlockScreen = shadowOf(unlock.get());
        // Waits for both the unlock at the car and the for-result start of the damage report,
        // since the report is read right after.
        await(() -> !car.locked && unlockScreen.peekNextStartedActivityForResult() != null);
        // The start damage report, brought back done; then the help asks for the phone in the start area.
        Intent report = unlockScreen.getNextStartedActivityForResult().intent;
        assertEquals(DamageReportsActivity.class.getName(), report.getComponent().getClassName());
        unlockScreen.receiveResult(report, Activity.RESULT_OK, new Intent());
        car.setPhoneInStartArea(true);
        // The help view is the first child of the latest dialog's content; clicking it once
        // setPhoneInStartArea(true) holds leads to the engine start being authorized.
        View help = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        help.performClick();
        await(() -> car.engineStartAuthorized && unlock.get().commandSuccess);
        assertEquals(app.getString(R.string.ble_connection_unlocked), title(unlock.get()));
        assertTrue(PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId()));
        // The unlock screen goes through pause, stop and destroy before the lock screen is built.
        unlock.pause().stop().destroy();

        ActivityController<VKActivity> lock = keyScreen(bookingScreen.lockUnlockContainer.btnLock, "lock");
        // The lock button is only clicked once the screen has found the car.
        await(() -> lock.get().getCurrentCarIdentifier() != null);
        lock.pause().resume();   // the phone's screen off and on again: the checks and their button are still shown
        assertEquals(View.VISIBLE, lock.get().layoutCheckAndLock.getVisibility());
        lock.get().btnLockAndFinish.performClick();
        await(() -> car.locked && lock.get().commandSuccess);
        assertEquals(app.getString(R.string.ble_connection_locked), title(lock.get()));
        // Locking also withdraws the engine start authorization granted during the unlock.
        assertFalse(car.engineStartAuthorized);
    }

    @Test
    public void theCarRefusesAFrameWithAWrongMacAndTheKeyScreenShowsTheFailure() {
        Booking booking = inProgressBookingOf(app, KANGOO, LA_DEFENSE);
        MyBookingDetailsFragment bookingScreen = bookingScreenWithItsRight(booking);
        VirtualKeyCarStandIn car = new VirtualKeyCarStandIn(kamereon, KANGOO, "0C:1C:57:00:19:02");
        car.interference = true;   // from the first frame on: the hello that builds the channel

        ActivityController<VKActivity> unlock = keyScreen(bookingScreen.lockUnlockContainer.btnUnlock, "unlock");
        assertTrue(PendingIntentScans.deliver(car.advertisement(), service));
        await(() -> unlock.get().commandFailure);

        assertEquals(app.getString(R.string.ble_connection_failure), title(unlock.get()));
        assertTrue(car.locked);
    }

    @Test
    public void unlockingBeforeTheRightIsDownloadedDownloadsItAndOpensTheKeyScreen() {
        Booking booking = inProgressBookingOf(app, KANGOO, LA_DEFENSE);
        SessionData.getInstance().setCurrentBooking(booking);
        MyBookingDetailsActivity activity = Robolectric.buildActivity(MyBookingDetailsActivity.class).setup().get();
        await(() -> shows(ShadowDialog.getLatestDialog(), "Failed to download virtual key!"));   // Kamereon holds no right yet
        kamereon.addRight(booking.getId(), KANGOO, 0b11);
        MyBookingDetailsFragment bookingScreen = (MyBookingDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("BookingFragment");

        bookingScreen.lockUnlockContainer.btnUnlock.performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VKActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("unlock", next.getStringExtra("pendingBookingAction"));
    }

    /**
     * False when no dialog is showing or it has no message view; the message must match in full.
     */
    private static boolean shows(android.app.Dialog dialog, String message) {
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text != null && message.equals(text.getText().toString());
    }

    /** The booking screen, once it downloaded the right the backend holds for the booking from Kamereon. */
    private MyBookingDetailsFragment bookingScreenWithItsRight(Booking booking) {
        kamereon.addRight(booking.getId(), KANGOO, 0b11);
        SessionData.getInstance().setCurrentBooking(booking);
        MyBookingDetailsActivity activity = Robolectric.buildActivity(MyBookingDetailsActivity.class).setup().get();
        // Waits until the right is stored, marked downloaded and active in the service's
        // repository, since the first test checks both stores right after.
        await(() -> {
            VKRight right = PreferenceHelper.getInstance().getVirtualKeyForBooking(booking.getId());
            return right != null && right.isDownloaded() && service.mRepository.getActiveVirtualKey(KANGOO) != null;
        });
        return (MyBookingDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("BookingFragment");
    }

    /** The key screen the booking screen's button opens for the action. */
    private static ActivityController<VKActivity> keyScreen(View button, String action) {
        // The button's context is the activity that started VKActivity; its intent is checked for
        // target and action, then a VKActivity is built and set up from it, and the controller
        // lets the test pause or destroy it later.
        button.performClick();
        Intent next = shadowOf((Activity) button.getContext()).getNextStartedActivityForResult().intent;
        assertEquals(VKActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(action, next.getStringExtra("pendingBookingAction"));
        return Robolectric.buildActivity(VKActivity.class, next).setup();
    }

    private static String title(VKActivity screen) {
        // Depends on the layout: the title is the fourth child, index 3, of viewBLEConnection.
        return ((TextView) screen.viewBLEConnection.getChildAt(3)).getText().toString();
    }
}
