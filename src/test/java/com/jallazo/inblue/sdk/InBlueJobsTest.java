/*
 * Drives InBlueLib through its jobs under Robolectric. Each test starts a local PlatformServer
 * seeded with a PUK and two keys. Tests that need the library bind InBlueService, initialise it
 * and deliver a deployment push until the state reaches PIN_CODE_NOT_SET, and most then set the
 * PIN to reach READY with both keys listed. Bluetooth tests add a VehicleStandIn whose
 * advertisements and GATT answers reach the library through Robolectric's shadows. Work posted to
 * the main looper runs only while waitFor idles it, so tests poll through waitFor, and listener
 * callbacks feed the shared initialized flag and errors list.
 */
package com.jallazo.inblue.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.jallazo.inblue.platform.PlatformServer;
import com.jallazo.inblue.sdk.lib.InBlueLibEnvironment;
import com.jallazo.inblue.sdk.serverManager.pushmanager.PlatformFireBaseCloudMessagingListenerService;
import com.jallazo.inblue.sdk.serverManager.pushmanager.PushManager;
import com.jallazo.inblue.sdk.service.InBlueService;
import com.jallazo.inblue.sdk.support.PreferencesStore;
import com.jallazo.inblue.sdk.virtualkeymanager.SyncData;
import com.jallazo.inblue.utils.sdk.Utils;
import com.obvobex.secure.sdk.SecureLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The SDK's jobs as an application runs them: InBlueLib against the platform and secure-element stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.firebase.messaging", shadows = InBlueJobsTest.ShadowFirebaseMessaging.class)
public class InBlueJobsTest {

    /**
     * Service provider code passed both as the service intent's extra and to init, so the bound
     * service and the library agree.
     */
    static final String SP_CODE = "VAL001FR";
    /**
     * Seeded as the platform's PUK; setPinCode must present it to set the new PIN.
     */
    static final String PUK = "123456";
    /**
     * Key identifiers are 64 hex digits, 32 bytes once converted; A is seeded first and so is
     * expected first in the vehicle list.
     */
    static final String CIDPU_A = "00112233445566778899AABBCCDDEEFF0123456789ABCDEF0123456789ABCDEF";
    static final String CIDPU_B = "FFEEDDCCBBAA99887766554433221100FEDCBA9876543210FEDCBA9876543210";
    /**
     * Sixteen bytes, an AES-128 key: seeded as key B's secret on the platform and given to the
     * VehicleStandIn for B, which checks the phone's frames with it.
     */
    static final byte[] SECRET_B = Utils.hexStringToByteArray("8FB1BB66BF356FD54C3DD73DC7109EEB");

    /** Firebase's push service is not reachable here: the phone's push token is a fixed one, its topics taken as asked. */
    @Implements(FirebaseMessaging.class)
    public static class ShadowFirebaseMessaging {
        /**
         * Builds a FirebaseMessaging with Unsafe.allocateInstance, so its constructor never runs.
         * It then stores a new shadow in the Robolectric field that ties an instrumented instance
         * to its shadow, so the instance methods below answer for it.
         */
        @Implementation
        protected static FirebaseMessaging getInstance() throws Exception {
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object u = unsafe.get(null);
            Object messaging = u.getClass().getMethod("allocateInstance", Class.class).invoke(u, FirebaseMessaging.class);
            Field shadow = FirebaseMessaging.class.getDeclaredField("__robo_data__");
            shadow.setAccessible(true);
            shadow.set(messaging, new ShadowFirebaseMessaging());
            return (FirebaseMessaging) messaging;
        }

        @Implementation
        protected Task<String> getToken() {
            // Already completed task, so callers waiting on the token get this fixed string at
            // once.
            return Tasks.forResult("fcm-token");
        }

        @Implementation
        protected Task<Void> subscribeToTopic(String topic) { // the app's member topic, once signed in
            // Completed with no result, so subscribing reports success at once.
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> unsubscribeFromTopic(String topic) {
            return Tasks.forResult(null);
        }
    }

    /**
     * Written from the listener's onError, possibly off the test thread, and read while polling; a
     * copy-on-write list can be searched by contains while another thread adds to it.
     */
    final List<InBlueLib.Error> errors = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a write in onInitSuccess is seen by the polling loop in waitFor.
     */
    volatile boolean initialized;
    Application app;
    PlatformServer platform;
    InBlueLib lib;

