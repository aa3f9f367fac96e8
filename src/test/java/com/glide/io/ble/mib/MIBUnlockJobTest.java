/*
 * Runs the MIB key download, and the unlock and lock that follow it, under Robolectric against a
 * local InBlue platform server and a MIB server. setUp clears SDK singletons left by other tests
 * and points the app at the platform, and each test starts the MIB server with a client secret
 * before building any screen. In the main test, unlock first starts MIBInitActivity for a result,
 * which finishes once the server's push has been handed to the app. Delivering that result makes
 * the booking screen start MIBActivity, which unlocks a VehicleStandIn while the test keeps
 * advertising it, and lock then goes through a help dialog. The second test shows a refused secret
 * leaving the download screen open on its failure message.
 */
package com.glide.io.ble.mib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.glide.io.ble.InProgressBookings.await;
import static com.glide.io.ble.InProgressBookings.backendFor;
import static com.glide.io.ble.InProgressBookings.bluetoothAndLocationOn;
import static com.glide.io.ble.InProgressBookings.inBlueServiceBound;
import static com.glide.io.ble.InProgressBookings.inProgressBookingOf;
import static com.glide.io.ble.InProgressBookings.pushed;
import static com.glide.io.ble.InProgressBookings.resetStatic;
import static com.glide.io.ble.InProgressBookings.screenLocked;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidkeystore.AndroidKeyStoreProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.glide.io.R;
import com.glide.io.activities.MyBookingDetailsActivity;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.fragments.booking.MyBookingDetailsFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
import com.glide.io.network.ApiService;
import com.glide.io.utils.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;
import com.jallazo.inblue.platform.PlatformServer;
import com.jallazo.inblue.sdk.InBlueJobsTest;
import com.jallazo.inblue.sdk.VehicleStandIn;
import com.jallazo.inblue.sdk.serverManager.pushmanager.PushManager;
import com.jallazo.inblue.utils.sdk.Utils;
import com.obvobex.sdk.MIBEnv;
import com.obvobex.sdk.MIBManager;
import com.obvobex.sdk.MIBTa;
import com.obvobex.secure.sdk.SecureLoader;
import com.obvobex.server.MIBServer;

import fr.pelderio.sop.vk.internal.security.SecureStore;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Unlock on the booking screen of a MIB car downloads its key (MIBInitActivity), then MIBActivity unlocks and locks the car. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.firebase.messaging", shadows = InBlueJobsTest.ShadowFirebaseMessaging.class)
public class MIBUnlockJobTest {

    /**
     * Location given to each test's booking.
     */
    private static final LatLng LA_DEFENSE = new LatLng(48.8918, 2.2380);
    private static final String CIDPU = "A1B2C3D4E5F60718293A4B5C6D7E8F90112233445566778899AABBCCDDEEFF00"; // v-megane-2's bleDeviceId
    /**
     * The same secret goes into the MIB server's key and into the car, so both sides share it.
     */
    private static final byte[] SECRET = Utils.hexStringToByteArray("0F990EDB3DFB4DA61846ACE75EA20F85");
    /** The SDKs' clock moves on by this each round while the servers answer in real time: a few times faster, not more
     *  (MIBTa sets the PIN 3 s after the TA install starts, which must follow the platform's PUK operation). */
    private static final Duration STEP = Duration.ofMillis(50);

    private CarSharingBackend backend;
    private PlatformServer platform;
    /**
     * Stays null until startMib assigns it, which tearDown checks.
     */
    private MIBServer mib;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = backendFor(app);
        SecureStore.sInstance = null;
        AndroidKeyStoreProvider.install();
        // The phone: a screen lock, location granted and on, Bluetooth on.
        screenLocked(app);
        bluetoothAndLocationOn(app);
        // SDK singletons made for another test's application.
        resetStatic(SecureLoader.class, "instance");
        resetStatic(LocalBroadcastManager.class, "mInstance");
        PushManager.instance = null;
        resetStatic(MIBManager.class, "instance");
        resetStatic(MIBEnv.class, "instance");
        resetStatic(MIBGlobalListener.class, "instance");
        MIBTa.resetInstance();

