/*
 * Exercises the app's start and sign-in paths under Robolectric: the splash routing, password
 * sign-in with its wrong-password and empty-email cases, password reset, company SSO through
 * AppAuth, and the upload of stored logs. Unlike a per-test backend, one CarSharingBackend serves
 * the whole class, started in startBackend and stopped in stopBackend. Before each test, setUp
 * points ApiService's base URL property at it and clears ApiService's cached instance and the
 * session member. The SSO test adds its own SignInServer and registers a browser package so
 * AppAuth's redirect can be walked through by hand. Asynchronous answers are waited for with
 * await, which pumps the main looper for up to ten seconds.
 */
package com.glide.io.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.glide.io.R;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.backend.LogIngestion;
import com.glide.io.backend.SignInServer;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start jobs, from the launcher through the sign-in screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    private static final String ALICE = "alice@glide.example";
    /**
     * Login of a partner company's member who signs in through SSO.
     */
    private static final String CLAIRE = "claire@partner-lyon.example";
    /**
     * Package name of the browser that installBrowser registers; the SSO test checks that
     * AppAuth's browse intent resolves to it.
     */
    private static final String BROWSER = "org.example.browser";

    /**
     * Shared by every test in the class, so changes one test makes, such as a password reset
     * record, remain for the others.
     */
    private static CarSharingBackend backend;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = CarSharingBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        // Removes the URL property once no test of this class needs it.
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        PlayServicesMap.forgetEarlierApps(); // the main screen's map checks this test's manifest
        // Set before the cached instance is cleared, so the ApiService built next reads this
        // class's backend URL.
        System.setProperty(ApiService.BASE_URL_PROPERTY, backend.getBaseUrl());
        Field instance = ApiService.class.getDeclaredField("instance"); // made for another test's backend
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // The platform creates the manifest's providers before the first activity; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // Clears the shared session member so one test's sign-in does not carry into the next.
        SessionData.getInstance().setMember(null);
        SessionData.getInstance().getUpcomingBookings().clear();
    }

    @Test
    public void launchingSignedOutOpensTheSignInScreen() {
        // Taken from the package manager, so the check below also covers the manifest's launcher
        // entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // Without a signed-in member the splash starts AuthentActivity and finishes itself.
        assertEquals(AuthentActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signingInWithTheSeededMemberOpensTheMainScreen() {
        AuthentActivity authent = Robolectric.buildActivity(AuthentActivity.class).setup().get();

        // submit types and taps; the sign-in is a backend call, so the test waits for the next
        // activity request.
        submit(authent, ALICE, "Secret123!");
        await(() -> shadowOf(authent).peekNextStartedActivity() != null);

        Intent next = shadowOf(authent).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful sign-in stores the member and a token in PreferenceHelper, read back here.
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
        // Waits for either outcome, so a sign-in that wrongly started an activity fails the
        // assertions below instead of timing out.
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

        // No await is needed: the empty email is refused on the tap itself, and the alert is up
        // once submit's idle returns.
        assertEquals(authent.getString(R.string.authen_empty_email), alertMessage());
        assertNull(shadowOf(authent).getNextStartedActivity());
        assertNull(SessionData.getInstance().getMember());
    }

    @Test
    public void resettingAForgottenPasswordReachesTheBackend() {
        AuthentActivity authent = Robolectric.buildActivity(AuthentActivity.class).setup().get();
        // The backend's reset list is shared across the class, so the test counts its entries
        // first and checks only what is added.
        int before = backend.passwordResets().size();

        // The forgot-password link hides the password field; the same button then sends a reset
        // for the typed email, with the password left empty.
        authent.tvForgotPwd.performClick();
        assertEquals(View.GONE, authent.etPassword.getVisibility());
        submit(authent, ALICE, "");
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(authent.getString(R.string.authen_forgot_password_confirm), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, backend.passwordResets().size());
        // The new entry, at index before, must hold the typed email.
        assertEquals(ALICE, backend.passwordResets().get(before));
    }

    @Test
    public void aSignedInStartGoesStraightToTheMainScreen() {
        // Signs in through the API rather than the screen, leaving a stored session for the splash
        // to find.
        Outcome login = new Outcome();
        ApiService.getInstance(app).authenticate(ALICE, "Secret123!", "YOUR_APP_ID", login);
        await(() -> login.done);
        assertNull(login.error);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This route is asynchronous, so the test waits for the splash to start its next screen.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen opens on the book-a-car tab with a fragment in its container.
        assertEquals(R.id.action_book_a_car, main.bottomNavigationView.getSelectedItemId());
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void signingInWithTheCompanySsoOpensTheMainScreen() throws Exception {
        SignInServer signIn = SignInServer.start(0);
        signIn.trustOnThisHost();
        // The backend then directs SSO sign-ins to this separate server's URL.
        backend.setKeycloakBaseUrl(signIn.getBaseUrl());
        try {
            // installBrowser registers an activity for browsable http and https views, which the
            // authorization URL resolves to.
            installBrowser();
            AuthentActivity authent = Robolectric.buildActivity(AuthentActivity.class).setup().get();

            ssoSignIn(authent, CLAIRE);
            await(() -> shadowOf(authent).peekNextStartedActivity() != null);

            // The host's part: AppAuth's activity opens the browser on the authorization URL, whose answer
            // redirects to the app's scheme; the redirect receiver hands it back, the result goes to the sign-in screen.
            Intent request = shadowOf(authent).getNextStartedActivity();
            ActivityController<AuthorizationManagementActivity> management =
                    Robolectric.buildActivity(AuthorizationManagementActivity.class, request).setup();
            Intent browse = shadowOf(management.get()).getNextStartedActivity();
            assertEquals(BROWSER, app.getPackageManager().resolveActivity(browse, 0).activityInfo.packageName);
            // Pausing and stopping the management activity mirrors the browser taking the
            // foreground; it is brought back below with the redirect as a new intent.
            management.pause().stop();
            HttpURLConnection page = (HttpURLConnection) new URL(browse.getDataString()).openConnection();
            // Redirects are not followed, so the Location header of the first answer is the
            // redirect to the app's scheme.
            page.setInstanceFollowRedirects(false);
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))).addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolving the redirect through the package manager checks that the manifest's
            // redirect filter matches that scheme.
            assertEquals(RedirectUriReceiverActivity.class.getName(), app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
            RedirectUriReceiverActivity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class, redirect).create().get();
            // The receiver forwards the redirect to the management activity as a new intent;
            // restarting and resuming it lets it handle the redirect and set its result.
            management.newIntent(shadowOf(receiver).getNextStartedActivity()).restart().resume();
            // That result code and data are delivered to the sign-in screen as the answer to its
            // original request.
            shadowOf(authent).receiveResult(request, shadowOf(management.get()).getResultCode(), shadowOf(management.get()).getResultIntent());
            await(() -> shadowOf(authent).peekNextStartedActivity() != null);

            Intent next = shadowOf(authent).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(CLAIRE, SessionData.getInstance().getMember().getLogin());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(main.isFinishing());
        } finally {
            // Stops the sign-in server even when an assertion above fails.
            signIn.stop();
        }
    }

    @Test
    public void anEmailWithoutACompanySsoShowsTheError() {
        AuthentActivity authent = Robolectric.buildActivity(AuthentActivity.class).setup().get();

        // The seeded member's email belongs to no company that signs in through SSO.
        ssoSignIn(authent, ALICE);
        await(() -> shadowOf(authent).peekNextStartedActivity() != null || alertMessage() != null);

        assertEquals("No company signs in with SSO for this email", alertMessage());
        assertNull(shadowOf(authent).getNextStartedActivity());
        assertNull(SessionData.getInstance().getMember());
    }

    @Test
    public void theStartedAppUploadsItsStoredLogs() throws Exception {
        LogIngestion ingestion = LogIngestion.start(0);
        // Points LogDNAService at the local ingestion server for this test only.
        System.setProperty(LogDNAService.URL_PROPERTY, ingestion.getBaseUrl());
        try {
            // Stores one error log locally; the upload task is then run directly instead of
            // waiting for its schedule.
            LogDNAService.Companion.saveLog("E", "Booking", "unlock failed", null, "app");

            ((MaterialApplication) app).logUploadTask.run();
            // The local store empties once the upload has been handled.
            await(() -> LocalLog.count() == 0);

            // The ingestion server keeps each line it receives; the stored log's tag and message
            // must appear joined as "Booking: unlock failed".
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
        // One idle runs the tap's immediate work, such as field checks and dialogs; backend
        // answers may still need await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the (hidden) company SSO button, then types the email in its dialog and sends it. */
    private static void ssoSignIn(AuthentActivity authent, String email) {
        ((ViewGroup) authent.findViewById(R.id.account_sso_container_view)).getChildAt(0).performClick();
        // Idling lets the SSO dialog fragment show, so it can be found by its "SSOEmailFragment"
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) authent.getSupportFragmentManager().findFragmentByTag("SSOEmailFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText(email);
        dialog.findViewById(R.id.btn_sign_up).performClick();
        // Idles so the email's submission has started before the caller waits for its answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's web browser, which AppAuth looks for to open the sign-in page. */
    private void installBrowser() {
        // The package is installed first, then its activity and that activity's filter for
        // browsable http and https views, which let a browse intent resolve to it.
        PackageInfo browser = new PackageInfo();
        browser.packageName = BROWSER;
        browser.signatures = new Signature[]{new Signature("00")};
        ComponentName activity = new ComponentName(BROWSER, BROWSER + ".Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).installPackage(browser);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, web);
    }

    /** The message of the alert in front, or null when none shows. */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing androidx AlertDialog counts; a dismissed dialog or another dialog type
        // gives null, which lets await keep polling until an alert appears.
        if (!(dialog instanceof androidx.appcompat.app.AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        // android.R.id.message is the view that holds an alert's text.
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Runs the main looper until the backend's answer has been handled. */
    private static void await(BooleanSupplier condition) {
        // Each pass handles what the main looper has queued, including backend answers, then
        // sleeps 5 ms; the final check fails with the message when ten seconds pass without the
        // condition.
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

    /**
     * Records only that the sign-in finished and any error; the member itself is not kept. done is
     * volatile and written last, so a polling thread that sees it also sees the error.
     */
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
