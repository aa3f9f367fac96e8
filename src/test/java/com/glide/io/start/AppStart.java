package com.glide.io.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import com.algolia.places.PlacesServer;
import com.glide.io.backend.AssetServer;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.backend.LogIngestion;
import com.glide.io.R;
import com.glide.io.ble.InProgressBookings;
import com.glide.io.ble.PendingIntentScans;
import com.glide.io.ble.invers.InversBoxStandIn;
import com.glide.io.ble.vk.VirtualKeyCarStandIn;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.BluetoothToken;
import com.glide.io.models.booking.Booking;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.fragments.BaseGooglePlacesFragment;
import com.glide.io.network.AWSService;
import com.jallazo.inblue.platform.PlatformServer;
import com.jallazo.inblue.sdk.InBlueJobsTest;
import com.jallazo.inblue.sdk.VehicleStandIn;
import com.jallazo.inblue.utils.sdk.Utils;
import com.kamereon.KamereonServer;
import com.obvobex.server.MIBServer;
import fr.pelderio.sop.vk.internal.VirtualKeyService;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start command: runs the launcher activity on Robolectric, the app's host here, follows it from screen
 * to screen and writes a PNG of each under target/screens. With --window it shows the app in a window that turns
 * mouse clicks and typed keys into touch and key events for the screen in front. The backend and log ingestion
 * stand-ins (stubs/com/glide/io/backend) start first, with the seed file's members; the key servers (Kamereon, MIB and
 * its InBlue platform) on the ports of the app's settings.
 */
public final class AppStart {
    /**
     * Keys under which main and the sandboxed Run hand each other callbacks. System properties are
     * shared by both class loaders. The values are lambdas, so they are put as objects rather than
     * set as strings.
     */
    private static final String CENTRAL_LOCK = "glide.backend.centralLock";
    private static final String KEY_ISSUED = "glide.backend.keyIssued";