    @Before
    public void setUp() throws Exception {
        // The stand-ins and the SDK's singletons start afresh for each test.
        resetStatic(SecureLoader.class, "instance");
        // Cleared reflectively because the field is not accessible; PushManager's field is, so it
        // is set directly.
        resetStatic(LocalBroadcastManager.class, "mInstance");
        PushManager.instance = null;

        app = RuntimeEnvironment.getApplication();
        platform = new PlatformServer();
        platform.seedPuk(PUK);
        // Seconds since the epoch. Each key is valid from an hour ago to a day ahead; for example,
        // now 1,000,000 gives 996,400 to 1,086,400.
        long now = System.currentTimeMillis() / 1000;
        platform.seedKey(Utils.hexStringToByteArray(CIDPU_A), now - 3600, now + 86400, (byte) 0xF8, new byte[16]);
        platform.seedKey(Utils.hexStringToByteArray(CIDPU_B), now - 3600, now + 86400, (byte) 0xF8, SECRET_B);
        // Robolectric's own package record, changed in place so the app's meta-data read later
        // sees the entry.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The Bundle may be missing, and putString on null would throw.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        // start() gives the platform's base URL, stored under the name for DEVELOPMENT, the
        // environment every test passes to init.
        info.applicationInfo.metaData.putString("com.jallazo.inblue.platform.BASE_URL.DEVELOPMENT", platform.start());
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /**
     * Sets a static field to null, even a private one; throws NoSuchFieldException if the name is
     * absent.
     */
    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Polls the condition, idling the main looper between tries so posted work (library callbacks,
     * the vehicle's answers) runs. It sleeps 10 ms each round to let background threads progress,
     * and after 60 seconds without success it fails, naming what it waited for.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            // Without this, nothing posted to the main looper would run and most conditions would
            // never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Binds the SDK's service the way Android would for InBlueLib, and delivers the platform's deployment push. */
    void initToPinCodeNotSet() throws Exception {
        // Preferences are initialised before the service and the library are created.
        PreferencesStore.init(app);
        Intent intent = new Intent(app, InBlueService.class)
                .putExtra("ServiceProviderCode", SP_CODE)
                .putExtra("JallazoPlatformId", InBlueLibEnvironment.DEVELOPMENT.toString());
        // Creates the service with the same extras the library's binding carries and takes its
        // binder directly.
        IBinder binder = Robolectric.buildService(InBlueService.class, intent).create().get().onBind(intent);
        // Any bindService for this component then receives that binder, which lets InBlueLib reach
        // the service without a system binding.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InBlueService.class), binder);

        // Only init success and errors are recorded; the other callbacks do nothing.
        lib = new InBlueLib(new InBlueLibListener() {
            @Override public void onPinCodeRequested(Vehicle vehicle) { }
            @Override public void onInitSuccess() { initialized = true; }
            @Override public void onUpdate(List<? extends Vehicle> vehicles) { }
            @Override public void onStateHasChanged(InBlueLib.State state) { }
            @Override public void onKeyLoading(InBlueLib.KeyStatus keyStatus) { }
            @Override public void onError(InBlueLib.Error error) { errors.add(error); }
        });
        lib.init(app, SP_CODE, InBlueLibEnvironment.DEVELOPMENT);
        waitFor("init", () -> initialized);
        // Before any deployment push, init ends in TA_NOT_DEPLOYED.
        assertEquals(InBlueLib.State.TA_NOT_DEPLOYED, lib.getCurrentState());

        // The push carries the platform's token; the listener service is created directly and
        // handed the message as Firebase would.
        Bundle push = new Bundle();
        push.putString("action_type", "ta_deployment_request");
        push.putString("platform_token", platform.getPlatformToken());
        Robolectric.buildService(PlatformFireBaseCloudMessagingListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));
        waitFor("PIN_CODE_NOT_SET", () -> lib.getCurrentState() == InBlueLib.State.PIN_CODE_NOT_SET);
    }

    /**
     * Sets the PIN with the PUK and waits until the library is READY and lists both seeded keys.
     */
    void initToReady() throws Exception {
        initToPinCodeNotSet();
        lib.setPinCode(PUK, "246810");
        waitFor("READY", () -> lib.getCurrentState() == InBlueLib.State.READY);
        // Listing can trail the READY state, hence a separate wait.
        waitFor("keys listed", () -> lib.getVehicleViewList().size() == 2);
    }

    @Test
    public void initDeploysTheTrustedApplicationAndListsTheSeededKeysOnceThePinIsSet() throws Exception {
        initToPinCodeNotSet();

        lib.setPinCode(PUK, "246810");
        waitFor("READY", () -> lib.getCurrentState() == InBlueLib.State.READY);

        // Order follows seeding: A then B.
        waitFor("keys listed", () -> lib.getVehicleViewList().size() == 2);
        List<String> cidpus = new ArrayList<>();
        for (Vehicle vehicle : lib.getVehicleViewList()) cidpus.add(vehicle.getCidpu());
        assertEquals(List.of(CIDPU_A, CIDPU_B), cidpus);
        assertTrue(lib.getVehicleViewList().get(0).getVirtualKey().isAuthorizedToUnlockTrunk());
    }

    @Test
    public void aScanFindsTheVehicleInRangeWithItsLockState() throws Exception {
        initToReady();
        // Scanning needs the adapter enabled in the shadow.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Not attached: a scan only needs advertisements, no GATT connection.
        VehicleStandIn car = new VehicleStandIn(CIDPU_B, "AA:BB:CC:DD:EE:01", SECRET_B);

        lib.startScan();
        assertTrue(lib.isScanning());
        // advertise hands the result straight to active scans, so startScan must come first.
        car.advertise();
        waitFor("vehicle B in range", () -> vehicle(CIDPU_B).getCommunicationStatus() == Vehicle.CommunicationStatus.IN_RANGE);
        // The car starts locked, and the lock flag travels encrypted in the advertisement.
        assertEquals(Vehicle.LockStatus.LOCKED, vehicle(CIDPU_B).getLockStatus());
        // A never advertises, so it must not show in range.
        assertNotEquals(Vehicle.CommunicationStatus.IN_RANGE, vehicle(CIDPU_A).getCommunicationStatus());

        // The shown state follows the latest advertisement, so the change shows only after
        // advertising again.
        car.locked = false;
        car.advertise();
        waitFor("vehicle B unlocked", () -> vehicle(CIDPU_B).getLockStatus() == Vehicle.LockStatus.UNLOCKED);
    }

    @Test
    public void lockAndUnlockReachTheVehicleAndChangeItsLockState() throws Exception {
        initToReady();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        VehicleStandIn car = new VehicleStandIn(CIDPU_B, "AA:BB:CC:DD:EE:02", SECRET_B);
        // Starts unlocked so that lock makes a visible change.
        car.locked = false;
        // attach must precede the connection the library opens to send commands.
        car.attach();
        lib.startScan();
        car.advertise();
        waitFor("vehicle B in range", () -> vehicle(CIDPU_B).getCommunicationStatus() == Vehicle.CommunicationStatus.IN_RANGE);

        // The car sets locked once it accepts a response for action code 1; the phone's view
        // changes only after the next advertisement.
        lib.lock(vehicle(CIDPU_B));
        waitFor("the car locked", () -> car.locked);
        car.advertise();
        waitFor("vehicle B shown locked", () -> vehicle(CIDPU_B).getLockStatus() == Vehicle.LockStatus.LOCKED);

        lib.unlock(vehicle(CIDPU_B));
        waitFor("the car unlocked", () -> !car.locked);
        car.advertise();
        waitFor("vehicle B shown unlocked", () -> vehicle(CIDPU_B).getLockStatus() == Vehicle.LockStatus.UNLOCKED);
    }

    @Test
    public void theTrunkAndWindowCommandsReachTheVehicleAsThemselves() throws Exception {
        initToReady();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        VehicleStandIn car = new VehicleStandIn(CIDPU_B, "AA:BB:CC:DD:EE:03", SECRET_B);
        car.attach();
        lib.startScan();
        car.advertise();
        waitFor("vehicle B in range", () -> vehicle(CIDPU_B).getCommunicationStatus() == Vehicle.CommunicationStatus.IN_RANGE);

        lib.openCloseTrunk(vehicle(CIDPU_B));
        // The vehicle records the matched action code: 0x0D for the trunk, 0x05 for the windows.
        waitFor("the trunk command", () -> car.lastAction == 0x0D);
        car.advertise();
        lib.powerWindowDown(vehicle(CIDPU_B));
        waitFor("the windows command", () -> car.lastAction == 0x05);
        // Neither code is 1 or 2, so the car stays locked as it started.
        assertTrue(car.locked);
    }

    /**
     * Linear search of the current list; fails the test rather than returning null.
     */
    Vehicle vehicle(String cidpu) {
        for (Vehicle vehicle : lib.getVehicleViewList()) {
            if (vehicle.getCidpu().equals(cidpu)) return vehicle;
        }
        throw new AssertionError("no vehicle " + cidpu);
    }

    @Test
    public void theKeyInformationSavedInParisIsReadBack() {
        // The default zone is restored in finally so other tests keep their own.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            PreferencesStore.init(app);
            // The constructor is relied on to store the record; load then finds it by CIDPU.
            new SyncData(CIDPU_B, "00FF", new Date(), true);
            assertEquals("00FF", SyncData.load(CIDPU_B).value);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aWrongPinCountsTheTriesDownAndTheRightOneRestoresThem() throws Exception {
        initToReady();
        Vehicle vehicle = lib.getVehicleViewList().get(0);
        // The count before any wrong try; the checks are relative to it rather than to a fixed
        // number.
        int tries = lib.getPinCodeRemainingNumber();

        lib.presentPinCode(vehicle, "000000");
        // Each wrong PIN lowers the count by one and reports WRONG_PIN_CODE.
        waitFor("one try less", () -> lib.getPinCodeRemainingNumber() == tries - 1);
        waitFor("WRONG_PIN_CODE", () -> errors.contains(InBlueLib.Error.WRONG_PIN_CODE));
        lib.presentPinCode(vehicle, "000000");
        waitFor("two tries less", () -> lib.getPinCodeRemainingNumber() == tries - 2);

        // The right PIN brings the count back to where it started.
        lib.presentPinCode(vehicle, "246810");
        waitFor("tries restored", () -> lib.getPinCodeRemainingNumber() == tries);
    }
}
