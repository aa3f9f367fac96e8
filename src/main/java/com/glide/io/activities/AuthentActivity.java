/*
 * Runs the login screen, which has an email/password sign-in, a password-reset mode and a single
 * sign-on path built on the AppAuth OpenID Connect authorization-code flow. Field checks in
 * signInOrResetPasswordAction lead to signIn or resetPassword. A successful sign-in refreshes
 * upcoming bookings, and then pushNextActivity sends the member to profile completion, back to the
 * caller or to the home screen. The SSO path runs in a fixed order: onEmailEntered stores
 * ssoConfig, setUpAppAuth fills authService and authRequestBuilder, onActivityResult exchanges the
 * code, the userinfo call fills userInfo, and loginWithOAuthUserInfo logs in to the backend or
 * opens registration. The public static methods only forward to the instance's own members.
 */
package com.glide.io.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.glide.io.R;
import com.glide.io.adapter.DialogAdapter;
import com.glide.io.fragments.account.B2CCountryPickerFragment;
import com.glide.io.fragments.account.RegistrationInvitationCodeFragment;
import com.glide.io.fragments.account.SSOEmailFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Company;
import com.glide.io.models.account.Member;
import com.glide.io.models.account.OAuthUserInfo;
import com.glide.io.models.account.SSOConfig;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.Error;
import com.glide.io.models.booking.MemberBookingsResponse;
import com.glide.io.network.ApiService;
import com.glide.io.network.AuthStateManager;
import com.glide.io.utils.ErrorHelper;
import com.glide.io.utils.Log;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.ValidatorHelper;
import com.glide.io.utils.analytics.TrackingUtils;
import com.glide.io.utils.notifications.NotificationsUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;

import okio.Okio;

/**
 * Acts as host for two dialogs. The country picker's callback opens registration for the chosen
 * company, and the SSO email dialog's callback starts the single sign-on flow.
 */