        // The InBlue platform (the app's PROD setting) and the MIB server (MIBEnv's URL), on free ports.
        platform = new PlatformServer();
        platform.seedPuk("000000");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The package's metadata bundle can be null, so one is created before the platform URL is
        // put in it.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        // The URL returned by platform.start() is stored under the PROD key.
        info.applicationInfo.metaData.putString("com.jallazo.inblue.platform.BASE_URL.PROD", platform.start());
        inBlueServiceBound(app);
    }

    /**
     * Has to run before the booking screen is built, because the MIB URL comes from the system
     * property set here; the server gets the app's client id and the given secret.
     */
    private void startMib(String clientSecret) throws Exception {
        mib = new MIBServer(0, app.getString(R.string.mib_client_id), clientSecret, platform);
        System.setProperty(MIBEnv.ENV_URL_PROPERTY, mib.start());
    }

    @After
    public void tearDown() {
        // Ends the MIB service before the servers stop.
        MIBManager.destroyService(null);
        // Null if startMib never assigned it.
        if (mib != null) {
            mib.stop();
        }
        platform.stop();
        backend.stop();
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
        // Both properties are cleared so the next test starts only from its own servers.
        System.clearProperty(MIBEnv.ENV_URL_PROPERTY);
    }

    @Test
    public void unlockDownloadsTheKeyThenUnlocksTheCarAndLockLocksIt() throws Exception {
        startMib(app.getString(R.string.mib_client_secret));
        Booking booking = inProgressBookingOf(app, "v-megane-2", LA_DEFENSE);
        // In seconds; the key added next is valid from an hour ago to a day from now.
        long now = System.currentTimeMillis() / 1000;
        mib.addKey(PreferenceHelper.getInstance().getMemberId(), Utils.hexStringToByteArray(CIDPU), now - 3600, now + 86400,
                (byte) 0xF8, SECRET);   // the member's key for the car, held by the MIB server
        MyBookingDetailsFragment fragment = bookingScreenOf(booking);
        Activity screen = fragment.requireActivity();

        // With no key downloaded yet, unlock starts the download for a result.
        fragment.lockUnlockContainer.btnUnlock.performClick();
        ShadowActivity.IntentForResult download = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MIBInitActivity.class.getName(), download.intent.getComponent().getClassName());
        ActivityController<MIBInitActivity> init = Robolectric.buildActivity(MIBInitActivity.class, download.intent).setup();
        // Firebase hands the platform's deployment push to the app's messaging service.
        Map<String, String>[] push = new Map[1];
        await(() -> push[0] != null || (push[0] = mib.nextPush()) != null, STEP);
        pushed(push[0]);
        // The download ends with RESULT_OK, and the car's CIDPU is then among MIBManager's
        // vehicles.
        await(() -> shadowOf(init.get()).getResultCode() == Activity.RESULT_OK, STEP);
        assertTrue(init.get().isFinishing());
        assertNotNull(MIBManager.getInstance().getAllVehicles().get(CIDPU));
        // The download activity is taken through pause, stop and destroy before the next screen
        // opens.
        init.pause().stop().destroy();

        // The booking screen gets the result and opens MIBActivity, which unlocks the car.
        VehicleStandIn car = new VehicleStandIn(CIDPU, "AA:BB:CC:DD:EE:10", SECRET);
        car.keyFixed = true;
        car.attach();
        // Delivering the result to the booking screen makes it start MIBActivity with the pending
        // action unlock.
        shadowOf(screen).receiveResult(download.intent, Activity.RESULT_OK, null);
        Intent unlock = shadowOf(screen).getNextStartedActivity();
        assertEquals(MIBActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals("unlock", unlock.getStringExtra("pendingBookingAction"));
        ActivityController<MIBActivity> unlocking = Robolectric.buildActivity(MIBActivity.class, unlock).setup();
        // The car advertises on every round, so whenever MIBActivity's scan starts, an
        // advertisement follows within one step.
        await(() -> {
            advertise(car);
            return unlocking.get().commandSuccess;
        }, STEP);
        assertFalse(car.locked);
        assertTrue(PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId()));
        // The unlock activity is finished and destroyed before the lock one starts.
        unlocking.get().finish();
        unlocking.pause().stop().destroy();

        // A while later, Lock: the checks (ignition off, key in its holder) allow it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        fragment.lockUnlockContainer.btnLock.performClick();
        Intent lock = shadowOf(screen).getNextStartedActivity();
        assertEquals("lock", lock.getStringExtra("pendingBookingAction"));
        // The dialog shown before lock, so the wait can tell when a new one appears.
        Dialog earlier = ShadowDialog.getLatestDialog();
        ActivityController<MIBActivity> locking = Robolectric.buildActivity(MIBActivity.class, lock).setup();
        await(() -> {
            advertise(car);
            return ShadowDialog.getLatestDialog() != earlier;   // the help: the key goes back in the glovebox
        }, STEP);
        Dialog help = ShadowDialog.getLatestDialog();
        ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, locking.get().layoutCheckAndLock.getVisibility());
        assertTrue(locking.get().btnLockAndFinish.isEnabled());
        locking.get().btnLockAndFinish.performClick();
        await(() -> {
            advertise(car);
            return locking.get().commandSuccess;
        }, STEP);
        // The lock command reached the car.
        assertTrue(car.locked);
    }

    @Test
    public void aRefusedClientSecretEndsTheKeyDownloadOnItsError() throws Exception {
        // A secret other than the app's, which the server refuses.
        startMib("another-secret");
        Booking booking = inProgressBookingOf(app, "v-megane-2", LA_DEFENSE);
        MyBookingDetailsFragment fragment = bookingScreenOf(booking);
        Activity screen = fragment.requireActivity();

        fragment.lockUnlockContainer.btnUnlock.performClick();
        Intent download = shadowOf(screen).getNextStartedActivity();
        MIBInitActivity init = Robolectric.buildActivity(MIBInitActivity.class, download).setup().get();
        // The progress bar going away marks the end of the download attempt.
        await(() -> init.progressBar.getVisibility() == View.GONE, STEP);

        assertEquals(init.getString(R.string.download_key_failed), init.tvProgress.getText().toString());
        assertEquals(init.getString(R.string.ok), init.btnCancel.getText().toString());
        // The screen stays open, showing the failure with an OK button.
        assertFalse(init.isFinishing());
    }

    /** The booking screen, once it has the booking's Bluetooth token (a MIB one). */
    private static MyBookingDetailsFragment bookingScreenOf(Booking booking) {
        // The screen is built with no intent, after the booking has been made current.
        SessionData.getInstance().setCurrentBooking(booking);
        ActivityController<MyBookingDetailsActivity> screen = Robolectric.buildActivity(MyBookingDetailsActivity.class).setup();
        await(booking::isMIBBooking);
        // The fragment is found by the tag BookingFragment; its activity stays reachable through
        // requireActivity.
        return (MyBookingDetailsFragment) screen.get().getSupportFragmentManager().findFragmentByTag("BookingFragment");
    }

    private static void advertise(VehicleStandIn car) {
        // Any failure from car.advertise is rethrown unchecked, so a call inside an await lambda
        // fails the test with its cause.
        try {
            car.advertise();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
