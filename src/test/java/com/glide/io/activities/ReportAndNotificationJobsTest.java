/*
 * Robolectric tests that drive the damage-report screens, the main screen's upload of stored
 * feedback, the push messaging service and the in-app message screen against an HTTP backend and
 * an asset server, both started once for the whole class. Before each test the cached ApiService
 * and AWSService clients are cleared so they are rebuilt for these servers, session state is
 * emptied, camera and storage permissions are granted and a member signs in. Asynchronous work is
 * waited on by await, which idles the main looper until a condition holds or ten seconds pass. API
 * callbacks are collected by Outcome, and book() makes a fresh booking on a different day each
 * call.
 */
package com.glide.io.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.glide.io.R;
import com.glide.io.backend.AssetServer;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.fragments.report.FeedbackCleanlinessFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingCreate;
import com.glide.io.models.booking.DateLocation;
import com.glide.io.models.booking.Error;
import com.glide.io.models.booking.Feedback;
import com.glide.io.models.booking.FeedbackReport;
import com.glide.io.models.booking.SearchBooking;
import com.glide.io.models.booking.SearchBookingResponse;
import com.glide.io.models.booking.SearchBookingResult;
import com.glide.io.models.booking.SearchDateLocation;
import com.glide.io.network.AWSService;
import com.glide.io.network.ApiService;
import com.glide.io.start.PlayServicesMap;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.notifications.MyFirebaseMessagingService;
import com.glide.io.utils.notifications.NotificationsConstants;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Damage reports, their upload, push notifications and in-app announcements, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportAndNotificationJobsTest {

    /**
     * Used by book() as both the start and end point of the search, so the booked car is picked up
     * and returned at the same place.
     */
    private static final LatLng MONTPARNASSE = new LatLng(48.8405, 2.3200);

    /**
     * Static and started once, so bookings and reports made by one test are still on the backend
     * in the next; tests only look for their own data.
     */
    private static CarSharingBackend backend;
    /**
     * Serves what AWSService fetches, including the announcement that the last test expects to see
     * once.
     */
    private static AssetServer assets;
    /**
     * Static because JUnit makes a new instance per test; the first book() call searches three
     * days ahead, the second four, and so on.
     */
    private static int bookedDays; // each test books another day, the backend being shared
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl reports the one chosen.
        backend = CarSharingBackend.start(0);
        assets = AssetServer.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        assets.stop();
        // Clearing the properties keeps later test classes from reaching servers that were just
        // stopped.
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
        System.clearProperty(AWSService.BASE_URL_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        PlayServicesMap.forgetEarlierApps(); // the main screen's map checks this test's manifest
        System.setProperty(ApiService.BASE_URL_PROPERTY, backend.getBaseUrl());
        Field instance = ApiService.class.getDeclaredField("instance"); // made for another test's backend
        instance.setAccessible(true);
        instance.set(null, null);
        System.setProperty(AWSService.BASE_URL_PROPERTY, assets.getBaseUrl());
        AWSService.apiClient = null; // made for another test's asset server
        app = RuntimeEnvironment.getApplication();
        // Robolectric does not create manifest providers by itself, so FirebaseInitProvider is set
        // up here before Firebase is used, as the push test's messaging service does.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // The session singleton outlives a single test in the same process, so the member and
        // bookings of an earlier test are cleared here.
        SessionData.getInstance().setMember(null);
        SessionData.getInstance().getUpcomingBookings().clear();
        // Camera covers both the sides camera and the scooter photo capture; the storage
        // permission covers writing the photos.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs last, after both URLs are set and the session is cleared, so the login reaches this
        // class's backend and stores the member that the push test reads back.
        signIn();
    }

    @Test
    public void aCarReportWithItsSidePhotosIsKeptForUpload() {
        // The booking id is not booked on the backend, as this test only checks what is kept on
        // the phone; the photos flag adds the vehicle sides camera step.
        Intent start = new Intent(app, DamageReportsActivity.class)
                .putExtra(DamageReportsActivity.ARG_BOOKING_ID, "b-report")
                .putExtra(DamageReportsActivity.ARG_VEHICLE_ID, "v-zoe-1")
                .putExtra(DamageReportsActivity.ARG_FEEDBACK_TYPE, Feedback.TYPE_END_BOOKING)
                .putExtra(DamageReportsActivity.ARG_VEHICLE_PHOTOS, true);
        // setup() takes the activity through create, start and resume, so the cleanliness fragment
        // is already attached.
        DamageReportsActivity reports = Robolectric.buildActivity(DamageReportsActivity.class, start).setup().get();

        FeedbackCleanlinessFragment cleanliness = (FeedbackCleanlinessFragment)
                reports.getSupportFragmentManager().findFragmentByTag("FeedbackCleanlinessFragment");
        cleanliness.rbInteriorCleanliness.setRating(4);
        cleanliness.rbExteriorCleanliness.setRating(3);
        // Each click is followed by idle() because fragment changes and dialogs are posted to the
        // main looper.
        reports.findViewById(R.id.feedback_cleanliness_btn_continue).performClick();
        idle();
        reports.findViewById(R.id.btn_camera).performClick();
        idle();
        // The camera button first shows a safety warning; only its positive button goes on to the
        // camera screen.
        Dialog warning = ((DialogFragment) reports.getSupportFragmentManager()
                .findFragmentByTag("VehicleSidesSafetyWarningFragment")).getDialog();
        ((androidx.appcompat.app.AlertDialog) warning).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        // The camera screen, through the Fotoapparat stand-in: one photo per side, four sides for a car.
        ShadowActivity.IntentForResult forCamera = shadowOf(reports).getNextStartedActivityForResult();
        assertEquals(VehicleSidesCameraActivity.class.getName(), forCamera.intent.getComponent().getClassName());
        // Robolectric records started activities without running them, so the camera screen is
        // built from the recorded intent.
        VehicleSidesCameraActivity camera = Robolectric.buildActivity(VehicleSidesCameraActivity.class, forCamera.intent).setup().get();
        // Four rounds of capture then confirm; after the fourth the camera screen finishes with
        // RESULT_OK, as asserted below.
        for (int side = 0; side < 4; side++) {
            camera.findViewById(R.id.btn_capture).performClick();
            idle();
            camera.findViewById(R.id.btn_use_photo).performClick();
            idle();
        }
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Hands the camera's result intent back to the report screen the way onActivityResult
        // would get it.
        shadowOf(reports).receiveResult(forCamera.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        idle();

        reports.findViewById(R.id.btn_continue).performClick();
        idle();
        // Declaring nothing ends the flow without any damage entry.
        reports.findViewById(R.id.damage_reports_history_btn_nothing_to_declare).performClick();
        idle();

        assertTrue(reports.isFinishing());
        // Exactly one unsent feedback is expected, holding the ratings 4 and 3 set on the
        // cleanliness fragment.
        List<Feedback> pending = PreferenceHelper.getInstance().getUnsentFeedbacks();
        assertEquals(1, pending.size());
        Feedback stored = pending.get(0);
        assertEquals("b-report", stored.getBookingId());
        assertEquals(4, stored.getInternalCleanliness());
        assertEquals(3, stored.getExternalCleanliness());
        assertTrue(stored.getDamageReportPhotos().hasAllPhotos(false));
        // Checks that a photo file was really written, not only that a path was recorded.
        assertTrue(new File(stored.getDamageReportPhotos().getBackLeftPhotoLocalFilePath()).length() > 0);
    }

    @Test
    public void aScooterDamageWithItsPhotoIsSentAtStart() throws Exception {
        // A real booking is needed here because the report is sent and then read back from the
        // backend by booking id.
        Booking booking = book();
        Intent start = new Intent(app, DamageScooterActivity.class)
                .putExtra(DamageScooterActivity.ARG_BOOKING_ID, booking.getId())
                .putExtra(DamageScooterActivity.ARG_VEHICLE_ID, booking.getVehicle().getId())
                .putExtra(DamageScooterActivity.ARG_FEEDBACK_TYPE, Feedback.TYPE_START_BOOKING);
        DamageScooterActivity scooter = Robolectric.buildActivity(DamageScooterActivity.class, start).setup().get();

        scooter.btnAddShowImage.performClick();
        ShadowActivity.IntentForResult forCamera = shadowOf(scooter).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, forCamera.intent.getAction());
        // The screen asks the system camera to write to EXTRA_OUTPUT; the test writes the image
        // there itself.
        takePhotoInto(forCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The result intent is empty because, with EXTRA_OUTPUT given, the photo comes back
        // through the file and not the intent.
        shadowOf(scooter).receiveResult(forCamera.intent, Activity.RESULT_OK, new Intent());
        scooter.etComments.setText("Scratched mudguard");
        scooter.findViewById(R.id.damage_scooter_btn_continue).performClick();
        // The list of unsent feedback becomes empty once the upload has been answered.
        await(() -> PreferenceHelper.getInstance().getUnsentFeedbacks().isEmpty());

        assertTrue(scooter.isFinishing());
        assertTrue(reportsOf(booking).stream().anyMatch(report -> "Scratched mudguard".equals(report.getComment())));
    }

    @Test
    public void theMainScreenUploadsPendingReports() {
        Booking booking = book();
        Feedback feedback = new Feedback();
        feedback.setType(Feedback.TYPE_END_BOOKING);
        feedback.setBookingId(booking.getId());
        feedback.setVehicleId(booking.getVehicle().getId());
        FeedbackReport report = new FeedbackReport();
        report.setArea("FRONT_BUMPER");
        report.setType("DENT");
        report.setComment("Left of the plate");
        feedback.addOrUpdateReport(report);
        // The feedback is stored directly, as a report screen would leave it, with no screen
        // involved.
        PreferenceHelper.getInstance().setFeedbackForBooking(booking.getId(), feedback);

        // Only building the main screen is needed; it uploads stored feedback by itself.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> PreferenceHelper.getInstance().getUnsentFeedbacks().isEmpty());

        // A non-null id shows the backend accepted and stored the report.
        assertTrue(reportsOf(booking).stream().anyMatch(sent -> "Left of the plate".equals(sent.getComment())
                && "FRONT_BUMPER".equals(sent.getArea()) && sent.getId() != null));
    }

    @Test
    public void tappingABookingPushOpensTheBookingsThroughTheSplash() {
        // The member stored by signIn, whose id makes up the topic the service is given.
        Member alice = PreferenceHelper.getInstance().getMember();
        RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Your booking")
                .addData("gcm.n.body", "Starts in 15 minutes")
                .addData(NotificationsConstants.NOTIFICATION_EXTRA_TOPIC, "member_topic_" + alice.getId())
                .addData(NotificationsConstants.NOTIFICATION_EXTRA_TYPE, NotificationsConstants.NOTIFICATION_TYPE_BOOKING)
                .addData(NotificationsConstants.NOTIFICATION_EXTRA_BOOKING_ID, "b-42")
                .build();

        // setupService creates the service, and the message is then passed straight to
        // onMessageReceived.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Your booking", shadowOf(shown.get(0)).getContentTitle().toString());
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, which is
        // what a tap would start.
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        // The splash screen forwards asynchronously, so the test waits until it has started
        // something.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("b-42", main.getStringExtra(NotificationsConstants.NOTIFICATION_EXTRA_BOOKING_ID));
        // A booking push lands on the upcoming bookings tab with the booking id passed along.
        assertEquals(MainActivity.TAB_TO_SHOW_BOOKINGS_UPCOMING, main.getStringExtra(MainActivity.PARAM_TAB_TO_SHOW));
    }

    @Test
    public void theMainScreenShowsThisVersionsAnnouncementOnce() {
        SessionData.getInstance().inAppMessageOpened = false; // a new session of the app
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The announcement is opened only after its file has been fetched from the asset server.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppMessageActivity.class.getName(), shown.getComponent().getClassName());

        InAppMessageActivity message = Robolectric.buildActivity(InAppMessageActivity.class, shown).setup().get();
        idle();
        ViewPager pager = message.findViewById(R.id.vp_tutorial);
        // A single page in the pager means the file holds one message for this version.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("New cars", ((TextView) message.findViewById(R.id.tv_tutorial_title)).getText().toString());

        // The next session reads the file again, but a message shown only once stays closed.
        SessionData.getInstance().inAppMessageOpened = false;
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The file is fetched again; no absence can be asserted until that call has finished and
        // its callback has been run by the idle that follows.
        await(() -> ((OkHttpClient) AWSService.apiClient.callFactory()).dispatcher().runningCallsCount() == 0);
        idle();
        // Null means the second main screen started no activity at all.
        assertNull(shadowOf(next).peekNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    private void signIn() {
        Outcome<Member> login = new Outcome<>();
        ApiService.getInstance(app).authenticate("alice@glide.example", "Secret123!", "YOUR_APP_ID", login);
        // Fails with the await message if the backend does not answer within ten seconds.
        await(() -> login.done);
        assertNull(login.error);
    }

    /** Books the cheapest car at Montparnasse, as the booking screens do. */
    private Booking book() {
        // With bookedDays at 0 the search runs from 09:00 three days ahead until 11:00; the
        // post-increment moves the next call one day later, so no two tests ask for the same slot.
        DateTime from = new DateTime().plusDays(3 + bookedDays++).withTime(9, 0, 0, 0);
        SearchBooking search = new SearchBooking();
        search.setStart(new SearchDateLocation(from, MONTPARNASSE));
        search.setEnd(new SearchDateLocation(from.plusHours(2), MONTPARNASSE));
        search.setUsageTypes(Collections.singletonList("PRIVATE"));
        search.setPassengers(1);
        search.setSort("PRICE");
        Outcome<SearchBookingResponse> found = new Outcome<>();
        ApiService.getInstance(app).searchBookingsFiltered(search, found);
        await(() -> found.done);
        // Results are sorted by price, so the first is the cheapest; an empty list throws here.
        SearchBookingResult result = found.value.getResults().get(0);

        // Copies the chosen result's vehicle, times, parkings and type into the creation request.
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
        booking.setReservedSeats(1);
        booking.setType(result.getType());
        Outcome<Booking> created = new Outcome<>();
        ApiService.getInstance(app).createBooking(booking, created);
        await(() -> created.done);
        // Any error from the backend fails the test here instead of returning a null booking.
        assertNull(created.error);
        return created.value;
    }

    /** The damage reports the backend holds for the booking's vehicle. */
    private List<FeedbackReport> reportsOf(Booking booking) {
        Outcome<List<FeedbackReport>> reports = new Outcome<>();
        // Reports are looked up by booking id and include those sent by other tests for the same
        // booking.
        ApiService.getInstance(app).getFeedbackReports(booking.getId(), reports);
        await(() -> reports.done);
        assertNull(reports.error);
        return reports.value;
    }

    /** Does what the phone's camera app does: writes a photo where it was asked to (res/xml/easyimage_paths: cache/EasyImage). */
    private void takePhotoInto(Uri output) throws Exception {
        // A 640 by 480 dark grey bitmap, written out below as a JPEG at quality 90.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        // FileOutputStream does not create missing folders, so cache/EasyImage must already exist;
        // the file name is the Uri's last path segment.
        try (OutputStream out = new FileOutputStream(new File(new File(app.getCacheDir(), "EasyImage"), output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void idle() {
        // Runs only tasks already due; the looper's clock is not moved on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the backend's answer has been handled). */
    private static void await(BooleanSupplier condition) {
        // A wall-clock budget of ten seconds; the backend answers on other threads, so the loop
        // sleeps 5 ms between idles.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps going until the condition holds or
                // the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more, so a timeout fails with this message.
        assertTrue("no answer from the backend", condition.getAsBoolean());
    }

    /**
     * value and error are written before the volatile done, so a thread that reads done as true
     * also sees them.
     */
    private static final class Outcome<T> implements ApiService.ApiResult<T> {
        volatile boolean done;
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
    }
}