    public static void main(String[] args) throws Exception {
        // The backend and the log ingestion server stand-ins, on free ports that the app's settings point at.
        CarSharingBackend backend = CarSharingBackend.start(0);
        LogIngestion logs = LogIngestion.start(0);
        System.setProperty("glide.api.baseUrl", backend.getBaseUrl());
        System.setProperty("glide.logdna.url", logs.getBaseUrl());
        // The cars' boxes report their central lock to the backend (the sandbox's Run has its own backend class).
        System.getProperties().put(CENTRAL_LOCK, (BiConsumer<String, String>) backend::setCentralLock);
        // The keys of its Bluetooth tokens go to the key servers, which the sandbox's Run starts.
        backend.keyIssued = keys -> ((Consumer<Map<String, String>>) System.getProperties().get(KEY_ISSUED)).accept(keys);
        System.out.println("backend stand-in: " + backend.getBaseUrl() + ", log ingestion stand-in: " + logs.getBaseUrl());
        // The asset server (announcements) and Algolia Places stand-ins; the phone trusts the latter's certificate.
        System.setProperty(AWSService.BASE_URL_PROPERTY, AssetServer.start(0).getBaseUrl());
        PlacesServer places = PlacesServer.start(0);
        System.setProperty(BaseGooglePlacesFragment.PLACES_HOSTS_PROPERTY, places.getHost());
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(places.tls().getSocketFactory());
        places.tls().createSSLEngine(); // sets the JDK's TLS up before Robolectric puts Conscrypt's provider first
        // Robolectric loads the Run class anew in its sandbox, so the flag goes through a system property.
        System.setProperty("glide.window", String.valueOf(Arrays.asList(args).contains("--window")));
        if (Boolean.getBoolean("glide.window")) {
            java.awt.Toolkit.getDefaultToolkit(); // before Robolectric makes AWT headless
        }
        // runClasses prints nothing itself, so each failure's stack trace is printed here; the
        // exit status is 1 when any failed.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers give a 360x640dp screen at hdpi (1.5x), so the decor view and each PNG are
     * 540x960 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-hdpi", instrumentedPackages = "com.google.firebase.messaging",
            shadows = InBlueJobsTest.ShadowFirebaseMessaging.class) // the phone's push token
    public static class Run {
        /**
         * The Swing thread adds and the test thread takes. An int[] is a touch {action, x, y}; a
         * Character is a typed key.
         */
        private final BlockingQueue<Object> input = new LinkedBlockingQueue<>();
        /** The activities started, the front one last, as the host keeps them; those started for a result. */
        private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        /**
         * Only these activities get their result handed to the one below in back().
         */
        private final Set<Activity> forResult = new HashSet<>();
        private Activity front;
        private int shots;
        private JLabel screen;
        /**
         * The fragments already given a map, so a fragment that resumes again does not get
         * onMapReady a second time.
         */
        private final Set<Fragment> maps = new HashSet<>();
        /** The key servers' stand-ins, the Virtual Key SDK's service, and the secret each MIB vehicle (CIDPU) shares. */
        private static KamereonServer kamereon;
        private static MIBServer mib;
        private static VirtualKeyService virtualKeys;
        private static final Map<String, byte[]> SECRETS = new ConcurrentHashMap<>();
        /**
         * Member id followed by device id, for each key already given to MIB.
         */
        private static final Set<String> MIB_KEYS = ConcurrentHashMap.newKeySet();
        /**
         * The cars' Bluetooth stand-ins (test helpers) by the kind of the booking's token (its key provider, else Invers),
         * each built from that token for the booking; what it gives advertises the car once.
         */
        private static final Map<String, BiFunction<BluetoothToken, Booking, Runnable>> CARS = Map.of(
                "invers", (token, booking) -> {
                    InversBoxStandIn box = new InversBoxStandIn(token);
                    // The box's own door report sets the backend's central lock; no reportingLock
                    // is needed here.
                    box.reportDoors = open -> centralLock(booking, open ? "UNLOCKED" : "LOCKED");
                    return box::advertise;
                },
                "virtualkey", (token, booking) -> {
                    // kamereon is read when the car is built in carInRange, after start() has set
                    // it.
                    VirtualKeyCarStandIn car = new VirtualKeyCarStandIn(kamereon, token.getVirtualKeyDeviceId(), "0C:1C:57:00:19:01");
                    return reportingLock(booking, () -> car.locked, () -> {
                        if (!car.locked && !car.phoneInStartArea) car.setPhoneInStartArea(true); // the driver gets in
                        // The advertisement reaches the Virtual Key service as a pending-intent
                        // scan result would.
                        PendingIntentScans.deliver(car.advertisement(), virtualKeys);
                    });
                },
                "obvobex", (token, booking) -> {
                    // secret(deviceId) is the same secret keyIssued gives MIB for this device.
                    VehicleStandIn car = new VehicleStandIn(token.getDeviceId(), "AA:BB:CC:DD:EE:10", secret(token.getDeviceId()));
                    car.keyFixed = true; // the car's key in its holder
                    car.attach();
                    return reportingLock(booking, () -> car.locked, () -> {
                        try {
                            car.advertise();
                        } catch (Exception e) {
                            // Runnable cannot throw checked exceptions, so the advertise failure
                            // is wrapped.
                            throw new IllegalStateException(e);
                        }
                    });
                });
        /**
         * One car per booking id, built on first sight and kept, so its lock state and session
         * carry over from one settle to the next.
         */
        private final Map<String, Runnable> carsInRange = new HashMap<>();

