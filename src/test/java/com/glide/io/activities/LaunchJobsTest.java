package com.glide.io.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.glide.io.R;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.backend.LogIngestion;
import com.glide.io.logDNA.model.LocalLog;
import com.glide.io.logDNA.service.LogDNAService;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.models.booking.Error;
import com.glide.io.network.ApiService;
import com.glide.io.start.PlayServicesMap;
import com.glide.io.utils.PreferenceHelper;
import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start jobs, from the launcher through the sign-in screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    private static final String ALICE = "alice@glide.example";

    private static CarSharingBackend backend;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = CarSharingBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        PlayServicesMap.forgetEarlierApps(); // the main screen's map checks this test's manifest
        System.setProperty(ApiService.BASE_URL_PROPERTY, backend.getBaseUrl());
        Field instance = ApiService.class.getDeclaredField("instance"); // made for another test's backend
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // The platform creates the manifest's providers before the first activity; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        SessionData.getInstance().setMember(null);
        SessionData.getInstance().getUpcomingBookings().clear();
    }

    @Test
    public void launchingSignedOutOpensTheSignInScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(AuthentActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signingInWithTheSeededMemberOpensTheMainScreen() {
        AuthentActivity authent = Robolectric.buildActivity(AuthentActivity.class).setup().get();

        submit(authent, ALICE, "Secret123!");
        await(() -> shadowOf(authent).peekNextStartedActivity() != null);

        Intent next = shadowOf(authent).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ALICE, PreferenceHelper.getInstance().getMember().getLogin());
        assertNotNull(PreferenceHelper.getInstance().getToken());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() {
        AuthentActivity authent = Robolectric.buildActivity(AuthentActivity.class).setup().get();

        submit(authent, ALICE, "not-her-password");
        await(() -> shadowOf(authent).peekNextStartedActivity() != null || alertMessage() != null);

        assertEquals("Wrong login or password", alertMessage());
        assertNull(shadowOf(authent).getNextStartedActivity());
        assertFalse(authent.isFinishing());
        assertNull(PreferenceHelper.getInstance().getToken());
    }

    @Test
    public void anEmptyEmailIsRefusedBeforeAnyCall() {
        AuthentActivity authent = Robolectric.buildActivity(AuthentActivity.class).setup().get();

        submit(authent, "", "Secret123!");

        assertEquals(authent.getString(R.string.authen_empty_email), alertMessage());
        assertNull(shadowOf(authent).getNextStartedActivity());
        assertNull(SessionData.getInstance().getMember());
    }

    @Test
    public void resettingAForgottenPasswordReachesTheBackend() {
        AuthentActivity authent = Robolectric.buildActivity(AuthentActivity.class).setup().get();
        int before = backend.passwordResets().size();

        authent.tvForgotPwd.performClick();
        assertEquals(View.GONE, authent.etPassword.getVisibility());
        submit(authent, ALICE, "");
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(authent.getString(R.string.authen_forgot_password_confirm), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, backend.passwordResets().size());
        assertEquals(ALICE, backend.passwordResets().get(before));
    }

    @Test
    public void aSignedInStartGoesStraightToTheMainScreen() {
        Outcome login = new Outcome();
        ApiService.getInstance(app).authenticate(ALICE, "Secret123!", "YOUR_APP_ID", login);
        await(() -> login.done);
        assertNull(login.error);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.action_book_a_car, main.bottomNavigationView.getSelectedItemId());
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void theStartedAppUploadsItsStoredLogs() throws Exception {
        LogIngestion ingestion = LogIngestion.start(0);
        System.setProperty(LogDNAService.URL_PROPERTY, ingestion.getBaseUrl());
        try {
            LogDNAService.Companion.saveLog("E", "Booking", "unlock failed", null, "app");

            ((MaterialApplication) app).logUploadTask.run();
            await(() -> LocalLog.count() == 0);

            assertTrue(ingestion.lines().stream().anyMatch(line -> line.toString().contains("Booking: unlock failed")));
        } finally {
            System.clearProperty(LogDNAService.URL_PROPERTY);
            ingestion.stop();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Types the email and password, then taps the sign-in (or reset) button. */
    private static void submit(AuthentActivity authent, String email, String password) {
        authent.etLogin.setText(email);
        authent.etPassword.setText(password);
        authent.btnSignIn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert in front, or null when none shows. */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof androidx.appcompat.app.AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Runs the main looper until the backend's answer has been handled. */
    private static void await(BooleanSupplier condition) {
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

    private static final class Outcome implements ApiService.ApiResult<Member> {
        volatile boolean done;
        Error error;

        @Override
        public void success(Member member) {
            done = true;
        }

        @Override
        public void error(Error error) {
            this.error = error;
            done = true;
        }
    }
}