public class AuthentActivity extends BaseActivity
                             implements B2CCountryPickerFragment.B2CCountryPickerListener, SSOEmailFragment.OnEmailEnteredListener {

    public static final String TAG = "AuthentActivity";

    /**
     * Right drawable of EditText element.
     */
    public static final int RIGHT_DRAWABLE = 2;

    /**
     * Bottom drawable of EditText element.
     */
    public static final int BOTTOM_DRAWABLE = 3;

    /**
     * Hit of right drawable.
     */
    public static final int RIGHT_DRAWABLE_HIT = 20;

    /**
     * EditText with user email zone.
     */
    public EditText etLogin;

    /**
     * EditText with user account password zone.
     */
    public EditText etPassword;

    /**
     * Text view link  with forgot password action.
     */
    public TextView tvForgotPwd;

    /**
     * Button for start authentication or password reset sequence.
     */
    public Button btnSignIn;

    /**
     * True if password is visible.
     */
    public boolean isShowingPasswordNeeded = false;

    /**
     * True if show/hide password icon has been used.
     */
    public boolean isShowingPasswordUsed = false;

    /**
     * True if password reset mode has been turned on.
     */
    public boolean isInForgotPasswordMode = false;

    /**
     * Read from the launch intent in onCreate. When true, the back button is shown, and a login
     * that needs no profile completion ends with RESULT_OK instead of opening the home screen.
     */
    public boolean loginAndFallback = false;
    /**
     * Read from the launch intent under KEY_INTENT_EXTRA_CODE_LOGIN_AND_FALLBACK_COMPANY_ID, and
     * null when that extra is absent.
     */
    public String loginAndFallbackCompanyId;
    public final static String KEY_INTENT_EXTRA_CODE_LOGIN_AND_FALLBACK = "loginAndFallback";
    public final static String KEY_INTENT_EXTRA_CODE_LOGIN_AND_FALLBACK_COMPANY_ID = "loginAndFallbackCompanyId";
    public final static int INTENT_REQUEST_CODE_LOGIN = 9703;

    /** Auth identifier */
    public static final int REQUEST_CODE_AUTH = 3580; // App Auth request code
    /**
     * onActivityResult handles the results for the three request codes only when resultCode is
     * RESULT_OK. For this code it then opens the registration form.
     */
    public static final int REQUEST_CODE_WELCOME_TEST_DRIVE = 1000; // Welcome test drive request code
    /**
     * openRegistrationForm uses this code for every registration, SSO or not. On RESULT_OK the
     * backend login is retried with the stored userInfo, and that retry does nothing when userInfo
     * is null.
     */
    public static final int REQUEST_CODE_SSO_REGISTRATION_SUCCESS = 7360; // SSO Registration success request code
    /**
     * Set by the onEmailEntered success callback. It must be set before setUpAppAuth runs, because
     * that method reads the realm and the base URL from it.
     */
    public SSOConfig ssoConfig;
    /**
     * This field and the next three are filled together by setUpAppAuth. Any later use of them
     * needs that method to have run first.
     */
    public AuthStateManager authStateManager;
    public AuthorizationService authService;
    /**
     * The userinfo endpoint of the current realm, which exchangeAuthorizationCode calls with the
     * bearer access token.
     */
    public URL userInfoEndpoint;
    public AuthorizationRequest.Builder authRequestBuilder;
    /**
     * Built from the userinfo JSON, with the access token added afterwards. loginWithOAuthUserInfo
     * does nothing while this is null.
     */
    public OAuthUserInfo userInfo;

    /**
     * Generate a correct error message function of data entry errors on user
     * profile access zone.
     * @param isEmailEmpty true if the email is empty.
     * @param isPasswordEmpty true if the password is empty.
     * @param emailIsValid true if the email matches the expected pattern.
     * @return relevant error message.
     */
    private String generateErrorMessage(boolean isEmailEmpty, boolean isPasswordEmpty, boolean emailIsValid) {
        // Builds the message from the flags in a fixed order. Example: an empty email and an empty
        // password give the empty-email text, a newline, and the empty-password text. A non-empty
        // invalid email with a password gives only the pattern text. When the email is empty,
        // emailIsValid is ignored, so only one email message can appear.
        final StringBuilder errorMessage = new StringBuilder();
        final Resources resources = getResources();
        if (isEmailEmpty) {
            errorMessage.append(resources.getString(R.string.authen_empty_email));
        } else {
            if (!emailIsValid) {
                errorMessage.append(resources.getString(R.string.authen_email_incorrect_pattern));
            }
        }

        if (isPasswordEmpty) {
            // The newline is added only as a separator after an email message. When the password
            // message is the only one, it has no leading line break.
            errorMessage.append(errorMessage.length() > 0 ? "\n" : "");
            errorMessage.append(resources.getString(R.string.authen_empty_password));
        }

        return errorMessage.toString();
    }

    /**
     * @return proper field focus change listener. Depending on if edit text field
     * obtains or loses focus, particular keyboard mode is enabled or disabled.
     */
    private OnFocusChangeListener generateFocusChangeListener() {
        // Both fields use this same listener shape, so the keyboard follows focus as it moves
        // between login and password.
        return (view, hasFocus) -> {
            if (hasFocus) {
                showKeyboard(view);
            } else {
                hideKeyboard(view);
            }
        };
    }

    /**
     * Show or hide password content in password edit field when the right
     * drawable is touched.
     * @param password edit text with password field
     * @return listener for show/hide password action
     */
    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener generateShowPasswordListener(EditText password) {
        return (view, event) -> {
            // The check runs only on finger release and only when the field holds text. Any such
            // touch marks the toggle as used, even one outside the icon.
            if (event.getAction() == MotionEvent.ACTION_UP && password.getText().toString().length() > 0) {
                isShowingPasswordUsed = true;

                // The touch counts as a hit when the raw x coordinate lies within the right icon's
                // width plus RIGHT_DRAWABLE_HIT of the field's right edge. Example: a right edge
                // of 1000 and an icon 48 wide give hits for x of 932 or more. The field must have
                // a right compound drawable.
                if (event.getRawX() >= (password.getRight() - password.getCompoundDrawables()[RIGHT_DRAWABLE].getBounds().width() - RIGHT_DRAWABLE_HIT)) {
                    isShowingPasswordNeeded = !isShowingPasswordNeeded;
                    showPassword(isShowingPasswordNeeded);
                    // Returning true consumes the release, so the EditText's own touch handling
                    // does not run for a toggle tap. Returning false lets every other touch reach
                    // the field as usual.
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * On the login field, move the focus to the second field when the first one is filled;
     * on the password field, hide the keyboard and start the sign in.
     * @return OnEditorActionListener
     */
    private OnEditorActionListener generateEditorActionListener(EditText inputFieldOne, EditText inputFieldTwo, boolean isLogin) {
        return (textView, actionId, keyEvent) -> {
            // NEXT and DONE are handled the same way. The lambda returns true for every action id,
            // so the default IME behaviour never runs for this field.
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                if (isLogin) {
                    // Focus moves to the password field only when the login field has text. With
                    // an empty login, the password field is made non-focusable, so focus stays
                    // where it is.
                    if (inputFieldOne.getText().toString().length() > 0) {
                        inputFieldOne.clearFocus();
                        inputFieldOne.setNextFocusDownId(inputFieldTwo.getId());
                        inputFieldTwo.setFocusable(true);
                        inputFieldTwo.setFocusableInTouchMode(true);
                        inputFieldTwo.requestFocus();
                    } else {
                        inputFieldTwo.setFocusable(false);
                    }
                } else {
                    // The keyboard is hidden first, then the same validation and dispatch as the
                    // sign-in button runs, with a null view.
                    hideKeyboard(textView);
                    signInOrResetPasswordAction(null);
                }
            }
            return true;
        };
    }

    /**
     * Hides the soft keyboard through the window token of the given view. A null view makes this a
     * no-op.
     */
    private void hideKeyboard(View vCurrent) {
        InputMethodManager im = (InputMethodManager) AuthentActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (vCurrent != null) {
            IBinder ibToken = vCurrent.getWindowToken();
            im.hideSoftInputFromWindow(ibToken, 0);
        }
    }

    @Override
    @NonNull
    public Bundle getScreenTrackingParams() {
        // These analytics parameters tag every screen view of this activity as the Login page.
        Bundle params = new Bundle();
        params.putString("pageTopCategory", "Login");
        params.putString("pageCategory", "Login");
        params.putString("screenName", "Login");
        return params;
    }

    /**
     * Check and set authentication action.
     * @param view pointer.
     */
    public void signInOrResetPasswordAction(View view) {
        // The password counts as empty only outside forgot-password mode, because the field is
        // hidden in that mode and a reset needs only the email.
        final boolean isLoginEmpty = ValidatorHelper.isFieldEmpty(etLogin);
        final boolean isPasswordEmpty = !this.isInForgotPasswordMode && ValidatorHelper.isFieldEmpty(etPassword);
        // The email is validated even when it is empty. generateErrorMessage then shows only the
        // empty-email text for that case.
        final boolean emailIsValid = ValidatorHelper.validateEmail(etLogin.getText().toString());

        // Any failed check shows one dialog with all messages combined. Otherwise the current mode
        // decides whether a reset email is sent or a sign-in is attempted.
        if (isLoginEmpty || isPasswordEmpty || !emailIsValid) {
            DialogAdapter.generateAndShowSimpleDialog(this, generateErrorMessage(isLoginEmpty, isPasswordEmpty, emailIsValid));
        } else {
            if (isInForgotPasswordMode) {
                resetPassword(etLogin.getText().toString());
            } else {
                signIn(etLogin.getText().toString(), etPassword.getText().toString());
            }
        }
    }

    /**
     * Show the registration invitation code dialog.
     * @param view pointer.
     */
    public void registerAction(View view) {
        // Opens the invitation-code dialog, with this activity passed as its host.
        new RegistrationInvitationCodeFragment()
                .show(getSupportFragmentManager(), "RegistrationInvitationCodeFragment", this);
    }

    /**
     * Go to home screen without login.
     * @param view pointer.
     */
    public void discoverApplication(View view) {
        // Works in two steps: it fetches the app's company, then fetches the full company by its
        // id. The home screen opens whether or not the second call succeeds. If the first call
        // fails, only an error is shown and the user stays on this screen.
        final ProgressDialog progressDialog = DialogAdapter.generateProgressDialog(AuthentActivity.this, "");
        progressDialog.show();

        ApiService.getInstance(AuthentActivity.this).getCompanyForApp(new ApiService.ApiResult<Company>() {
            @Override
            public void error(Error error) {
                ErrorHelper.showErrorMessage(AuthentActivity.this, error);
                progressDialog.dismiss();
            }

            @Override
            public void success(Company company) {

                // The summary company and its id are stored before the second request, so the
                // session already holds a company if the full fetch fails.
                SessionData.getInstance().setCompany(company);
                PreferenceHelper.getInstance().setLastConnectedUserCompanyId(company.getId());

                //get full company information
                ApiService.getInstance(AuthentActivity.this).getCompany(company.getId(), new ApiService.ApiResult<Company>() {
                    @Override
                    public void error(Error error) {
                        progressDialog.dismiss();
                        // On error the session keeps the summary company from the first call, and
                        // the user is still sent home and tracked.
                        startActivity(getHomeIntent(AuthentActivity.this));
                        trackDiscoverApp(AuthentActivity.this);
                    }

                    @Override
                    public void success(Company company) {
                        progressDialog.dismiss();
                        SessionData.getInstance().setCompany(company);
                        startActivity(getHomeIntent(AuthentActivity.this));
                        trackDiscoverApp(AuthentActivity.this);
                    }
                });
            }
        });
    }

    /**
     * makeRestartActivityTask clears the task and makes MainActivity its root, so Back from home
     * does not return to this login screen.
     */
    private Intent homeIntent() {
        final Intent intent = new Intent(AuthentActivity.this, MainActivity.class);
        return Intent.makeRestartActivityTask(intent.getComponent());
    }

    private void trackDiscoverAppEvent() {

        Bundle params = new Bundle();
        params.putString("eventCategory", "DiscoverApp");
        params.putString("eventAction", "DiscoverApp");

        TrackingUtils.trackEvent(params);
    }

    /**
     * Close the screen.
     */
    public void backAction(View view) {
        finish();
    }

    /**
     * Switch password section visibility.
     * @param view pointer
     */
    public void forgotPasswordAction(View view) {
        // Each call flips the mode. It hides or shows the password field and swaps the link and
        // button labels. The forgot-password screen view is tracked only when the mode is entered,
        // not when it is left.
        this.isInForgotPasswordMode = !this.isInForgotPasswordMode;
        this.etPassword.setVisibility(this.isInForgotPasswordMode ? View.GONE : View.VISIBLE);
        this.tvForgotPwd.setText(this.isInForgotPasswordMode ? R.string.authen_tv_log : R.string.authen_tv_forgot);
        this.btnSignIn.setText(this.isInForgotPasswordMode ? R.string.account_restore : R.string.account_valid);

        if (this.isInForgotPasswordMode) {
            trackForgotPasswordScreen();
        }
    }

    /**
     * Show on the screen access keyboard depends on currently chosen view.
     * @param view which is focused.
     */
    private void showKeyboard(View view) {
        // Forces the soft keyboard through toggleSoftInput. The view is checked only for null and
        // does not pick which window receives input.
        InputMethodManager im = (InputMethodManager) AuthentActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Initialize main tied view objects.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {

        // Called from onCreate after setContentView, so these ids must exist in the
        // activity_authen layout.
        etLogin = findViewById(R.id.account_email);
        etPassword = findViewById(R.id.account_password);
        tvForgotPwd = findViewById(R.id.account_tv_forgot);
        btnSignIn = findViewById(R.id.account_button_valid);

        View discoverBtn = findViewById(R.id.account_button_discover);
        // The discover button and the SSO container are hidden each time the views are set up.
        discoverBtn.setVisibility(View.GONE);

        // Control login email field zone.
        etLogin.setOnFocusChangeListener(generateFocusChangeListener());
        // Login field by `x` cross click.
        etLogin.setOnTouchListener((view, event) -> {
            // Same hit test as the password toggle, with the same geometry. A release on the right
            // icon of a non-empty login field clears its text and consumes the touch.
            if (event.getAction() == MotionEvent.ACTION_UP && etLogin.getText().toString().length() > 0) {
                if (event.getRawX() >= (etLogin.getRight() - etLogin.getCompoundDrawables()[RIGHT_DRAWABLE].getBounds().width() - RIGHT_DRAWABLE_HIT)) {
                    etLogin.setText(null);
                    return true;
                }
            }
            return false;
        });

        // Control password field zone.
        final Typeface typeface = etLogin.getTypeface();
        etPassword.setTypeface(typeface);
        etPassword.setOnFocusChangeListener(generateFocusChangeListener());
        // Visibility toggle for password field.
        if (!isShowingPasswordUsed) {
            etPassword.setOnTouchListener(generateShowPasswordListener(etPassword));
        }

        // Keyboard action configuration.
        etLogin.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etLogin.setOnEditorActionListener(generateEditorActionListener(etLogin, etPassword, true));
        etPassword.setOnEditorActionListener(generateEditorActionListener(etLogin, etPassword, false));

        // Pre-fills the last login stored in preferences. With no stored login, the field keeps
        // its layout default.
        final String email = PreferenceHelper.getInstance().getLastLogin();
        if (email != null) {
            etLogin.setText(email);
        }

        findViewById(R.id.account_sso_container_view).setVisibility(View.GONE);
    }

    /**
     * For password field displaying.
     * @param toShow true if you need to display password in clear pattern.
     */
    private void showPassword(boolean toShow) {
        // The input type change can reset the font and the cursor, so the typeface is set again
        // and the cursor is put back at the end of the text. Only the right icon is swapped, to
        // the focused eye when the password is shown. The left, top and bottom drawables are kept.
        final Typeface typeface = etLogin.getTypeface();
        etPassword.setInputType(toShow ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setTypeface(typeface);
        etPassword.setSelection(etPassword.getText().length());
        etPassword.setCompoundDrawablesWithIntrinsicBounds(etPassword.getCompoundDrawables()[0], etPassword
                        .getCompoundDrawables()[1],
                toShow ? getResources().getDrawable(R.drawable.icon_view_focus) : getResources().getDrawable(R.drawable.icon_view),
                etPassword.getCompoundDrawables()[BOTTOM_DRAWABLE]);
    }

    /**
     * Call server api to reset forgotten mobility account password.
     * @param email user identifier.
     */
    private void resetPassword(String email) {
        // Sends a reset request for the email. Success shows a confirmation toast and failure
        // shows the server error. Both outcomes are tracked, and the screen stays in
        // forgot-password mode.
        ApiService.getInstance(this).resetPassword(email, new ApiService.ApiResult<Void>() {
            @Override
            public void error(Error error) {
                Log.d(TAG, "reset password failed : " + error.getStatus() + ", message : " + error.getMessage());
                ErrorHelper.showErrorMessage(AuthentActivity.this, error);
                reportResetPasswordResult(AuthentActivity.this, false);
            }

            @Override
            public void success(Void result) {
                final Resources resources = getResources();
                Toast.makeText(AuthentActivity.this, resources.getString(R.string.authen_forgot_password_confirm), Toast.LENGTH_SHORT).show();
                reportResetPasswordResult(AuthentActivity.this, true);
            }
        });
    }

    /**
     * Open welcome test drive activity if needed or registration page
     */
    private void showWelcomeTestDriveOrRegistrationPage() {
        // Only the first upcoming booking is checked. A non-null one opens the welcome screen,
        // with a Type extra for a test drive or a replacement vehicle, or with no Type extra for
        // any other booking. RESULT_OK from that screen leads to the registration form in
        // onActivityResult. With no booking, the form opens directly with a null company and no
        // user info.
        trackIncompleteProfileEvent();

        //Check if member has upcoming booking to launch welcome test drive screen
        final ArrayList<Booking> bookings =  SessionData.getInstance().getUpcomingBookings();
        boolean openRegistrationLocal = true;

        if (bookings != null && !bookings.isEmpty()) {
            final Booking upComingBooking = bookings.get(0);
            if (upComingBooking != null) {
                final Intent intent = new Intent(AuthentActivity.this, WelcomeTestDriveActivity.class);
                if (upComingBooking.isTestDrive()) {
                    intent.putExtra("Type", WelcomeTestDriveActivity.Type.TEST_DRIVE);
                } else if (upComingBooking.isReplacementVehicle()) {
                    intent.putExtra("Type", WelcomeTestDriveActivity.Type.REPLACEMENT_VEHICLE);
                }
                // pushNextActivity calls this method only when the member requires profile
                // completion, so this stores true.
                SessionData.getInstance().setShouldShowBookingDynamicHelp(SessionData.getInstance().getMember().requiresProfileCompletion());
                startActivityForResult(intent, REQUEST_CODE_WELCOME_TEST_DRIVE);
                openRegistrationLocal = false;
            }
        }

        if (openRegistrationLocal) openRegistrationForm(null, null);
    }

    /**
     * Call server api to receive the specificated user data `token`.
     * @param username user identifier.
     * @param password user password.
     */
    private void signIn(String username, String password) {
        // After a successful authenticate call, bookings are refreshed before routing, because
        // pushNextActivity may read the upcoming bookings to pick the welcome screen. Routing runs
        // whether the refresh succeeds or fails.
        final ProgressDialog progressDialog = DialogAdapter.generateProgressDialog(AuthentActivity.this, getString(R.string.authen_connection_dialog));
        progressDialog.show();
        String Company_Id = "YOUR_APP_ID";

        ApiService.getInstance(AuthentActivity.this)
                .authenticate(username, password, Company_Id, new ApiService.ApiResult<Member>() {
                    @Override
                    public void error(Error error) {
                        // The dialog is dismissed and the error shown only while the activity is
                        // alive and the dialog is still up. The failed login is tracked in every
                        // case.
                        if (!isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            ErrorHelper.showErrorMessage(AuthentActivity.this, error);
                        }

                        reportLoginResult(AuthentActivity.this, false);
                    }

                    @Override
                    public void success(Member member) {

                        // Refresh bookings, then launch the next screen
                        SessionData.getInstance().refreshUpcomingBookings(AuthentActivity.this, new ApiService.ApiResult<MemberBookingsResponse>() {
                            @Override
                            public void success(MemberBookingsResponse bookings) {
                                if (!isFinishing() && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                proceedToNextScreen(AuthentActivity.this);
                            }

                            @Override
                            public void error(Error error) {
                                if (!isFinishing() && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                proceedToNextScreen(AuthentActivity.this);
                            }
                        });
                        // The topic subscription and the success tracking start right after the
                        // refresh is launched. They do not wait for the refresh to return.
                        NotificationsUtils.subscribeToMemberTopic(member.getId());
                        reportLoginResult(AuthentActivity.this, true);
                    }
                });
    }

    private void trackIncompleteProfileEvent() {

        Bundle params = new Bundle();
        params.putString("eventCategory", "Profile");
        params.putString("eventAction", "IncompleteProfile");

        TrackingUtils.trackEvent(params);
    }

    private void trackForgotPasswordScreen() {

        Bundle params = new Bundle();
        params.putString("pageTopCategory", "Login");
        params.putString("pageCategory", "ForgotPassword");
        params.putString("screenName", "ForgotPassword");

        TrackingUtils.trackScreenView(params);
    }

    /**
     * The label carries "true" or "false" as a string. isExplicitLogin is always "true" for
     * sign-ins from this screen.
     */
    private void trackLoginEvent(boolean success) {

        Bundle params = new Bundle();
        params.putString("eventCategory", "Member");
        params.putString("eventAction", "Login");
        params.putString("eventLabel", String.valueOf(success));
        params.putString("isExplicitLogin", String.valueOf(true));

        TrackingUtils.trackEvent(params);
    }

    private void trackResetPasswordEvent(boolean success) {

        Bundle params = new Bundle();
        params.putString("eventCategory", "Member");
        params.putString("eventAction", "ResetPassword");
        params.putString("eventLabel", String.valueOf(success));

        TrackingUtils.trackEvent(params);
    }

    /**
     * This static helper and the one below only forward the result to the activity's private
     * tracking methods.
     */
    public static void reportLoginResult(AuthentActivity authentActivity, boolean success) {
        authentActivity.trackLoginEvent(success);
    }

    public static void reportResetPasswordResult(AuthentActivity authentActivity, boolean success) {
        authentActivity.trackResetPasswordEvent(success);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // block screen capture
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_authen);
        // The back button is shown only in fallback mode, where backAction finishes the screen so
        // the caller receives its result.
        loginAndFallback = getIntent().getBooleanExtra(KEY_INTENT_EXTRA_CODE_LOGIN_AND_FALLBACK, false);
        loginAndFallbackCompanyId = getIntent().getStringExtra(KEY_INTENT_EXTRA_CODE_LOGIN_AND_FALLBACK_COMPANY_ID);
        findViewById(com.rcimobility.engie.carsharing.R.id.btn_back).setVisibility(loginAndFallback ? View.VISIBLE : View.GONE);

        final ApiService service = ApiService.getInstance(AuthentActivity.this);
        // A missing network only triggers a warning dialog. initViews still runs, so the form
        // stays usable.
        if (!service.verifyConnection()) {
            DialogAdapter.generateAndShowSimpleDialog(this, getResources().getString(R.string.error_network_not_available));
        }
        initViews();
    }

    @Override
    public void onPause() {
        // Clears focus and hides the keyboard for both fields, so the keyboard does not stay up
        // while the screen is paused. etLogin is set in onCreate, so it is not null-checked here.
        etLogin.clearFocus();
        hideKeyboard(etLogin);
        if (etPassword != null) {
            etPassword.clearFocus();
            hideKeyboard(etPassword);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // The typed password is cleared each time the screen stops, so after coming back the user
        // must enter it again. The login email is kept.
        if (etPassword != null) {
            etPassword.setText(null);
        }
        super.onStop();
    }

    /**
     * The checks run in priority order. Profile completion comes first, even in fallback mode.
     * Fallback mode then returns RESULT_OK to the caller. Otherwise the home screen opens, with a
     * tutorial flag looked up by the member's login. The home branch expects a member in the
     * session.
     */
    private void pushNextActivity() {
        final Member member = SessionData.getInstance().getMember();
        if (member != null && member.requiresProfileCompletion()) {
            showWelcomeTestDriveOrRegistrationPage();
        } else if(loginAndFallback) {
            setResult(RESULT_OK);
            finish();
        } else {
            final Intent intent = homeIntent();
            String login = SessionData.getInstance().getMember().getLogin();
            boolean isTutorialNeeded = PreferenceHelper.getInstance().isTutorialNeeded(login);
            intent.putExtra("isTutorialNeeded", isTutorialNeeded);
            startActivity(intent);
        }
    }

    /**
     * Opens the SSO email dialog, which reports back through onEmailEntered.
     */
    public void ssoAction(View view) {

        SSOEmailFragment ssoEmailFragment = new SSOEmailFragment();
        ssoEmailFragment.show(getSupportFragmentManager(), "SSOEmailFragment", this);
    }

    @Override
    public void onEmailEntered(String email) {
        // Looks up the SSO configuration for the email. A null configuration only dismisses the
        // dialog. Otherwise AppAuth is set up and the browser authorization flow starts under
        // REQUEST_CODE_AUTH. A malformed userinfo URL shows a generic error.
        final ProgressDialog progressDialog = new ProgressDialog(AuthentActivity.this);
        progressDialog.show();
        String Company_Id = "YOUR_APP_ID";

        ApiService.getInstance(AuthentActivity.this).getSSOConfig(Company_Id, email, new ApiService.ApiResult<SSOConfig>() {
            @Override
            public void error(Error error) {
                progressDialog.dismiss();
                ErrorHelper.showErrorMessage(AuthentActivity.this, error);
            }

            @Override
            public void success(SSOConfig ssoConfig) {
                progressDialog.dismiss();
                if (ssoConfig != null) {
                    setSsoConfig(AuthentActivity.this, ssoConfig);
                    try {
                        setUpAppAuth();
                        Intent authIntent = authService.getAuthorizationRequestIntent(AuthentActivity.this.authRequestBuilder.build());
                        startActivityForResult(authIntent, REQUEST_CODE_AUTH);

                    } catch (MalformedURLException error) {
                        Log.d(TAG, "failed to initialize AppAuth", error);
                        Resources resources = AuthentActivity.this.getResources();
                        final String unspecifiedError = resources.getString(R.string.unspecified_error);
                        DialogAdapter.generateAndShowSimpleDialog(AuthentActivity.this, unspecifiedError);
                    }
                }
            }

        });
    }

    private void setUpAppAuth() throws MalformedURLException {

        // The default base is built from the realm. A configured base URL replaces it, and
        // "realms/" is added straight after it, so that URL must end with a slash. Example: a base
        // B and a realm R give B + "realms/R/protocol/openid-connect", to which "/auth", "/token"
        // and "/userinfo" are added.
        String realm = ssoConfig.getRealm();
        String baseUrl = "https://sso.example/auth/realms/" + realm +
                "/protocol/openid-connect";

        // Use the configured Keycloak base URL when present
        if (ssoConfig.getKeycloakBaseUrl() != null) {
            baseUrl = ssoConfig.getKeycloakBaseUrl() + "realms/" + realm + "/protocol/openid-connect";
        }

        // Stores the configured base URL, which may be null, and the realm in preferences for
        // later use.
        PreferenceHelper.getInstance().setKeycloakBaseUrl(ssoConfig.getKeycloakBaseUrl());
        PreferenceHelper.getInstance().setKeycloakRealmName(realm);

        Uri authorizationEndpoint = Uri.parse(baseUrl + "/auth");

        Uri tokenEndpoint = Uri.parse(baseUrl + "/token");

        // This is the only step here that throws MalformedURLException. Uri.parse does not
        // validate its input.
        userInfoEndpoint = new URL(baseUrl + "/userinfo");

        Uri  redirectUri = Uri.parse("com.example.carsharing:/oauth");

        authStateManager = AuthStateManager.getInstance(this);

        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(authorizationEndpoint, tokenEndpoint);

        // Any previous authorization state is replaced with a fresh one for the new endpoints.
        // Earlier tokens or codes are not kept.
        authStateManager.replace(new AuthState(config));

        AppAuthConfiguration.Builder appAuthConfig = new AppAuthConfiguration.Builder();
        authService = new AuthorizationService(this, appAuthConfig.build());

        // Requests an authorization code with the openid, email and profile scopes. prompt=login
        // asks the server to show its login form each time, even when a session exists there.
        authRequestBuilder = new AuthorizationRequest.Builder(
                authStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                "YOUR_CLIENT_ID".toLowerCase(),
                ResponseTypeValues.CODE,
                redirectUri)
                .setScope("openid email profile")
                .setPrompt("login");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check if we came back from the welcome test drive page
        if (requestCode == REQUEST_CODE_WELCOME_TEST_DRIVE && resultCode == Activity.RESULT_OK) {
            openRegistrationForm(null, null);

        } else if (requestCode == REQUEST_CODE_AUTH && resultCode == Activity.RESULT_OK) {
            // The response and the exception are both read from the same result intent. A present
            // authorization code updates the stored state and starts the token exchange. Without a
            // code, only a failure is logged.
            AuthorizationResponse authResp = AuthorizationResponse.fromIntent(data);
            AuthorizationException authEx = AuthorizationException.fromIntent(data);
            if (authResp != null && authResp.authorizationCode != null) {
                // update session with auth code flow response and obtain a token.
                authStateManager.updateAfterAuthorization(authResp, authEx);
                try {
                    exchangeAuthorizationCode(authResp);
                } catch (ClientAuthentication.UnsupportedAuthenticationMethod unsupportedAuthenticationMethod) {
                    unsupportedAuthenticationMethod.printStackTrace();
                }
            } else if(authEx != null) {
                Log.d(TAG, "Authorization failed");
            }
        } else if (requestCode == REQUEST_CODE_SSO_REGISTRATION_SUCCESS && resultCode == Activity.RESULT_OK) {
            // Registration succeeded, so the backend login is retried with the stored userInfo.
            // For a registration without SSO, userInfo is null and nothing happens.
            loginWithOAuthUserInfo();
        }
    }

    private void loginWithOAuthUserInfo() {
        // Runs only when both userInfo and ssoConfig are set, and otherwise returns silently. The
        // backend answers the access-token login with a status. 200 continues like a password
        // sign-in. 404 opens registration with the SSO super company and the user info. Any other
        // status only dismisses the dialog.
        if(this.userInfo != null) {

            if (this.ssoConfig != null) {
                final ProgressDialog progressDialog = DialogAdapter.generateProgressDialog(AuthentActivity.this, getString(R.string.authen_connection_dialog));
                progressDialog.show();

                ApiService.getInstance(AuthentActivity.this).authenticate(this.userInfo.getAccessToken(), new ApiService.OAuthResult() {
                    @Override
                    public void error(Error error) {
                        progressDialog.dismiss();
                        ErrorHelper.showErrorMessage(AuthentActivity.this, error);
                    }

                    @Override
                    public void success(Integer status) {
                        // The dialog is dismissed at once, so the later isShowing checks in the
                        // refresh callbacks find it already closed.
                        progressDialog.dismiss();
                        switch (status){
                            case 200: {

                                // Refresh bookings, then launch the next screen
                                SessionData.getInstance().refreshUpcomingBookings(AuthentActivity.this,
                                        new ApiService.ApiResult<MemberBookingsResponse>() {
                                            @Override
                                            public void success(MemberBookingsResponse bookings) {
                                                if (!isFinishing() && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                proceedToNextScreen(AuthentActivity.this);
                                            }

                                            @Override
                                            public void error(Error error) {
                                                if (!isFinishing() && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                proceedToNextScreen(AuthentActivity.this);
                                            }
                                        });

                                // A 200 status is taken to mean the backend login has put the
                                // member in the session, whose id is used for the topic.
                                NotificationsUtils.subscribeToMemberTopic(SessionData.getInstance().getMember().getId());

                                break;
                            }
                            case 404: {
                                // Goto registration screen to enter registration form
                                startRegistrationForm(AuthentActivity.this, getSsoConfig(AuthentActivity.this).getSuperCompanyId(), AuthentActivity.getUserInfo(AuthentActivity.this));

                                break;
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Fetches the app's company and opens the registration form for it, with no SSO user info. A
     * failed fetch shows the error and stays on this screen.
     */
    private void goToRegistration() {
        final ProgressDialog progressDialog = DialogAdapter.generateProgressDialog(AuthentActivity.this, "");
        progressDialog.show();

        ApiService.getInstance(this).getCompanyForApp(new ApiService.ApiResult<Company>() {
            @Override
            public void error(Error error) {
                ErrorHelper.showErrorMessage(AuthentActivity.this, error);
                progressDialog.dismiss();
            }

            @Override
            public void success(Company company) {
                progressDialog.dismiss();

                startRegistrationForm(AuthentActivity.this, company.getId(), null);
            }
        });
    }

    public static void startRegistrationForm(AuthentActivity activity, String company, OAuthUserInfo userInfo) {
        activity.openRegistrationForm(company, userInfo);
    }

    /**
     * Every registration is started for a result under the SSO success code. Both extras may be
     * null.
     */
    private void openRegistrationForm(String super_company_id, OAuthUserInfo userInfo){
        Intent intent = new Intent(AuthentActivity.this, RegistrationActivity.class);
        intent.putExtra("companyId", super_company_id);
        intent.putExtra("oauthUserInfo", userInfo);
        startActivityForResult(intent, REQUEST_CODE_SSO_REGISTRATION_SUCCESS);
    }

    /**
     * The token request is built from the authorization response. The callback first records the
     * token result in the auth state, whatever the outcome. An error shows its description in a
     * toast. An access token starts the userinfo fetch.
     */
    private void exchangeAuthorizationCode(AuthorizationResponse authResp) throws ClientAuthentication.UnsupportedAuthenticationMethod {

        TokenRequest tokenRequest = authResp.createTokenExchangeRequest();

        AuthState current = authStateManager.getCurrent();
        ClientAuthentication clientAuth = current.getClientAuthentication();
        final ProgressDialog progressDialog = DialogAdapter.generateProgressDialog(AuthentActivity.this, getString(R.string.authen_connection_dialog));
        progressDialog.show();

        authService.performTokenRequest(tokenRequest , clientAuth, (tokenResp, ex) -> {
            authStateManager.updateAfterTokenResponse(tokenResp, ex);
            if(ex != null) {
                progressDialog.dismiss();
                Toast.makeText(getBaseContext(), ex.errorDescription, Toast.LENGTH_SHORT).show();
            } else if (tokenResp != null && tokenResp.accessToken != null) {
                Log.d(TAG, "Access token received");
                // The userinfo call runs on a background thread, because Android forbids network
                // I/O on the main thread. Parsing and the next steps go back to the UI thread.
                new Thread(() -> {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) userInfoEndpoint.openConnection();
                        conn.setRequestProperty("Authorization", "Bearer " + tokenResp.accessToken);
                        // Redirects are not followed, so the bearer token is sent only to the
                        // configured userinfo endpoint.
                        conn.setInstanceFollowRedirects(false);
                        // Reads the whole response body as UTF-8. getInputStream throws
                        // IOException on an HTTP error status, which leads to the catch below.
                        String response = Okio.buffer(Okio.source(conn.getInputStream()))
                                .readString(StandardCharsets.UTF_8);
                        runOnUiThread(() -> {
                            Gson gson = new Gson();
                            this.userInfo = gson.fromJson(response, OAuthUserInfo.class);
                            // The access token is added to the parsed user info, because
                            // loginWithOAuthUserInfo sends it to the backend.
                            this.userInfo.setAccessToken(tokenResp.accessToken);
                            // loginWithOAuthUserInfo opens its own progress dialog, so this one is
                            // closed right after.
                            loginWithOAuthUserInfo();
                            progressDialog.dismiss();
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            Toast.makeText(getBaseContext(), R.string.error_generic, Toast.LENGTH_SHORT).show();
                        });
                    }
                }).start();

            }
        });
    }

    /**
     * Assigns the configuration and returns the value just assigned.
     */
    public static SSOConfig setSsoConfig(AuthentActivity activity, SSOConfig ssoConfig) {
        return  activity.ssoConfig = ssoConfig;
    }

    public static SSOConfig getSsoConfig(AuthentActivity activity) {
        return  activity.ssoConfig;
    }

    /**
     * Forwards to pushNextActivity, which the sign-in and SSO booking-refresh callbacks both use.
     */
    public static void proceedToNextScreen(AuthentActivity activity) {
        activity.pushNextActivity();
    }

    public static Intent getHomeIntent(AuthentActivity activity) {
        return  activity.homeIntent();
    }

    public static AuthorizationService getAuthService(AuthentActivity activity){
        return activity.authService;
    }

    public static AuthorizationRequest.Builder getAuthRequestBuilder(AuthentActivity activity){
        return activity.authRequestBuilder;
    }

    public static void trackDiscoverApp(AuthentActivity authentActivity) {
        authentActivity.trackDiscoverAppEvent();
    }

    /**
     * Forwards to setUpAppAuth, so the same MalformedURLException can reach the caller.
     */
    public static void initAppAuth(AuthentActivity activity) throws MalformedURLException {
        activity.setUpAppAuth();
    }

    public static OAuthUserInfo getUserInfo(AuthentActivity activity) {
        return activity.userInfo;
    }

    /**
     * The chosen company's registration opens without a request code, so its result does not start
     * the SSO login retry.
     */
    @Override
    public void onB2CCompanySelected(String companyId) {
        Intent intent = new Intent(AuthentActivity.this, RegistrationActivity.class);
        intent.putExtra("companyId", companyId);
        startActivity(intent);
    }
}