        @Test
        public void start() throws Exception {
            // The platform creates the manifest's content providers (FirebaseInitProvider, ...); Robolectric leaves it to us.
            for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
            androidkeystore.AndroidKeyStoreProvider.install(); // the phone's keystore, which the key screens' SDKs use
            // The user allowed the permissions the manifest asks for, as a phone remembers them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            // Bluetooth and location on, for the cars' Bluetooth boxes; a screen lock, which the MIB SDK asks for.
            InProgressBookings.bluetoothAndLocationOn(RuntimeEnvironment.getApplication());
            InProgressBookings.screenLocked(RuntimeEnvironment.getApplication());
            // The key servers on the ports of the app's settings (manifest meta-data, mib.xml); the backend hands them keys.
            kamereon = new KamereonServer(8091);
            kamereon.start();
            // The platform starts before MIB, which is built with it.
            PlatformServer platform = new PlatformServer(8094);
            platform.seedPuk("000000");
            platform.start();
            mib = new MIBServer(8093, RuntimeEnvironment.getApplication().getString(R.string.mib_client_id),
                    RuntimeEnvironment.getApplication().getString(R.string.mib_client_secret), platform);
            mib.start();
            // From here on, a key the backend hands out reaches keyIssued.
            System.getProperties().put(KEY_ISSUED, (Consumer<Map<String, String>>) Run::keyIssued);
            // Android creates and binds the SDKs' services as the app binds them.
            virtualKeys = InProgressBookings.virtualKeyServiceBound(RuntimeEnvironment.getApplication());
            InProgressBookings.inBlueServiceBound(RuntimeEnvironment.getApplication());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0).get(0);
            show(launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name), false);
            // front is null when the launcher and everything it started have already finished.
            if (Boolean.getBoolean("glide.window") && front != null) {
                JFrame frame = new JFrame("Glide");
                // invokeAndWait makes sure screen is set before the draw below, so the first frame
                // appears in the window.
                SwingUtilities.invokeAndWait(() -> openWindow(frame));
                draw(false);
                // The loop ends when no activity is left or when the window is closed, since
                // DISPOSE_ON_CLOSE makes isDisplayable false.
                while (front != null && frame.isDisplayable()) {
                    // The poll times out after 200 ms, so the looper, pushes and cars still
                    // advance when there is no input.
                    Object event = input.poll(200, TimeUnit.MILLISECONDS);
                    if (event instanceof int[]) {
                        touch((int[]) event);
                    } else if (event != null) {
                        type((Character) event);
                    }
                    // Redraw only after input, unless a screen change draws anyway.
                    settle(event != null);
                }
                SwingUtilities.invokeLater(frame::dispose);
            }
        }

        /**
         * Runs the looper, moves to the next started activity or back from a finishing one, and draws the screen when
         * it may have changed.
         */
        private void settle(boolean changed) throws Exception {
            // The car advertises before the looper runs, so its scan is handled in this same idle.
            carInRange();
            Map<String, String> push = mib.nextPush(); // Firebase hands the InBlue platform's push to the app
            if (push != null) InProgressBookings.pushed(push);
            // The clock advances 200 ms, matching the poll, so delayed posts run at about the pace
            // of real time.
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            ShadowActivity.IntentForResult next = shadowOf(front).getNextStartedActivityForResult();
            // An implicit intent names no component in this app, so nothing is shown.
            if (next != null && next.intent.getComponent() == null) {
                System.out.println("outside the app (another app would open): " + next.intent); // settings, dialer, maps...
                draw(false);
            } else if (next != null) {
                // A plain startActivity records request code -1; startActivityForResult records 0
                // or more.
                show(next.intent, next.requestCode >= 0);
            } else if (front.isFinishing()) {
                back();
            } else if (changed) {
                draw(false);
            }
        }

        /** While a Bluetooth screen (com.glide.io.ble) is in front, the car of its booking is in range and advertises. */
        private void carInRange() {
            // The booking in progress comes first, then the session's current booking; with
            // neither, no car.
            Booking inProgress = PreferenceHelper.getInstance().getBookingInProgress(); // as the Bluetooth screens take it
            Booking booking = inProgress != null ? inProgress : SessionData.getInstance().getCurrentBooking();
            BluetoothToken token = booking == null ? null : PreferenceHelper.getInstance().getBluetoothTokenForBooking(booking.getId());
            if (token == null || !front.getClass().getName().startsWith("com.glide.io.ble.")) return;
            Map<String, String> keys = token.getVehicleKeys();
            // The provider key wins; otherwise the token is "invers" when isInvers() holds, else
            // "", which matches no entry in CARS, so no car.
            String kind = keys != null && keys.containsKey("provider") ? keys.get("provider") : token.isInvers() ? "invers" : "";
            if (CARS.containsKey(kind)) carsInRange.computeIfAbsent(booking.getId(), id -> CARS.get(kind).apply(token, booking)).run();
        }

        /** A key the backend hands out goes to its server: a booking's Virtual Key right to Kamereon, a member's MIB key to MIB. */
        private static void keyIssued(Map<String, String> keys) {
            if ("virtualkey".equals(keys.get("provider"))) {
                kamereon.addRight(keys.get("driveKey"), keys.get("id"), 0b11);
            } else if ("obvobex".equals(keys.get("provider")) && keys.get("deviceId") != null
                    && MIB_KEYS.add(keys.get("memberId") + keys.get("deviceId"))) {
                // Seconds. The key is valid from an hour ago to a day ahead: at now=1000000 that
                // is 996400 to 1086400.
                long now = System.currentTimeMillis() / 1000;
                mib.addKey(keys.get("memberId"), Utils.hexStringToByteArray(keys.get("deviceId")), now - 3600, now + 86400,
                        (byte) 0xF8, secret(keys.get("deviceId")));
            }
        }

        private static byte[] secret(String cidpu) {
            return SECRETS.computeIfAbsent(cidpu, id -> {
                byte[] secret = new byte[16];
                new java.security.SecureRandom().nextBytes(secret);
                return secret;
            });
        }

        /** A car's step, after which its central lock, as the car reads it, goes to the backend stand-in when it changed. */
        private static Runnable reportingLock(Booking booking, BooleanSupplier locked, Runnable step) {
            // The state when the car is built is the baseline, so only a change is reported, never
            // the starting state.
            boolean[] was = {locked.getAsBoolean()};
            return () -> {
                step.run();
                // was flips and then names the new state. For example, with was=true and the car
                // now unlocked, was becomes false and "UNLOCKED" is sent.
                if (locked.getAsBoolean() != was[0]) centralLock(booking, (was[0] = !was[0]) ? "LOCKED" : "UNLOCKED");
            };
        }

        /** Tells the backend stand-in the booking's vehicle's central lock, as the car's box does. */
        @SuppressWarnings("unchecked")
        private static void centralLock(Booking booking, String lock) {
            ((BiConsumer<String, String>) System.getProperties().get(CENTRAL_LOCK)).accept(booking.getVehicle().getId(), lock);
        }

        /** The front activity finished: it is destroyed and the one below comes back, with its result if it asked for one. */
        private void back() throws Exception {
            // The last controller is the front one.
            ActivityController<? extends Activity> done = screens.remove(screens.size() - 1);
            done.pause().stop().destroy();
            if (screens.isEmpty()) { // the window ends, as a phone goes back to its launcher
                front = null;
                return;
            }
            // The one below was stopped when it was covered, so it restarts before it resumes.
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1).restart();
            // The result arrives before resume(), as onActivityResult comes before onResume on a
            // phone.
            if (forResult.remove(done.get())) {
                shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            front = below.resume().get();
            shadowOf(Looper.getMainLooper()).idle();
            draw(true);
            // The screen that came back may itself start or finish something, so settle follows
            // it. Screens chain through show, settle and back recursively.
            settle(false);
        }

        private void show(Intent intent, boolean resultAsked) throws Exception {
            // Lifecycle order as on a phone: the covered activity pauses, the new one is created
            // and resumes, then the covered one stops.
            ActivityController<? extends Activity> covered = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            if (covered != null) covered.pause();
            // The intent must name a component. Implicit ones are filtered out in settle, and the
            // launch intent is given its class.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // Callbacks are registered before start() so the first resume is seen. true also
            // covers nested fragments.
            if (controller.get() instanceof FragmentActivity) { // Play services hands each map fragment its map
                ((FragmentActivity) controller.get()).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                        new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
                                if (fragment instanceof OnMapReadyCallback && maps.add(fragment)) {
                                    ((OnMapReadyCallback) fragment).onMapReady(PlayServicesMap.readyMap(new LatLng(48.8566, 2.3522)));
                                }
                            }
                        }, true);
            }
            // visible() attaches the window, which gives the decor view the size that draw and
            // openWindow use.
            front = controller.start().postCreate(null).resume().visible().get();
            if (covered != null) covered.stop();
            if (resultAsked) forResult.add(front);
            // Those below that finished (the splash screen, ...) or whose task the new one clears go.
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            // The loop works over a copy because screens changes inside it. CLEAR_TASK destroys
            // every activity below.
            for (ActivityController<? extends Activity> below : new ArrayList<>(screens)) {
                if (clearTask || below.get().isFinishing()) {
                    screens.remove(below.destroy());
                }
            }
            // The new controller is added after the loop, so the loop never removes it.
            screens.add(controller);
            shadowOf(Looper.getMainLooper()).idle();
            draw(true);
            settle(false);
        }

        private View topView() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog counts, and only while it is showing.
            return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : front.getWindow().getDecorView();
        }

        /** Draws the front activity and the dialog over it; writes a PNG for each new screen. */
        private void draw(boolean newScreen) throws Exception {
            View decor = front.getWindow().getDecorView();
            // createBitmap rejects a width or height of 0, so a decor view that is not laid out
            // yet gives a 1x1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            View top = topView();
            if (top != decor) {
                // Black at alpha 128 of 255 dims the activity to about half.
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                // The dialog is centred: a 480-wide dialog on a 540 bitmap starts at x=30. touch()
                // shifts by the same amount.
                canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            if (newScreen) {
                // shots counts only new screens, so files sort in the order they were seen, for
                // example "03-<simple name>.png".
                File file = new File("target/screens", String.format("%02d-%s.png", ++shots, front.getClass().getSimpleName()));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), png.toByteArray());
                System.out.println("screen: " + file);
            }
            if (screen != null) {
                // The PNG is decoded into an AWT image for Swing, and the icon is set on Swing's
                // thread.
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
                SwingUtilities.invokeLater(() -> screen.setIcon(new ImageIcon(image)));
            }
        }

        private void openWindow(JFrame frame) {
            screen = new JLabel();
            // With the top-left alignment and a 1:1 scale, label coordinates equal screen pixels.
            screen.setVerticalAlignment(JLabel.TOP); // the screen at the label's origin, where touches are taken
            screen.setHorizontalAlignment(JLabel.LEFT);
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.add(screen);
            java.awt.event.MouseAdapter mouse = new java.awt.event.MouseAdapter() {
                @Override
                public void mousePressed(java.awt.event.MouseEvent e) {
                    input.add(new int[] {MotionEvent.ACTION_DOWN, e.getX(), e.getY()});
                }

                @Override
                public void mouseDragged(java.awt.event.MouseEvent e) { // scrolls, and pulls up a bottom sheet
                    input.add(new int[] {MotionEvent.ACTION_MOVE, e.getX(), e.getY()});
                }

                @Override
                public void mouseReleased(java.awt.event.MouseEvent e) {
                    input.add(new int[] {MotionEvent.ACTION_UP, e.getX(), e.getY()});
                }
            };
            screen.addMouseListener(mouse);
            screen.addMouseMotionListener(mouse);
            // Keys are taken only while the frame has focus.
            frame.addKeyListener(new java.awt.event.KeyAdapter() {
                @Override
                public void keyTyped(java.awt.event.KeyEvent e) {
                    input.add(e.getKeyChar());
                }
            });
            frame.setSize(front.getWindow().getDecorView().getWidth(), front.getWindow().getDecorView().getHeight() + 40);
            frame.setVisible(true);
        }

        private void touch(int[] event) {
            long now = SystemClock.uptimeMillis();
            View top = topView(), decor = front.getWindow().getDecorView();
            // A dialog is drawn centred over the activity.
            float dx = top == decor ? 0 : (decor.getWidth() - top.getWidth()) / 2f;
            float dy = top == decor ? 0 : (decor.getHeight() - top.getHeight()) / 2f;
            // Down, move and up all carry the same down time and event time. A click at x=100 over
            // a dialog centred with dx=30 lands at x=70 in the dialog.
            top.dispatchTouchEvent(MotionEvent.obtain(now, now, event[0], event[1] - dx, event[2] - dy, 0));
        }

        private void type(char c) {
            // Backspace and Enter get their own key codes. Other characters come from the virtual
            // keyboard map, which gives null for a character it cannot type, so nothing is sent.
            int code = c == '\b' ? KeyEvent.KEYCODE_DEL : c == '\n' ? KeyEvent.KEYCODE_ENTER : 0;
            KeyEvent[] events = code != 0
                    ? new KeyEvent[] {new KeyEvent(KeyEvent.ACTION_DOWN, code), new KeyEvent(KeyEvent.ACTION_UP, code)}
                    : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {c});
            View top = topView();
            for (KeyEvent event : events == null ? new KeyEvent[0] : events) {
                // The activity gets the event itself when no dialog shows, so its own key handling
                // runs.
                if (top == front.getWindow().getDecorView()) front.dispatchKeyEvent(event);
                else top.dispatchKeyEvent(event);
            }
        }
    }
}
