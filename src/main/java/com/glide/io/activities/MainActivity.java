/*
 * Hosts the main tabbed screen: a bottom navigation bar whose selection listener swaps a new
 * fragment into the container and moves the custom indicator. onCreate restores the saved member
 * and token, picks the first tab from the intent extras (or shows the tutorial with the bar
 * hidden), registers a booking-update receiver and may launch the in-app review flow. The key tab
 * is visible only while SessionData holds a booking in progress that is a scooter or a VK booking,
 * and both the receiver and onResume recompute this. Each resume also refreshes session data,
 * sends unsent feedback, checks for an in-app message and may open registration.
 */
package com.glide.io.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.glide.io.R;
import com.glide.io.fragments.BaseFragment;
import com.glide.io.fragments.HelpFragment;
import com.glide.io.fragments.TutorialFragment;
import com.glide.io.fragments.account.MyAccountFragment;
import com.glide.io.fragments.booking.BookingHistoricFragment;
import com.glide.io.fragments.booking.KeyFragment;
import com.glide.io.fragments.booking.SearchMapFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.models.booking.Booking;
import com.glide.io.network.AWSService;
import com.glide.io.network.ApiService;
import com.glide.io.utils.FeedbackManager;
import com.glide.io.utils.Log;
import com.glide.io.utils.ModelsHelper;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.ThemeUtils;
import com.glide.io.views.BottomNavigationViewIndicator;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.BaselineLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseAppCompatActivity implements BookingListener {

    /**
     * Intent extra keys and the tab values onCreate compares against; the upcoming and past
     * bookings values both open the same bookings tab.
     */
    public static final String PARAM_SHOULD_ASK_FOR_REVIEWS = "shouldAskForReviews";
    public static final String PARAM_TAB_TO_SHOW = "tabToShow";
    public static final String TAB_TO_SHOW_SEARCH = "tabSearch";
    public static final String TAB_TO_SHOW_BOOKINGS_UPCOMING = "tabBookingUpcoming";
    public static final String TAB_TO_SHOW_BOOKINGS_PAST = "tabBookingsPast";
    public static final String TAB_TO_SHOW_KEY = "key";


    /**
     * Views are looked up once in onCreate right after setContentView and stay null before that.
     */
    public BottomNavigationView bottomNavigationView;
    public BottomNavigationViewIndicator bottomNavigationViewIndicator;
    public View bottomNavigationShadow;
    public View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progressView = findViewById(R.id.progress_view);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationViewIndicator = findViewById(R.id.bottom_navigation_indicator);
        bottomNavigationShadow = findViewById(R.id.bottom_navigation_shadow);

        // Must run after bottomNavigationView is found, because it walks the bar's child views.
        setNavigationTypeface();

        // Restoring before a tab is chosen puts the member back into SessionData, so
        // showDefaultScreen and hideSearchMenu see it after the process is recreated.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }

        // Runs for user taps and for every setSelectedItemId call in this class, so each selection
        // builds a new fragment instance instead of reusing one.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            BaseFragment fragment = null;
            String fragmentTag = null;

            switch (item.getItemId()) {
                case R.id.action_book_a_car:
                    fragment = new SearchMapFragment();
                    fragmentTag = "SearchMapFragment";
                    break;
                case R.id.action_bookings:
                    fragment = new BookingHistoricFragment();
                    fragmentTag = "bookingHistoricFragment";
                    break;
                case R.id.action_key:
                    // The booking in progress is made the current booking before KeyFragment is
                    // created, so the key screen follows whatever booking is in progress at that
                    // moment.
                    SessionData.getInstance().setCurrentBooking(SessionData.getInstance().getBookingInProgress());
                    fragment = new KeyFragment();
                    fragmentTag = "KeyFragment";
                    break;
                case R.id.action_account:
                    fragment = new MyAccountFragment();
                    fragmentTag = "MyAccountFragment";
                    break;
                case R.id.action_help:
                    fragment = new HelpFragment();
                    fragmentTag = "helpFragment";
                    break;
            }

            if (fragment != null) {
                // Tab swaps use replace without addToBackStack, and commitAllowingStateLoss lets a
                // swap go through even after state was saved, at the cost of the swap being lost
                // on restore.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragmentTag).commitAllowingStateLoss();
            }

            // Animated (true) here, while the delayed realignments elsewhere pass false.
            bottomNavigationViewIndicator.updateSelection(item.getItemId(), true);
            return true;
        });

        // A missing or unknown tab value falls through to the tutorial check, then to the default
        // screen.
        String tab = getIntent().getStringExtra(PARAM_TAB_TO_SHOW);

        if (TAB_TO_SHOW_SEARCH.equals(tab)) {
            showDefaultScreen();
        } else if (TAB_TO_SHOW_BOOKINGS_UPCOMING.equals(tab)) {
            showMyBookingsScreen();
        } else if (TAB_TO_SHOW_BOOKINGS_PAST.equals(tab)) {
            showMyBookingsScreen();
        } else if (TAB_TO_SHOW_KEY.equals(tab)) {
            showKeyScreen();
        } else {
            // The tutorial is placed without selecting a tab, so the selection listener does not
            // run.
            if (getIntent().getBooleanExtra("isTutorialNeeded", false)) {
                showTutorialScreen();
            } else {
                showDefaultScreen();
            }
        }

        // Paired with unregisterReceiver in onDestroy; both happen once per activity instance.
        registerReceiver(bookingUpdateReceiver, new IntentFilter("booking.update.broadcast"));

        // Review info is requested on every creation. The flow is launched only when the launching
        // intent set shouldAskForReviews to true, and a failed request is ignored.
        ReviewManager reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();

                boolean shouldReview = getIntent().getBooleanExtra(PARAM_SHOULD_ASK_FOR_REVIEWS, false);
                if (shouldReview) {
                    reviewManager.launchReviewFlow(this, reviewInfo);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(bookingUpdateReceiver);
        super.onDestroy();
    }

    /**
     * On each booking update broadcast, reapplies the key tab visibility rule used by onResume.
     * The indicator is then realigned without animation to the selected item, posted 100 ms later
     * so the bar has handled the visibility change first.
     */
    public BroadcastReceiver bookingUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Booking bookingInProgress = SessionData.getInstance().getBookingInProgress();
            // Example: a scooter booking in progress shows the key item, while a booking that is
            // neither scooter nor VK, or no booking at all, hides it.
            boolean showUseKeyButton = bookingInProgress != null && (bookingInProgress.isVehicleScooter() || bookingInProgress.isVKBooking());
            bottomNavigationView.getMenu().findItem(R.id.action_key).setVisible(showUseKeyButton);

            bottomNavigationViewIndicator.postDelayed(() -> {
                bottomNavigationViewIndicator.updateSelection(bottomNavigationView.getSelectedItemId(), false);
            }, 100);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The search tab is hidden when the member's company contract has replacement vehicle
        // display enabled.
        bottomNavigationView.getMenu().findItem(R.id.action_book_a_car).setVisible(!hideSearchMenu());
        Booking bookingInProgress = SessionData.getInstance().getBookingInProgress();
        boolean showUseKeyButton = bookingInProgress != null && (bookingInProgress.isVehicleScooter() || bookingInProgress.isVKBooking());
        bottomNavigationView.getMenu().findItem(R.id.action_key).setVisible(showUseKeyButton);
        bottomNavigationViewIndicator.postDelayed(() -> {
            bottomNavigationViewIndicator.updateSelection(bottomNavigationView.getSelectedItemId(), false);
        }, 100);

        // Upcoming bookings are refreshed only when neither the bookings tab nor the key tab is
        // selected.
        SessionData.getInstance().retrieveCompanyCustomFieldsForConnectedMember(this, null);
        if ((bottomNavigationView.getSelectedItemId() != R.id.action_bookings) && (bottomNavigationView.getSelectedItemId() != R.id.action_key)) {
            SessionData.getInstance().refreshUpcomingBookings(this, null);
        }

        // Each of these runs on every resume; goToCompleteProfilePage may start registration on
        // top of this screen each time until the profile no longer needs completing.
        sendUnsentFeedbacks();
        checkForInAppMessage();
        goToCompleteProfilePage();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The member is saved as JSON and the token copied from preferences, so restoreData can
        // rebuild the session when the activity is recreated.
        outState.putString("member", ModelsHelper.toJsonString(SessionData.getInstance().getMember()));
        outState.putString("token", PreferenceHelper.getInstance().getToken());

        super.onSaveInstanceState(outState);
    }

    /**
     * Each value is applied only if present, so a missing key leaves the current SessionData
     * member or stored token unchanged.
     */
    private void restoreData(Bundle savedInstanceState) {
        String member = savedInstanceState.getString("member");
        if (member != null) {
            SessionData.getInstance().setMember(ModelsHelper.loadFromJsonString(Member.class, member));
        }

        String token = savedInstanceState.getString("token");
        if (token != null) {
            PreferenceHelper.getInstance().setToken(token);
        }
    }

    /**
     * The outcome is only logged; the call repeats on every resume.
     */
    private void sendUnsentFeedbacks() {
        FeedbackManager.sendAllUnsentFeedbacks(MainActivity.this, new FeedbackManager.FeedbackUploadCompletionListener() {
            @Override
            public void onSuccess() {
                Log.d("Feedback upload", "Finished uploading feedbacks with success");
            }

            @Override
            public void onFailure(com.glide.io.models.booking.Error error) {
                Log.d("Feedback upload", "Finished uploading feedbacks with error");
            }
        });
    }

    /**
     * Returns early when SessionData flags a message as already opened, so no second fetch or
     * message screen starts.
     */
    private void checkForInAppMessage() {
        if (SessionData.getInstance().isInAppMessageOpened()) {
            return;
        }
        AWSService.getInAppMessage(new ApiService.ApiResult<String>() {
            @Override
            public void success(String inAppMessage) {
                boolean shouldShowMessage = true;
                try {
                    JSONObject jsonObject = new JSONObject(inAppMessage);
                    // The key is a fixed prefix plus this app's versionName, so each message entry
                    // targets one app version; for example, versionName 3.2.0 looks up the prefix
                    // followed by 3.2.0.
                    String currentVersionData = "ENGIE_MOBILE_" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    if (jsonObject.has(currentVersionData)) {
                        JSONObject currentVersionObject = jsonObject.getJSONObject(currentVersionData);

                        // A message is suppressed only when it has both id and showOnlyOneTime,
                        // the flag is true, and preferences mark that id as opened; in every other
                        // case shouldShowMessage stays true.
                        if (currentVersionObject.has("id") && currentVersionObject.has("showOnlyOneTime")) {
                            boolean onlyShowOnce = currentVersionObject.getBoolean("showOnlyOneTime");
                            if (onlyShowOnce) {
                                String id = currentVersionObject.getString("id");
                                if (PreferenceHelper.getInstance().isInAppMessageOpened(id)) {
                                    shouldShowMessage = false;
                                }
                            }
                        }

                        if (shouldShowMessage) {
                            Intent intent = new Intent(MainActivity.this, InAppMessageActivity.class);
                            // The matching version object is passed on whole as a JSON string
                            // under content.
                            intent.putExtra("content", currentVersionObject.toString());
                            startActivity(intent);
                        }
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Fetch errors are ignored; the check runs again on the next resume.
            @Override
            public void error(com.glide.io.models.booking.Error error) {

            }
        });
    }

    private void goToCompleteProfilePage() {
        // The member is null-checked first, so nothing opens before a member is loaded.
        if (SessionData.getInstance().getMember() != null && SessionData.getInstance().getMember().requiresProfileCompletion()) {
            startActivity(new Intent(MainActivity.this, RegistrationActivity.class));
        }
    }

    /**
     * Walks the bar's internal view tree (menu view, item views, BaselineLayout, then TextViews)
     * to set the regular theme font on each label. Any cast or lookup failure is caught and leaves
     * the default fonts.
     */
    public void setNavigationTypeface() {
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), getString(ThemeUtils.getFontPathRegular()));
            ViewGroup vg1 = (ViewGroup) bottomNavigationView.getChildAt(0);
            for (int j = 0; j < vg1.getChildCount(); j++) {
                ViewGroup vg2 = (ViewGroup) vg1.getChildAt(j);
                for (int k = 0; k < vg2.getChildCount(); k++) {
                    View v = vg2.getChildAt(k);
                    if (v instanceof BaselineLayout) {
                        ViewGroup vg3 = (BaselineLayout) v;
                        for (int l = 0; l < vg3.getChildCount(); l++) {
                            View v2 = vg3.getChildAt(l);
                            if (v2 instanceof TextView) {
                                ((TextView) v2).setTypeface(typeface);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void showProgressBar() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Always false for this activity.
     */
    @Override
    public boolean isHistoricFragmentVisible() {
        return false;
    }

    /**
     * @return true if search book a car icon needs to be removed
     */
    private boolean hideSearchMenu() {
        // Each link in the chain is null-checked; any null gives false, so the search tab stays
        // visible.
        if (SessionData.getInstance().getMember() != null && SessionData.getInstance().getMember().getCompany() != null && SessionData.getInstance().getMember().getCompany().getContract() != null && SessionData.getInstance().getMember().getCompany().getContract().isReplacementVehicleDisplay()) {
            return true;
        }
        return false;
    }

    /**
     * Example: a scooter or VK booking in progress selects key; any other booking in progress
     * selects bookings even when search is visible; no booking selects search, or bookings when
     * hideSearchMenu is true.
     */
    private void showDefaultScreen() {
        Booking bookingToUse = SessionData.getInstance().getBookingInProgress();
        int page = R.id.action_bookings;
        if (bookingToUse != null) {
            if (bookingToUse.isVKBooking() || bookingToUse.isVehicleScooter()) {
                page = R.id.action_key;
            }
        } else if (!hideSearchMenu()) {
            page = R.id.action_book_a_car;
        }
        // Selecting the item fires the listener, which builds and shows the fragment.
        bottomNavigationView.setSelectedItemId(page);
    }

    @Override
    public void displaySearchFragment() {
        showDefaultScreen();
    }

    public void showKeyScreen() {
        // Made visible before selecting, so the key tab opens even when the visibility rule would
        // hide it.
        bottomNavigationView.getMenu().findItem(R.id.action_key).setVisible(true);
        bottomNavigationView.setSelectedItemId(R.id.action_key);

        // The indicator is realigned without animation after a delay, once the bar has laid out
        // the newly shown item.
        runDelayed(() -> {
            bottomNavigationViewIndicator.updateSelection(bottomNavigationView.getSelectedItemId(), false);
        }, 0.5f);

    }

    private void showMyBookingsScreen() {
        bottomNavigationView.setSelectedItemId(R.id.action_bookings);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Tab swaps never add back stack entries, so this pops only entries pushed by fragments;
        // otherwise back leaves the activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the bar, indicator and shadow while the tutorial shows; continueAfterTutorial shows
     * them again.
     */
    private void showTutorialScreen() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        TutorialFragment babyScooterFragment = new TutorialFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, babyScooterFragment, "tutorialFragment");
        transaction.commitAllowingStateLoss();

        bottomNavigationView.setVisibility(View.GONE);
        bottomNavigationViewIndicator.setVisibility(View.GONE);
        bottomNavigationShadow.setVisibility(View.GONE);
    }

    public void continueAfterTutorial() {
        // Selecting the default tab replaces the tutorial fragment in the container through the
        // listener.
        displaySearchFragment();
        bottomNavigationView.setVisibility(View.VISIBLE);
        bottomNavigationViewIndicator.setVisibility(View.VISIBLE);
        bottomNavigationShadow.setVisibility(View.VISIBLE);
    }
}
