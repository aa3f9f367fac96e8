/*
 * Drives the account screens end to end under Robolectric. Each test signs a member in through
 * ApiService, opens a real activity or main-screen tab, types into its views and taps a button,
 * then checks the result by reading the backend back through ApiService or a new sign-in. setUp
 * starts a new CarSharingBackend for every test and points ApiService's base URL property at it.
 * It also clears ApiService's cached instance by reflection and empties the shared SessionData.
 * Backend answers arrive asynchronously, so every wait goes through await, which pumps the main
 * looper until a condition holds or ten seconds pass.
 */
package com.glide.io.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.glide.io.R;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.databinding.LayoutDrivingLicenceViewBinding;
import com.glide.io.databinding.LayoutPersonalInformationViewBinding;
import com.glide.io.fragments.account.MyAccountFragment;
import com.glide.io.fragments.account.RegistrationInvitationCodeFragment;
import com.glide.io.fragments.account.RegistrationSuccessFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.models.account.MemberSettings;
import com.glide.io.models.booking.Error;
import com.glide.io.network.ApiService;
import com.glide.io.start.PlayServicesMap;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.views.account.DrivingLicenceView;
import com.glide.io.views.account.PersonalInformationView;
import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs (sign-up, account menu and its screens, help, log out) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Login and password of a member in the backend's seed; most tests sign in with these before
     * opening a screen.
     */
    private static final String ALICE = "alice@glide.example";
    private static final String ALICE_PASSWORD = "Secret123!";

    /**
     * Replaced in each setUp and stopped in each tearDown, so a test that changes a member, such
     * as the password or language tests, leaves the next test's seed untouched.
     */
    private CarSharingBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        PlayServicesMap.forgetEarlierApps(); // the main screen's map checks this test's manifest
        backend = CarSharingBackend.start(0); // a fresh seed each test: the jobs change the members
        // The property carries this test's backend URL to ApiService; the cached instance is
        // cleared next so that a client built for an earlier backend is not reused.
        System.setProperty(ApiService.BASE_URL_PROPERTY, backend.getBaseUrl());
        // ApiService keeps a private static instance; setting it to null through reflection lets
        // the next getInstance(app) build a new one.
        Field instance = ApiService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Robolectric does not create the manifest's content providers by itself, so Firebase's
        // init provider is set up here before any activity is built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // SessionData is a process-wide singleton that outlives each test; clearing its member,
        // profiles and upcoming bookings stops one test's sign-in from leaking into the next.
        SessionData.getInstance().setMember(null);
        SessionData.getInstance().setProfiles(null);
        SessionData.getInstance().getUpcomingBookings().clear();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Removing the property keeps a later test class from reaching this stopped backend
        // through it.
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
    }

    @Test
    public void signingUpWithAnInvitationCodeMakesAMemberWhoCanSignIn() {
        // registerAction is called directly, as the register button would call it; idling the
        // looper lets the fragment transaction commit so the invitation-code fragment can be found
        // by its tag.
        AuthentActivity authent = Robolectric.buildActivity(AuthentActivity.class).setup().get();
        authent.registerAction(null);
        shadowOf(Looper.getMainLooper()).idle();
        RegistrationInvitationCodeFragment code = (RegistrationInvitationCodeFragment)
                authent.getSupportFragmentManager().findFragmentByTag(RegistrationInvitationCodeFragment.TAG);
        code.etInvitationCode.setText("GLIDE2GO");
        code.getView().findViewById(R.id.btn_submit).performClick();
        // Submitting the code is a backend call, so the test waits until the sign-in screen asks
        // to start its next activity; that intent must carry the company id the code belongs to.
        await(() -> shadowOf(authent).peekNextStartedActivity() != null);
        Intent next = shadowOf(authent).getNextStartedActivity();
        assertEquals("c-glide-fr", next.getStringExtra(RegistrationActivity.EXTRA_COMPANY_ID));

        // The captured intent is replayed into a new RegistrationActivity, the way the system
        // would launch it.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        ViewGroup steps = registration.findViewById(R.id.linear_layout);
        await(() -> steps.getChildCount() == 3); // email and password, personal information, driving licence
        ((EditText) registration.findViewById(R.id.et_email)).setText("zoe@glide.example");
        ((EditText) registration.findViewById(R.id.et_password)).setText("Zoe2go2024");
        // Moves on from the email and password step; the following steps' forms are reached by
        // their index in the layout, 1 and 2.
        next(registration);
        // Each step view wraps a data-bound layout as its first child, and
        // DataBindingUtil.getBinding on that child returns the generated binding whose fields are
        // the form's inputs.
        LayoutPersonalInformationViewBinding person = DataBindingUtil.getBinding(((PersonalInformationView) steps.getChildAt(1)).getChildAt(0));
        person.sivCivility.setSelectedValue("MRS");
        person.tivFirstName.setText("Zoe");
        person.tivLastName.setText("Bernard");
        // Thirty years before today, e.g. a run on 10 March 2025 enters 10 March 1995.
        person.divBirthday.setDate(yearsFromNow(-30));
        person.phoneNumberInputView.setPhoneNumber("+33", "6 22 33 44 55");
        person.countryInputView.setSelectedCountry("FR");
        person.tivAddress.setText("1 rue de Rivoli");
        person.tivPostalCode.setText("75001");
        person.tivCity.setText("Paris");
        person.chivTermsOfUse.setChecked(true);
        person.chivPrivacyPolicy.setChecked(true);
        person.chivTermsOfSubscription.setChecked(true);
        next(registration);
        LayoutDrivingLicenceViewBinding licence = DataBindingUtil.getBinding(((DrivingLicenceView) steps.getChildAt(2)).getChildAt(0));
        licence.tivLicenceNumber.setText("12AB34567");
        licence.tivIssuePlace.setText("Paris");
        licence.divIssueDate.setDate(yearsFromNow(-5));
        licence.sivNoExpirationDate.setChecked(true);
        next(registration);
        // The success fragment shows only after the last step's answer, so its appearance marks
        // the end of the registration.
        await(() -> registration.getSupportFragmentManager().findFragmentByTag(RegistrationSuccessFragment.TAG) != null);

        PreferenceHelper.getInstance().logoutUser(null);
        // A fresh sign-in with the new credentials proves the account exists at the backend; the
        // last name and company checked come from that answer.
        Member zoe = signIn("zoe@glide.example", "Zoe2go2024");
        assertEquals("Bernard", zoe.getLastName());
        assertEquals("c-glide-fr", zoe.getCompany().getId());
    }

    @Test
    public void theAccountMenuShowsTheMemberAndHerStatus() {
        signIn(ALICE, ALICE_PASSWORD);

        MyAccountFragment account = openTab(R.id.action_account);

        View v = account.getView();
        assertEquals("Alice Martin", ((TextView) v.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(app.getString(R.string.member_status_approved), ((TextView) v.findViewById(R.id.tv_status)).getText().toString());
        // The seeded member is not a technician, so the technician entry stays hidden while the
        // driving-licence entry shows.
        assertEquals(View.GONE, v.findViewById(R.id.amov_technician_access).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.amov_driving_licence).getVisibility());
    }

    @Test
    public void editedPersonalInformationIsSavedAtTheBackend() {
        signIn(ALICE, ALICE_PASSWORD);
        // Built right after signIn, so the form starts filled with the signed-in member's data, as
        // the first-name check confirms.
        PersonalInformationActivity screen = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        LayoutPersonalInformationViewBinding form = DataBindingUtil.getBinding(
                ((PersonalInformationView) screen.findViewById(R.id.personal_information_view)).getChildAt(0));
        assertEquals("Alice", form.tivFirstName.getText());
        form.tivLastName.setText("Durand");
        form.divBirthday.setDate(yearsFromNow(-40));
        form.countryInputView.setSelectedCountry("FR");
        form.tivAddress.setText("8 avenue Foch");
        form.tivPostalCode.setText("69006");
        form.tivCity.setText("Lyon");

        // Saving is a backend call; the screen finishes only after it, which await waits for.
        screen.findViewById(R.id.btn_save).performClick();
        await(screen::isFinishing);

        // Signing in again fetches the member anew, so the new last name and city must come from
        // the backend rather than from local state.
        Member saved = signIn(ALICE, ALICE_PASSWORD);
        assertEquals("Durand", saved.getLastName());
        assertEquals("Lyon", saved.getAddress().getCity());
    }

    @Test
    public void changedNotificationSettingsAreSaved() {
        signIn(ALICE, ALICE_PASSWORD);
        NotificationsSettingsActivity screen = Robolectric.buildActivity(NotificationsSettingsActivity.class).setup().get();
        CompoundButton arrival = screen.findViewById(R.id.sw_arrival);
        await(arrival::isChecked); // the backend's settings: an SMS 30 min before arrival

        // Turning off the arrival SMS is stored as -1 below, while the departure SMS keeps its 30
        // minutes.
        arrival.setChecked(false);
        ((CompoundButton) screen.findViewById(R.id.sw_push_notif)).setChecked(false);
        screen.findViewById(R.id.btn_save).performClick();
        await(screen::isFinishing);

        // Reads the settings straight from the backend, through a fresh callback, once the screen
        // has finished.
        Result<MemberSettings> settings = new Result<>();
        ApiService.getInstance(app).getMemberSettings(settings);
        await(() -> settings.done);
        assertEquals(-1, settings.value.getSmsBeforeArrivalTime());
        assertEquals(30, settings.value.getSmsBeforeDepartureTime());
        assertEquals(false, settings.value.isSendPushNotifications());
    }

    @Test
    public void aChangedPasswordIsTheOneThatSignsIn() {
        signIn(ALICE, ALICE_PASSWORD);
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_current_password)).setText(ALICE_PASSWORD);
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("Fresh2025pw");

        // The change is sent to the backend, and the screen finishes after the answer.
        screen.findViewById(R.id.btn_save_changes).performClick();
        await(screen::isFinishing);

        // Logs out locally before signing in with the new password.
        PreferenceHelper.getInstance().logoutUser(null);
        assertEquals(ALICE, signIn(ALICE, "Fresh2025pw").getLogin());
        // The old password must now fail: authenticate answers with an error instead of a member.
        Result<Member> old = new Result<>();
        ApiService.getInstance(app).authenticate(ALICE, ALICE_PASSWORD, "YOUR_APP_ID", old);
        await(() -> old.done);
        assertNotNull(old.error);
    }

    @Test
    public void theChosenProfileLanguageIsSaved() {
        signIn(ALICE, ALICE_PASSWORD);
        ProfileLanguageActivity screen = Robolectric.buildActivity(ProfileLanguageActivity.class).setup().get();
        AutoCompleteTextView languages = screen.findViewById(R.id.spinner_selected_language);
        // Before any change the drop-down shows the member's current language.
        assertEquals("Français", languages.getText().toString());

        languages.getOnItemClickListener().onItemClick(null, null, 2, 2); // a tap on "Español" in the drop-down
        screen.findViewById(R.id.btn_save_changes).performClick();
        await(screen::isFinishing);

        // The locale is read back from a new sign-in; "es" is what the backend stores for the
        // chosen entry.
        assertEquals("es", signIn(ALICE, ALICE_PASSWORD).getLocale());
    }

    @Test
    public void aTechnicianSeesTheUnavailableVehiclesAndFiltersThemByPlate() {
        // A technician member of the seed, the only kind for whom this screen lists vehicles.
        signIn("tom@glide.example", "Wrench2024");
        TechnicianAccessActivity screen = Robolectric.buildActivity(TechnicianAccessActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount()); // the Megane, out of service

        ((EditText) screen.findViewById(R.id.et_plate_number)).setText("GL-1");

        // The plate filter works on the list at once, with no await before this check; "GL-1"
        // matches none of the listed vehicles, so the count drops from 1 to 0.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aCardRegisteredOnThePaymentPageIsShown() throws Exception {
        signIn(ALICE, ALICE_PASSWORD);
        PaymentInformationActivity screen = Robolectric.buildActivity(PaymentInformationActivity.class).setup().get();
        TextView addOrUpdate = screen.findViewById(R.id.btn_add_or_update);
        // The button's label shows whether a card exists: the add label means none is registered
        // yet, and after registration it must read as the update label.
        await(() -> app.getString(R.string.register_add_payment_method).contentEquals(addOrUpdate.getText()));

        addOrUpdate.performClick();
        // Tapping the button opens a dialog that hosts a WebView for the payment page.
        await(() -> ShadowDialog.getLatestDialog() != null);
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        // Robolectric's WebView loads nothing: the test submits the page's form and hands the client where it goes
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        // The regex takes the form's action and the value of its orderCode field; without DOTALL
        // the dot stops at line breaks, so both must sit on one line of the page's HTML.
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"orderCode\" value=\"([^\"]+)\"")
                .matcher(new String(page.openStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(form.find());
        // The action is resolved against the page's URL and the order code added as a query, then
        // passed to the WebView client's onPageStarted as if the WebView had navigated there.
        shadowOf(web).getWebViewClient().onPageStarted(web, new URL(page, form.group(1)) + "?orderCode=" + form.group(2), null);

        // The card views are looked up again on each pass, because tv_card_number can only be
        // found once the screen shows the registered card.
        await(() -> screen.findViewById(R.id.tv_card_number) != null);
        assertEquals("4242 42XX XXXX 4242", ((TextView) screen.findViewById(R.id.tv_card_number)).getText().toString());
        assertEquals("12/2030", ((TextView) screen.findViewById(R.id.tv_expiry_date)).getText().toString());
        // The shadow drawable records the resource it was created from, which tells which card
        // logo is shown.
        assertEquals(R.drawable.ic_card_visa, shadowOf(((ImageView) screen.findViewById(R.id.iv_card_type)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.payment_update_payment_method), addOrUpdate.getText().toString());
    }

    @Test
    public void switchingProfileFromTheAccountMenuMakesTheOtherCompanysMemberTheSessions() {
        // A member with profiles in two companies.
        signIn("lea@glide.example", "TwoJobs2024");
        // signIn waits only for the member; the profiles reach SessionData later, so the test
        // waits for them before opening the menu.
        await(() -> SessionData.getInstance().getProfiles() != null);
        View menu = openTab(R.id.action_account).getView();
        assertEquals("Glide France", ((TextView) menu.findViewById(R.id.tv_active_profile)).getText().toString());
        // Drops the intents queued so far, so the next one read is the one started by the
        // manage-profiles tap.
        shadowOf(app).clearNextStartedActivities();

        menu.findViewById(R.id.view_manage_profiles).performClick();
        // The intent started from the menu is replayed into the profiles activity.
        MemberProfilesActivity profiles = Robolectric.buildActivity(MemberProfilesActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup others = profiles.findViewById(R.id.layout_other_profiles);
        // Only the profile that is not active is listed in this layout, one for this member.
        await(() -> others.getChildCount() == 1);
        others.getChildAt(0).performClick();
        // Existing comment aside, waiting for the restart is what ensures the switch has finished
        // before SessionData is read.
        await(() -> shadowOf(app).peekNextStartedActivity() != null); // the main screen, started again

        // After the switch, the session's member and company both come from the other company's
        // profile.
        assertEquals("m-lea-lyon", SessionData.getInstance().getMember().getId());
        assertEquals("c-partner-lyon", SessionData.getInstance().getCompany().getId());
        Result<MemberSettings> settings = new Result<>(); // the backend now serves the session as that member
        ApiService.getInstance(app).getMemberSettings(settings);
        await(() -> settings.done);
        assertNull(settings.error);
    }

    @Test
    public void helpOpensAnFaqSection() {
        signIn(ALICE, ALICE_PASSWORD);
        Fragment help = openTab(R.id.action_help);
        LinearLayout sections = help.getView().findViewById(R.id.layout_faq_sections_container);
        // Drops earlier started intents, so the next one read comes from the FAQ tap.
        shadowOf(app).clearNextStartedActivities();

        sections.getChildAt(0).findViewById(R.id.btn_faq_title).performClick();

        Intent faq = shadowOf(app).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), faq.getComponent().getClassName());
        FAQActivity screen = Robolectric.buildActivity(FAQActivity.class, faq).setup().get();
        // The FAQ screen's title is the chosen section's name, and its first content line is that
        // section's first question.
        assertEquals("Booking", screen.getTitle().toString());
        LinearLayout contents = screen.findViewById(R.id.layout_faq_contents);
        assertEquals("How do I book a car?", ((TextView) contents.getChildAt(0)).getText().toString());
    }

    @Test
    public void loggingOutClearsTheSessionAndOpensTheSignInScreen() {
        signIn(ALICE, ALICE_PASSWORD);
        MyAccountFragment account = openTab(R.id.action_account);
        shadowOf(app).clearNextStartedActivities();

        // Logging out acts on the tap itself; no await comes before the checks.
        account.getView().findViewById(R.id.tv_log_out).performClick();

        assertEquals(AuthentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The session's member, the stored token and the stored member must all be cleared.
        assertNull(SessionData.getInstance().getMember());
        assertNull(PreferenceHelper.getInstance().getToken());
        assertNull(PreferenceHelper.getInstance().getMember());
    }

    // ------------------------------------------------------------------ helpers

    private Member signIn(String login, String password) {
        // Signs in through the API rather than a screen, waits for the answer, fails the test on
        // an error and returns the member.
        Result<Member> session = new Result<>();
        ApiService.getInstance(app).authenticate(login, password, "YOUR_APP_ID", session);
        await(() -> session.done);
        assertNull(session.error);
        return session.value;
    }

    /** Opens the main screen of the signed-in member on a tab of its bottom bar. */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F openTab(int item) {
        // Builds a new MainActivity on each call; idling after setSelectedItemId lets the tab's
        // fragment transaction commit before the container is read. The cast is unchecked, so the
        // caller's fragment type must match the tab, or the assignment throws ClassCastException.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.bottomNavigationView.setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        return (F) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void next(Activity registration) {
        // Idling after the tap lets the next step's view attach before the test reads it.
        registration.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar yearsFromNow(int years) {
        // Calendar.add shifts only the year and clamps the day where needed, e.g. 29 February 2024
        // minus 5 years gives 28 February 2019.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, years);
        return date;
    }

    /** Runs the main looper until the backend's answer has been handled. */
    private static void await(BooleanSupplier condition) {
        // Each pass runs the tasks queued on the main looper, where backend answers are handled,
        // then sleeps 5 ms so network threads can progress.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set instead of dropping it; the loop goes on until the
                // condition holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more after the loop, so a condition met on the last pass
        // still passes and a timeout fails with this message.
        assertTrue("no answer from the backend", condition.getAsBoolean());
    }

    /**
     * Captures the single ApiResult callback of one call. done is volatile and written after value
     * or error, so a polling thread that sees done true also sees what was stored.
     */
    private static final class Result<T> implements ApiService.ApiResult<T> {
        volatile boolean done;
        T value;
        Error error;

        @Override
        public void success(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void error(Error error) {
            this.error = error;
            done = true;
        }
    }
}
