/*
 * Persists the signed-in member, credentials, the booking in progress and per-booking flags in one
 * obscured preference store, exposed through a lazily created singleton. Accessors go through the
 * static INSTANCE's preference object and its single shared editor, so initialize must have run on
 * that instance before most reads or writes. Values tied to a booking are stored under a prefix
 * joined to the booking id, and objects are kept as JSON through LoganSquare. Saving a booking in
 * progress with a different id purges the previous booking's keys and its virtual key, and
 * logoutUser clears the session while keeping the last company id.
 */
package com.glide.io.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.activities.AuthentActivity;
import com.glide.io.ble.vk.VKRight;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.models.booking.BluetoothToken;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.Feedback;
import com.glide.io.models.booking.FeedbackReport;
import com.glide.io.utils.notifications.NotificationsUtils;

import fr.pelderio.sop.vk.VirtualKeyManager;

import app.support.util.AppUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PreferenceHelper {
    public static final String MEMBER_NAME = "GlideMember";
    public static final String MEMBER_ID_NAME = "GlideMemberId";
    public static final String PASSWORD = "password";
    public static final String AUTH_TOKEN_NAME = "GlideAuthToken";
    /**
     * This and the other prefix constants are joined directly to an id, so BLUETOOTH_TOKEN with
     * booking B7 gives the key BluetoothTokenB7, while names such as MEMBER_NAME or
     * AUTH_TOKEN_NAME are used whole as keys.
     */
    public static final String BLUETOOTH_TOKEN = "BluetoothToken";
    public static final String VIRTUAL_KEY = "VIRTUAL_KEY_";
    public static final String LAST_DOWNLOADED_VIRTUAL_KEY = "LAST_DOWNLOADED_VIRTUAL_KEY";
    public static final String BOOKING_IN_PROGRESS = "BookingInProgress";
    public static final String LAST_BOOKED_PARKING_ID = "LastBookedParkingId";
    public static final String BOOKING_VEHICLE_UNLOCKED = "bookingVehicleUnlocked";
    public static final String BOOKING_CLOSED_WITH_BLE = "bookingClosedWithBLE";
    public static final String PREFER_PRIVATE_USAGE = "PreferPrivateUsage";
    public static final String LAST_CONNECTED_USER_COMPANY_ID = "lastConnectedUserCompanyId";
    public static final String LAST_LOGIN = "lastLogin";
    /**
     * Feedback keys put the feedback type between this prefix and the booking id, for example
     * Feedback_END_BOOKINGB7, which is what getUnsentFeedbacks matches when it scans by prefix.
     */
    public static final String KEY_FEEDBACK = "Feedback_";
    public static final String KEY_DAMAGE_REPORTS = "DamageReports_";
    public static final String LOCK_UNLOCK_FRAGMENT_SHOW_FIRST_TIME = "showFirstTime_";
    public static final String BOOKING_START_SUCCESS_SHOWN = "bookingStartSuccessShown";
    public static final String IN_APP_MESSAGE_OPENED = "InAppMessageOpened";
    public static final String TUTORIAL_NEEDED_NAME = "TutorialNeededFor_";

    public static String MIB_INITIALIZED = "mibInitialized_";
    public static final String SHARED_PREFERENCES_NAME = "GlideSharedPreferences";

    public static final String KEYCLOAK_REALM_NAME = "KeycloakRealmName";
    public static final String KEYCLOAK_BASE_URL = "KeycloakBaseUrl";

    /**
     * Created on the first getInstance call; its preference fields stay null until initialize
     * runs.
     */
    public static PreferenceHelper INSTANCE;

    /**
     * Held weakly so the helper does not keep the context alive; getInstance can reinitialize from
     * it only while the referent still exists.
     */
    public static WeakReference<Context> staticContext;

    public ObscuredSharedPreferences sharedPreferences;

    /**
     * Created once in initialize and shared by every setter; removeBookingData stages several
     * removals on it before a single apply.
     */
    public ObscuredSharedPreferences.Editor preferencesEditor;

    public static String NEVER_SHOW_DR_PHOTOS_TUTORIAL = "neverShowDrPhotosTutorial";

    /**
     * Creates the instance if needed, then retries initialization while preferences are still null
     * and the weakly held context is still available. If neither holds, the returned instance has
     * null preferences, and only getToken and getLastConnectedUserCompanyId check for that.
     */
    public static PreferenceHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PreferenceHelper();
        }

        if (INSTANCE.sharedPreferences == null) {
            if (staticContext != null && staticContext.get() != null) {
                INSTANCE.initialize(staticContext.get());
            }
        }

        return INSTANCE;
    }

    /**
     * Writes to the static INSTANCE rather than to this, so it must be called on an existing
     * instance such as the one getInstance returns; calling it again replaces the stored context
     * and creates a fresh editor.
     */
    public void initialize(Context context) {
        staticContext = new WeakReference<>(context);

        INSTANCE.sharedPreferences = ObscuredSharedPreferences.getPrefs(context, SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        INSTANCE.preferencesEditor = INSTANCE.sharedPreferences.edit();
    }

    /**
     * Returns null instead of failing when initialize has not yet run.
     */
    public String getToken() {
        return INSTANCE.sharedPreferences != null ? INSTANCE.sharedPreferences.getString(AUTH_TOKEN_NAME, null) : null;
    }

    public void setToken(String authToken) {
        INSTANCE.preferencesEditor.putString(AUTH_TOKEN_NAME, authToken).apply();
    }

    public void setPassword(String password) {
        INSTANCE.preferencesEditor.putString(PASSWORD, password).apply();
    }

    public String getPassword() {
        return INSTANCE.sharedPreferences.getString(PASSWORD, null);
    }

    public String getMemberId() {
        return INSTANCE.sharedPreferences.getString(MEMBER_ID_NAME, null);
    }

    public void setMemberId(String token) {
        INSTANCE.preferencesEditor.putString(MEMBER_ID_NAME, token).apply();
    }

    public String getKeycloakBaseUrl(){
        return INSTANCE.sharedPreferences.getString(KEYCLOAK_BASE_URL, null);
    }

    public void setKeycloakBaseUrl(String baseUrl){
        INSTANCE.preferencesEditor.putString(KEYCLOAK_BASE_URL, baseUrl).apply();
    }

    public String getKeycloakRealmName(){
        return INSTANCE.sharedPreferences.getString(KEYCLOAK_REALM_NAME, null);
    }

    public void setKeycloakRealmName(String realmName){
        INSTANCE.preferencesEditor.putString(KEYCLOAK_REALM_NAME, realmName).apply();
    }

    /**
     * Returns null both for a missing or empty entry and for JSON that fails to parse, so callers
     * cannot tell these cases apart.
     */
    public Member getMember() {
        String memberJson = INSTANCE.sharedPreferences.getString(MEMBER_NAME, null);

        if (TextUtils.isEmpty(memberJson)) {
            return null;
        }

        Member member;

        try {
            member = LoganSquare.parse(memberJson, Member.class);

            return member;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Null removes the entry; a serialization failure is only logged and leaves the previously
     * stored member in place.
     */
    public void setMember(Member member) {
        try {
            if (member == null) {
                INSTANCE.preferencesEditor.remove(MEMBER_NAME).apply();
            } else {
                INSTANCE.preferencesEditor.putString(MEMBER_NAME, LoganSquare.serialize(member)).apply();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when no key is stored for this booking or its JSON cannot be parsed.
     */
    public VKRight getVirtualKeyForBooking(@NonNull String bookingId) {
        String rightForBookingJson = INSTANCE.sharedPreferences.getString(VIRTUAL_KEY + bookingId, null);
        VKRight rightForBooking = null;

        if (rightForBookingJson != null) {
            try {
                rightForBooking = LoganSquare.parse(rightForBookingJson, VKRight.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rightForBooking;
    }

    /**
     * Keeps at most one downloaded virtual key: if the recorded key id differs from the new
     * right's id, that older right is deleted from VirtualKeyManager and the marker cleared before
     * the new one is saved. Example: marker K1 with a new right K2 deletes K1, stores K2 under
     * this booking and sets the marker to K2; a right with id K1 again deletes nothing. Null
     * removes only this booking's entry and leaves the marker and the manager untouched.
     */
    public void setVirtualKeyForBooking(@NonNull String bookingId, VKRight right) {
        if (right == null) {
            INSTANCE.preferencesEditor.remove(VIRTUAL_KEY + bookingId).apply();
        } else {
            String lastDownloadedVirtualKeyId = getLastDownloadedVirtualKey();
            if (!TextUtils.isEmpty(lastDownloadedVirtualKeyId) && !Objects.equals(lastDownloadedVirtualKeyId, right.getId())) {
                VirtualKeyManager.getInstance().deleteRight(lastDownloadedVirtualKeyId);
                setLastDownloadedVirtualKey(null);
            }
            try {
                INSTANCE.preferencesEditor.putString(VIRTUAL_KEY + bookingId,
                        LoganSquare.serialize(right)).apply();
                // Reached only after serialization succeeded, so a failed save leaves the marker
                // cleared or unchanged rather than pointing at an unsaved key.
                setLastDownloadedVirtualKey(right.getId());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getLastDownloadedVirtualKey() {
        String lastDownloadedVirtualKeyId = INSTANCE.sharedPreferences.getString(LAST_DOWNLOADED_VIRTUAL_KEY, null);
        return lastDownloadedVirtualKeyId;
    }

    public void setLastDownloadedVirtualKey(String lastDownloadedVirtualKey) {
        if (lastDownloadedVirtualKey == null) {
            INSTANCE.preferencesEditor.remove(LAST_DOWNLOADED_VIRTUAL_KEY).apply();
        } else {
            INSTANCE.preferencesEditor.putString(LAST_DOWNLOADED_VIRTUAL_KEY,
                    lastDownloadedVirtualKey).apply();
        }
    }

    /**
     * Same rule as getMember: null for a missing, empty or unparsable entry.
     */
    public BluetoothToken getBluetoothTokenForBooking(String bookingId) {
        String bluetoothTokenJson = INSTANCE.sharedPreferences.getString(BLUETOOTH_TOKEN + bookingId, null);

        if (TextUtils.isEmpty(bluetoothTokenJson)) {
            return null;
        }

        BluetoothToken bluetoothToken;

        try {
            bluetoothToken = LoganSquare.parse(bluetoothTokenJson, BluetoothToken.class);

            return bluetoothToken;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setBluetoothTokenForBooking(BluetoothToken bluetoothToken, String bookingId) {
        try {
            if (bluetoothToken == null) {
                INSTANCE.preferencesEditor.remove(BLUETOOTH_TOKEN + bookingId).apply();
            } else {
                INSTANCE.preferencesEditor.putString(BLUETOOTH_TOKEN + bookingId,
                        LoganSquare.serialize(bluetoothToken)).apply();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isBookingVehicleUnlocked(String bookingId) {
        return INSTANCE.sharedPreferences.getBoolean(BOOKING_VEHICLE_UNLOCKED + bookingId, false);
    }

    /**
     * Marking the vehicle unlocked discards any end-of-booking feedback saved for that booking;
     * false only stores the flag.
     */
    public void setBookingVehicleUnlocked(boolean hasUnlockedVehicle, String bookingId) {
        INSTANCE.preferencesEditor.putBoolean(BOOKING_VEHICLE_UNLOCKED + bookingId, hasUnlockedVehicle).apply();
        if (hasUnlockedVehicle) {
            // delete end booking feedback
            removeEndFeedbackForBooking(bookingId);
        }
    }

    public boolean isBookingClosedWithBLE(String bookingId) {
        return INSTANCE.sharedPreferences.getBoolean(BOOKING_CLOSED_WITH_BLE + bookingId, false);
    }

    public boolean didShowStartBookingSuccessMessage(String bookingId) {
        return INSTANCE.sharedPreferences.getBoolean(BOOKING_START_SUCCESS_SHOWN + bookingId, false);
    }

    public void setBookingClosedWithBLE(boolean closedWithBle, String bookingId) {
        INSTANCE.preferencesEditor.putBoolean(BOOKING_CLOSED_WITH_BLE + bookingId, closedWithBle).apply();
    }

    /**
     * Defaults to true when never set, the same value logoutUser restores.
     */
    public boolean preferPrivateUsage() {
        return INSTANCE.sharedPreferences.getBoolean(PREFER_PRIVATE_USAGE, true);
    }

    public void setPreferPrivateUsage(boolean preferPrivateUsage) {
        INSTANCE.preferencesEditor.putBoolean(PREFER_PRIVATE_USAGE, preferPrivateUsage).apply();
    }

    /**
     * Null when nothing is stored or the JSON fails to parse.
     */
    public Booking getBookingInProgress() {
        String bookingInProgressJson = INSTANCE.sharedPreferences.getString(BOOKING_IN_PROGRESS, null);

        Booking bookingInProgress = null;

        if (bookingInProgressJson != null) {
            try {
                bookingInProgress = LoganSquare.parse(bookingInProgressJson, Booking.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bookingInProgress;
    }

    /**
     * Null clears only the booking key; the per-booking flags, tokens and feedback stay until a
     * booking with a different id is saved.
     */
    public void setBookingInProgress(Booking bookingInProgress) {

        if (bookingInProgress == null) {
            INSTANCE.preferencesEditor.remove(BOOKING_IN_PROGRESS).apply();
            return;
        }

        try {
            // The incoming booking's id must be non-null, since equals is called on it against the
            // stored one.
            Booking bookingInProgressBD = getBookingInProgress();

            if (bookingInProgressBD != null) {
                // Same booking: carry over stored start and end Bluetooth info that the incoming
                // copy lacks, so a refreshed booking without them does not drop them.
                if (bookingInProgress.getId().equals(bookingInProgressBD.getId())) {
                    if (bookingInProgress.getBluetoothInfoStart() == null && bookingInProgressBD.getBluetoothInfoStart() != null) {
                        // keep the stored ble(start) info when the new booking has none
                        bookingInProgress.setBluetoothInfoStart(bookingInProgressBD.getBluetoothInfoStart());
                    }

                    if (bookingInProgress.getBluetoothInfoEnd() == null && bookingInProgressBD.getBluetoothInfoEnd() != null) {
                        // keep the stored ble(end) info when the new booking has none
                        bookingInProgress.setBluetoothInfoEnd(bookingInProgressBD.getBluetoothInfoEnd());
                    }
                } else {
                    // Different booking: purge everything kept for the previous one before it is
                    // overwritten.
                    removeBookingData(bookingInProgressBD.getId());
                }
            }

            INSTANCE.preferencesEditor.putString(BOOKING_IN_PROGRESS,
                    LoganSquare.serialize(bookingInProgress)).apply();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stages removals of every per-booking key on the shared editor and deletes the booking's
     * right from VirtualKeyManager when a stored key with an id is found. The feedback and
     * damage-report helpers call apply on the same editor, and the final apply writes whatever is
     * still staged.
     */
    private void removeBookingData(String bookingId) {
        // delete ble and lock data
        INSTANCE.preferencesEditor.remove(BOOKING_CLOSED_WITH_BLE + bookingId);
        INSTANCE.preferencesEditor.remove(BOOKING_VEHICLE_UNLOCKED + bookingId);

        INSTANCE.preferencesEditor.remove(BLUETOOTH_TOKEN + bookingId);
        INSTANCE.preferencesEditor.remove(VIRTUAL_KEY + bookingId);

        // The stored right is read back to obtain its id for VirtualKeyManager.
        VKRight virtualKeyForBooking = getVirtualKeyForBooking(bookingId);
        if (virtualKeyForBooking != null && virtualKeyForBooking.getId() != null) {
            VirtualKeyManager.getInstance().deleteRight(virtualKeyForBooking.getId());
        }
        INSTANCE.preferencesEditor.remove(LOCK_UNLOCK_FRAGMENT_SHOW_FIRST_TIME + bookingId);

        // remove feedbacks
        removeFeedbacksForBooking(bookingId);

        // remove damage reports
        removeDamageReportsForBooking(bookingId);

        INSTANCE.preferencesEditor.apply();
    }

    public String lastBookedParkingId() {
        return INSTANCE.sharedPreferences.getString(LAST_BOOKED_PARKING_ID, null);
    }

    public void setLastBookedParkingId(String parkingId) {
        INSTANCE.preferencesEditor.putString(LAST_BOOKED_PARKING_ID, parkingId).apply();
    }

    public void setLastConnectedUserCompanyId(String newCompanyId) {
        INSTANCE.preferencesEditor.putString(LAST_CONNECTED_USER_COMPANY_ID, newCompanyId).apply();
    }

    public String getLastConnectedUserCompanyId() {
        if (INSTANCE.sharedPreferences != null) {
            return INSTANCE.sharedPreferences.getString(LAST_CONNECTED_USER_COMPANY_ID, null);
        }
        return null;
    }

    public void setLastLogin(String newLoginDate) {
        INSTANCE.preferencesEditor.putString(LAST_LOGIN, newLoginDate).apply();
    }

    public String getLastLogin() {
        return INSTANCE.sharedPreferences.getString(LAST_LOGIN, null);
    }

    /**
     * The key includes feedback.getType(), so a start and an end feedback can coexist for one
     * booking; any exception, including one from a null feedback, is only logged.
     */
    public void setFeedbackForBooking(String bookingId, Feedback feedback) {
        try {
            INSTANCE.preferencesEditor.putString(KEY_FEEDBACK + feedback.getType() + bookingId,
                    LoganSquare.serialize(feedback)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Feedback getFeedbackStartForBooking(String bookingId) {
        return getFeedbackForBooking(bookingId, "START_BOOKING");
    }

    public Feedback getFeedbackEndForBooking(String bookingId) {
        return getFeedbackForBooking(bookingId, "END_BOOKING");
    }

    /**
     * Null when absent or unparsable; the two wrappers above pass START_BOOKING or END_BOOKING as
     * the type.
     */
    public Feedback getFeedbackForBooking(String bookingId, String feedbackType) {
        String feedbackJson = INSTANCE.sharedPreferences.getString(KEY_FEEDBACK + feedbackType + bookingId, null);

        try {
            if (feedbackJson != null) {
                return LoganSquare.parse(feedbackJson, Feedback.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scans every stored entry, keeps string values whose key starts with the start or end
     * feedback prefix, and returns those not yet sent with fewer than five upload attempts.
     * Example: a feedback with 4 attempts is returned, one with 5 is left out; entries that fail
     * to parse are skipped. Never null, and an empty list means nothing to send.
     */
    public ArrayList<Feedback> getUnsentFeedbacks() {
        ArrayList<Feedback> unsentFeedbacks = new ArrayList<>();
        Map<String, ?> keys = INSTANCE.sharedPreferences.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            if (entry.getValue() instanceof String
                    && (entry.getKey().startsWith(KEY_FEEDBACK + "START_BOOKING") || entry.getKey().startsWith(KEY_FEEDBACK + "END_BOOKING"))) {

                String feedbackJson = INSTANCE.sharedPreferences.getString(entry.getKey(), null);
                try {
                    if (feedbackJson != null) {
                        Feedback feedback = LoganSquare.parse(feedbackJson, Feedback.class);

                        if (feedback != null && !feedback.isSent() && feedback.getUploadAttempts() < 5) {
                            unsentFeedbacks.add(feedback);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return unsentFeedbacks;
    }

    public void setInAppMessageOpened(String inAppMessageId) {
        INSTANCE.preferencesEditor.putBoolean(IN_APP_MESSAGE_OPENED + inAppMessageId, true).apply();
    }

    public boolean isInAppMessageOpened(String inAppMessageId) {
        return INSTANCE.sharedPreferences.getBoolean(IN_APP_MESSAGE_OPENED + inAppMessageId, false);
    }

    public void setDidShowStartBookingSuccessMessage(String bookingId) {
        INSTANCE.preferencesEditor.putBoolean(BOOKING_START_SUCCESS_SHOWN + bookingId, true).apply();
    }

    /**
     * Defaults to true, so a booking needs the tutorial until false is stored for it.
     */
    public boolean isTutorialNeeded(String bookingId) {
        return INSTANCE.sharedPreferences.getBoolean(TUTORIAL_NEEDED_NAME + bookingId, true);
    }

    public void setTutorialNeeded(boolean tutorialNeeded, String bookingId) {
        INSTANCE.preferencesEditor.putBoolean(TUTORIAL_NEEDED_NAME + bookingId, tutorialNeeded).apply();
    }

    /**
     * Returns null rather than an empty list when nothing is stored or parsing fails.
     */
    public List<FeedbackReport> getDamageReportsForBooking(String bookingId) {
        String damageReportJson = INSTANCE.sharedPreferences.getString(KEY_DAMAGE_REPORTS + bookingId, null);

        try {
            if (damageReportJson != null) {
                return LoganSquare.parseList(damageReportJson, FeedbackReport.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes both the start and the end feedback for the booking and applies at once.
     */
    public void removeFeedbacksForBooking(String bookingId) {
        String startFeedbackKey = AppUtils.concatTwoStrings(KEY_FEEDBACK + "START_BOOKING", bookingId);
        String endFeedbackKey = AppUtils.concatTwoStrings(KEY_FEEDBACK + "END_BOOKING", bookingId);

        INSTANCE.preferencesEditor.remove(startFeedbackKey);
        INSTANCE.preferencesEditor.remove(endFeedbackKey);
        INSTANCE.preferencesEditor.apply();
    }

    public void removeDamageReportsForBooking(String bookingId) {
        INSTANCE.preferencesEditor.remove(KEY_DAMAGE_REPORTS + bookingId);
        INSTANCE.preferencesEditor.apply();
    }

    /**
     * True unless the never-show flag was stored as true.
     */
    public boolean canShowDrPhotosTutorial() {
        return !INSTANCE.sharedPreferences.getBoolean(NEVER_SHOW_DR_PHOTOS_TUTORIAL, false);
    }

    public void setNeverShowDrPhotosTutorial(boolean neverShow) {
        INSTANCE.preferencesEditor.putBoolean(NEVER_SHOW_DR_PHOTOS_TUTORIAL, neverShow);
        INSTANCE.preferencesEditor.apply();
    }

    /**
     * Keyed by the current booking in progress; with none stored this returns false and the setter
     * below does nothing.
     */
    public boolean isMIBInitializedForBookingInProgress() {
        Booking bookingInProgress = getBookingInProgress();

        if (bookingInProgress != null) {
            return INSTANCE.sharedPreferences.getBoolean(MIB_INITIALIZED + bookingInProgress.getId(), false);
        }
        return false;
    }

    public void setMIBInitializedForBookingInProgress() {
        Booking bookingInProgress = getBookingInProgress();

        if (bookingInProgress != null) {
            INSTANCE.preferencesEditor.putBoolean(MIB_INITIALIZED + bookingInProgress.getId(), true).apply();
        }
    }

    /**
     * Overwrites the whole list for the booking; removeDamageReportsForBooking and
     * removeBookingData delete it.
     */
    public void saveDamageReportsForBooking(String bookingId, List<FeedbackReport> feedbackReports) {
        try {
            INSTANCE.preferencesEditor.putString(KEY_DAMAGE_REPORTS + bookingId,
                    LoganSquare.serialize(feedbackReports)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the end feedback is removed, so a saved start feedback for the same booking stays.
     */
    public void removeEndFeedbackForBooking(String bookingId) {
        String endFeedbackKey = AppUtils.concatTwoStrings(KEY_FEEDBACK + "END_BOOKING", bookingId);

        INSTANCE.preferencesEditor.remove(endFeedbackKey);
        INSTANCE.preferencesEditor.apply();
    }

    /**
     * Clears in-memory session data and the stored credentials, member, booking and identity
     * provider settings, then restarts the task at AuthentActivity when a context is given.
     */
    public void logoutUser(Context context) {
        // Read before anything is cleared and written back at the end, so the company id survives
        // logout.
        String cachedCompanyId = getLastConnectedUserCompanyId();
        SessionData.getInstance().setMember(null);
        SessionData.getInstance().setProfiles(null);
        SessionData.getInstance().setCompany(null);
        SessionData.getInstance().getUpcomingBookings().clear();
        SessionData.getInstance().getPastBookings().clear();
        SessionData.getInstance().setBookingToModify(null);

        setToken(null);
        // The member is read before setMember(null) so its id is still available to unsubscribe
        // from the member notification topic.
        Member member = getMember();
        if (member != null && !TextUtils.isEmpty(member.getId())) {
            NotificationsUtils.unsubscribeFromMemberTopic(member.getId());
        }
        setMember(null);
        setMemberId(null);
        setPassword(null);

        // Null only removes the booking key, so per-booking data from the last booking remains
        // stored.
        setBookingInProgress(null);

        setPreferPrivateUsage(true);
        setLastBookedParkingId(null);

        setKeycloakRealmName(null);
        setKeycloakBaseUrl(null);

        setLastConnectedUserCompanyId(cachedCompanyId);

        if (context != null) {
            Intent intent = new Intent(context, AuthentActivity.class);

            // makeRestartActivityTask starts AuthentActivity as the root of a new task and clears
            // the existing back stack.
            context.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
        }
    }
}
