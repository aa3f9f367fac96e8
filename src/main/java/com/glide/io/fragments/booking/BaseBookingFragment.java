/*
 * Drives the actions on a single booking in a base fragment that concrete booking screens extend:
 * periodic refresh, unlock, lock, finish, extending the end date, and virtual key downloads. The
 * current booking comes from SessionData, and each successful API response replaces it and is
 * written back there. Each tap handler picks a path by booking kind. VK bookings go through the
 * virtual key helpers, MIB bookings through MIBInitActivity and MIBActivity, isInversBooking()
 * bookings through the BLE lock and unlock activities, and other bookings through ApiService
 * calls. Activities started for a result come back through onActivityResult, which resumes the
 * interrupted action. Damage reports can interrupt both the start and the end of a booking.
 */
package com.glide.io.fragments.booking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.activities.DamageReportsActivity;
import com.glide.io.activities.DamageScooterActivity;
import com.glide.io.activities.FinalizeBookingActivity;
import com.glide.io.activities.MyBookingDetailsActivity;
import com.glide.io.activities.NPSActivity;
import com.glide.io.activities.VehicleLocationActivity;
import com.glide.io.adapter.DialogAdapter;
import com.glide.io.ble.invers.BleLockActivity;
import com.glide.io.ble.invers.BleUnlockActivity;
import com.glide.io.ble.mib.MIBActivity;
import com.glide.io.ble.mib.MIBInitActivity;
import com.glide.io.ble.vk.VKActivity;
import com.glide.io.ble.vk.VKRight;
import com.glide.io.fragments.BaseFragment;
import com.glide.io.fragments.BottomSheetDialog;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.BluetoothToken;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.Error;
import com.glide.io.models.booking.FuelType;
import com.glide.io.models.booking.LockUnlockVehicle;
import com.glide.io.models.booking.UsageType;
import com.glide.io.network.ApiService;
import com.glide.io.utils.AlertDialogHelper;
import com.glide.io.utils.ErrorHelper;
import com.glide.io.utils.Log;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.ThemeUtils;
import com.glide.io.utils.analytics.TrackingUtils;
import com.glide.io.utils.notifications.NotificationsUtils;
import com.glide.io.views.BookingButtonsView;
import com.glide.io.views.DateTimePickerDialog;
import com.glide.io.views.DynamicHelpFactory;

import fr.pelderio.sop.vk.VirtualKeyManager;

import app.support.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * Subclasses supply the UI through the no-op hooks onRefreshStarted, onRefreshFinished and
 * onBookingViewRefresh. The button view and the bottom sheet call back into the overridden
 * listener methods.
 */
public class BaseBookingFragment extends BaseFragment
        implements BookingButtonsView.OnBookingButtonsViewListener,
        BottomSheetDialog.BottomSheetDialogListener {

    /**
     * Shared state read by every action method. It is replaced by refresh, finish and extend
     * results, so it can point to a newer object than the one an earlier callback captured.
     */
    public Booking booking;

    /**
     * Created in onResume and used by onPause, so onPause relies on onResume having run first.
     */
    public Handler handler;

    public static final String TAG = "BookingFragment";

    /**
     * Request codes for startActivityForResult. onActivityResult matches them to decide which step
     * comes next.
     */
    public static final int DAMAGE_REPORTS_START_INTENT_REQUEST_CODE = 194;
    public static final int DAMAGE_REPORTS_END_INTENT_REQUEST_CODE = 195;
    public static final int LOCK_FOR_FINISH_INTENT_REQUEST_CODE = 637;

    /**
     * Milliseconds between background refreshes while the fragment is resumed.
     */
    public static final int REFRESH_BOOKING_INTERVAL = 60000; // 1 minute

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        booking = SessionData.getInstance().getCurrentBooking();

        // Records the booking as in progress in preferences. Other preference checks such as
        // isMIBInitializedForBookingInProgress are keyed to the booking in progress.
        if(booking != null && booking.isInProgress()){
            PreferenceHelper.getInstance().setBookingInProgress(booking);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        onBookingViewRefresh();
        refreshBooking();

        // A new Handler on each resume. refreshRunnable reads this field, so re-posts always go to
        // the current handler.
        this.handler = new Handler();
        // The first refresh runs right away through refreshBooking above. This schedules the next
        // one 60000 ms later, and refreshRunnable keeps repeating it every minute until onPause
        // removes it.
        handler.postDelayed(refreshRunnable, REFRESH_BOOKING_INTERVAL);

        // Resets the retry counter used by apiFinishBooking, so each visit starts with a full set
        // of finish attempts.
        finishBookingErrorCounter = 1;

        showKeySuccessDialogIfNeeded();
        getBluetoothTokenFromAPIIfNeeded();
    }

    @Override
    public void onPause() {
        // Stops the refresh loop. Otherwise refreshRunnable would keep calling the API and
        // re-posting itself while the fragment is hidden.
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child screens are ignored, so the interrupted action simply stops.
        if(resultCode == Activity.RESULT_OK){

            if(requestCode == DAMAGE_REPORTS_START_INTENT_REQUEST_CODE){
                apiOpenVehicle();
            }
            else if(requestCode == DAMAGE_REPORTS_END_INTENT_REQUEST_CODE || requestCode == LOCK_FOR_FINISH_INTENT_REQUEST_CODE){
                // Passes false so the end-of-booking damage check is skipped. The user has just
                // come back from that screen or from locking for finish, and checking again could
                // reopen it.
                onFinishTapped(false);
            }
            else if(requestCode == MyBookingDetailsActivity.MIB_INIT_INTENT_REQUEST_CODE){ // MIB initialization finished
                // The pending action was stored on the host activity's intent before
                // MIBInitActivity started. Reading it back lets the tap that triggered
                // initialisation continue once it is done.
                String pendingAction = getActivity().getIntent().getStringExtra("pendingBookingAction");
                if("unlock".equals(pendingAction)){
                    onUnlockTapped();
                }
                else if("lock".equals(pendingAction)){
                    onLockTapped();
                }
                else if("finish".equals(pendingAction)){
                    onFinishTapped();
                }
            }
        }

    }

    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshBooking();
            // Reschedules itself, which makes the one-shot postDelayed from onResume a repeating
            // poll.
            handler.postDelayed(refreshRunnable, REFRESH_BOOKING_INTERVAL);
        }
    };

    /**
     * Fetches the booking by id and passes it to onBookingUpdated. Each branch ends with
     * onRefreshFinished, including the early exit when there is no booking, the id is empty or
     * there is no connection, so a subclass refresh indicator always stops.
     */
    public void refreshBooking(){
        if (booking != null && !TextUtils.isEmpty(booking.getId()) &&
                ApiService.getInstance(getContext()).verifyConnection()) {

            onRefreshStarted();

            ApiService.getInstance(getContext()).getBooking(booking.getId(),
                    new ApiService.ApiResult<Booking>() {
                        @Override
                        public void success(Booking result) {
                            onRefreshFinished();

                            onBookingUpdated(result);
                        }

                        @Override
                        public void error(Error error) {
                            onRefreshFinished();
                        }
                    });
        }else {
            onRefreshFinished();
        }
    }

    /**
     * Empty hooks for subclasses. The refresh pair brackets each refreshBooking call, and
     * onBookingViewRefresh redraws from the booking field.
     */
    public void onRefreshStarted(){}
    public void onRefreshFinished(){}

    public void onBookingViewRefresh() {}

    @Override
    public void onBookingUpdated(Booking booking){
        this.booking = booking;
        SessionData.getInstance().setCurrentBooking(booking);
        SessionData.getInstance().onBookingUpdated(booking);
        // A failure in the subclass redraw is caught here. It then cannot stop the key success
        // dialog below or reach the API callback that delivered the update.
        try{
            onBookingViewRefresh();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Only the car paths re-check the start success dialog on refresh. The result may be null,
        // so it is checked before use.
        if (booking != null && !booking.isVehicleScooter() && !booking.isVKBooking()) {
            showKeySuccessDialogIfNeeded();
        }
    }

    /**
     * The order of branches matters. VK and MIB bookings use their own path only while in
     * progress, isInversBooking() bookings always use BLE, and every other case unlocks through
     * the API.
     */
    @Override
    public void onUnlockTapped(){

        if(booking.isVKBooking() && booking.isInProgress()){
            startVirtualKeyAction("unlock");
        }
        else if(booking.isMIBBooking() && booking.isInProgress()){

            // When MIB is initialised, MIBActivity gets the action directly. Otherwise
            // initialisation runs first for a result, and onActivityResult replays "unlock".
            if(PreferenceHelper.getInstance().isMIBInitializedForBookingInProgress()){
                Intent intent = new Intent(getContext(), MIBActivity.class);
                intent.putExtra("pendingBookingAction", "unlock");
                startActivity(intent);
            }
            else{
                startActivityForResult(new Intent(getContext(), MIBInitActivity.class), MyBookingDetailsActivity.MIB_INIT_INTENT_REQUEST_CODE);

                // Stored on the host activity's intent rather than the child intent, because
                // onActivityResult reads it from there.
                Intent mIntent = getActivity().getIntent();
                mIntent.putExtra("pendingBookingAction", "unlock");
            }

        }
        else if(booking.isInversBooking()) {

            Intent intent = new Intent(getContext(), BleUnlockActivity.class);
            startActivity(intent);

        }
        else {

            apiOpenVehicle();

        }
    }

    /**
     * Mirrors onUnlockTapped with "lock". The BLE path passes lock_only, which finish does not
     * set, and the fallback is apiCloseVehicle.
     */
    @Override
    public void onLockTapped(){

        if(booking.isVKBooking() && booking.isInProgress()){
            startVirtualKeyAction("lock");
        }
        else if(booking.isMIBBooking() && booking.isInProgress()){

            if(PreferenceHelper.getInstance().isMIBInitializedForBookingInProgress()){

                Intent intent = new Intent(getContext(), MIBActivity.class);
                intent.putExtra("pendingBookingAction", "lock");
                startActivity(intent);

            }
            else{

                startActivityForResult(new Intent(getContext(), MIBInitActivity.class), MyBookingDetailsActivity.MIB_INIT_INTENT_REQUEST_CODE);

                Intent mIntent = getActivity().getIntent();
                mIntent.putExtra("pendingBookingAction", "lock");
            }

        }
        else if(booking.isInversBooking()) {

            Intent intent = new Intent(getContext(), BleLockActivity.class);
            intent.putExtra("lock_only", true);
            startActivity(intent);

        }
        else {

            apiCloseVehicle();
        }
    }

    /**
     * A tap from the button view always runs the end-of-booking damage report check first.
     */
    @Override
    public void onFinishTapped(){
        onFinishTapped(true);
    }

    /**
     * A coordinate pair with both latitude and longitude at or below 0.0 is treated as missing,
     * and nothing opens. For example (0.0, 0.0) is skipped, while (48.8, 2.3) opens the map.
     */
    public void openVehicleMap(){

        if (booking.getVehicle() != null &&
                booking.getVehicle().getCoordinates() != null &&
                (booking.getVehicle().getCoordinates().getLatitude() > 0.0 ||
                        booking.getVehicle().getCoordinates().getLongitude() > 0.0)) {
            openVehicleMapScreen(booking.getVehicle().getCoordinates().getLatitude(),
                    booking.getVehicle().getCoordinates().getLongitude());
        }

    }

    @Override
    public void onBottomSheetAction(BottomSheetDialog bottomSheetDialog) {

    }

    /**
     * A booking that is not in progress is ignored. If the damage screen opens, the finish waits
     * for its result.
     */
    private void onFinishTapped(boolean checkDamageReports){

        if (!booking.isInProgress()){
            return;
        }

        if(checkDamageReports && showDamageReportsScreenIfNeeded("END_BOOKING")){
            return;
        }

        // If the vehicle was never unlocked, there is nothing to lock. A confirmation goes
        // straight to apiFinishBooking.
        if (!PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId())) {
            showAlert(getString(R.string.unlock_tv_alert_title_finish_confirmation),
                    null,
                    (dialog, which) -> apiFinishBooking());
        }
        else if (PreferenceHelper.getInstance().isBookingClosedWithBLE(booking.getId())) {
            // A vehicle already closed over BLE skips the lock step and opens the finalisation
            // screen.
            showFinishBookingPage();
        }
        else if(booking.isVKBooking()) {
            startVirtualKeyAction("finish");
        }
        else if(booking.isMIBBooking()) {

            if(PreferenceHelper.getInstance().isMIBInitializedForBookingInProgress()){

                Intent intent = new Intent(getContext(), MIBActivity.class);
                intent.putExtra("pendingBookingAction", "finish");
                startActivityForResult(intent, LOCK_FOR_FINISH_INTENT_REQUEST_CODE);

            }
            else{

                startActivityForResult(new Intent(getContext(), MIBInitActivity.class), MyBookingDetailsActivity.MIB_INIT_INTENT_REQUEST_CODE);

                Intent mIntent = getActivity().getIntent();
                mIntent.putExtra("pendingBookingAction", "finish");
            }

        }else if (booking.isInversBooking()) {

            // Without lock_only, BleLockActivity is started for the finish flow. Compare
            // onLockTapped.
            Intent intent = new Intent(getContext(), BleLockActivity.class);
            startActivity(intent);

        }
        else {
            // Fallback confirmation. Electric vehicles get a second paragraph, joined with a blank
            // line, asking the user to plug in the charger.
            String message = getString(R.string.unlock_tv_alert_content_finish_confirmation);
            if (FuelType.ELECTRIC.equals(booking.getVehicle().getFuelType())) {
                message = AppUtils.newBuilderWithTwoStrings(message, "\n\n")
                        .append(getString(R.string.unlock_tv_alert_content_plug_charger)).toString();
            }
            showAlert(getString(R.string.unlock_tv_alert_title_finish_confirmation), message, (dialog, which) -> apiFinishBooking());
        }
    }

    private void openVehicleMapScreen(double latitude, double longitude) {

        Intent intent = new Intent(getContext(), VehicleLocationActivity.class);
        intent.putExtra(VehicleLocationActivity.KEY_LATITUDE, latitude);
        intent.putExtra(VehicleLocationActivity.KEY_LONGITUDE, longitude);
        startActivity(intent);
    }

    /**
     * Shows the start success sheet once per booking id, and only for booking kinds whose key is
     * on the phone. For MIB that also needs initialisation to be complete. The flag is saved after
     * showing so later refreshes skip it.
     */
    private void showKeySuccessDialogIfNeeded() {

        if (booking != null && booking.isInProgress() &&
                !PreferenceHelper.getInstance().didShowStartBookingSuccessMessage(booking.getId()) &&
                (booking.isInversBooking() || booking.isVKBooking() ||
                        (booking.isMIBBooking() && PreferenceHelper.getInstance().isMIBInitializedForBookingInProgress())) &&
                getActivity() != null) {

            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                    getString(R.string.booking_start_success_msg),
                    getResources().getDrawable(R.drawable.ic_action_validated));
            bottomSheetDialog.show(getActivity().getSupportFragmentManager(), "BottomSheetDialog", this);
            PreferenceHelper.getInstance().setDidShowStartBookingSuccessMessage(booking.getId());
        }

    }

    //region doors lock and unlock through the API

    private void apiOpenVehicle() {

        // Stops early with an alert when offline, so neither progress nor a request is started.
        if (!ApiService.getInstance(getContext()).verifyConnection()) {
            showEnableInternetAlert();
            return;
        }

        showProgress();

        ApiService.ApiResult<LockUnlockVehicle> apiUnlockResulCallback =
                new ApiService.ApiResult<LockUnlockVehicle>() {
                    @Override
                    public void success(LockUnlockVehicle result) {
                        // Records an API unlock and clears the BLE-closed flag. onFinishTapped
                        // then routes this booking through its lock step and not through the
                        // finalisation page.
                        PreferenceHelper.getInstance().setBookingVehicleUnlocked(true, booking.getId());
                        PreferenceHelper.getInstance().setBookingClosedWithBLE(false, booking.getId());

                        // May open the start damage screen. Its OK result calls apiOpenVehicle
                        // again through onActivityResult, and the doors-only choice below is
                        // evaluated again at that point.
                        showDamageReportsScreenIfNeeded("START_BOOKING");

                        hideProgress();
                        TrackingUtils.trackUnlockVehicleAPIEvent(booking, true);

                    }

                    @Override
                    public void error(Error error) {
                        onUnlockVehicleError(error);
                        TrackingUtils.trackUnlockVehicleAPIEvent(booking, false);
                    }
                };

        // A required start damage report, or a completed booking, unlocks the doors only.
        // Otherwise the full unlock endpoint is used. Both share one callback.
        if(shouldShowDamageReportsScreen("START_BOOKING") || booking.isCompleted()) {
            ApiService.getInstance(getContext()).unlockVehicleDoorsOnly(booking.getId(), apiUnlockResulCallback);
        }
        else{
            ApiService.getInstance(getContext()).unlockVehicle(booking.getId(), apiUnlockResulCallback);
        }
    }

    /**
     * Offline shows the network alert. Success and failure both hide the progress, and failure
     * also shows the error.
     */
    private void apiCloseVehicle() {

        if (!ApiService.getInstance(getContext()).verifyConnection()) {
            showEnableInternetAlert();
            return;
        }

        showProgress();
        ApiService.getInstance(getContext()).lockVehicle(booking.getId(),
                new ApiService.ApiResult<LockUnlockVehicle>() {
                    @Override
                    public void success(LockUnlockVehicle result) {

                        onLockVehicleSuccess();
                        TrackingUtils.trackLockVehicleAPIEvent(booking, true);

                    }

                    @Override
                    public void error(Error error) {

                        onLockVehicleError(error);
                        TrackingUtils.trackLockVehicleAPIEvent(booking, false);
                    }
                });
    }

    /**
     * May be re-entered by its own error callback, so the connection and damage checks run again
     * on each retry.
     */
    private void apiFinishBooking() {

        if (!ApiService.getInstance(getContext()).verifyConnection()) {
            showEnableInternetAlert();
            return;
        }

        // Progress may still be showing from an earlier attempt, so it is hidden before handing
        // over to the damage screen.
        if(showDamageReportsScreenIfNeeded("END_BOOKING")){
            hideProgress();
            return;
        }

        showProgress();
        ApiService.getInstance(getContext()).finishBooking(booking,
                true, new ApiService.ApiResult<Booking>() {
                    @Override
                    public void success(Booking result) {

                        // On success the counter resets, the returned booking replaces the field,
                        // and stored feedback and the finish reminder for this booking id are
                        // cleared.
                        finishBookingErrorCounter = 1;
                        booking = result;
                        PreferenceHelper.getInstance().removeFeedbacksForBooking(booking.getId());

                        NotificationsUtils.cancelFinishBookingReminderNotification(getContext(), booking.getId());

                        TrackingUtils.trackFinishBookingEvent(booking, true);
                        onFinishBookingSuccess();
                    }

                    @Override
                    public void error(Error error) {

                        TrackingUtils.trackFinishBookingEvent(booking, true);

                        // The counter starts at 1. After failures it becomes 2 and then 3, and
                        // each time the request is retried. After the third failure it reaches 4
                        // (> 3), resets to 1 and reports the error. That makes at most three
                        // requests. An error code containing "vehicle.lock.error" is reported at
                        // once without retrying.
                        finishBookingErrorCounter++;
                        if (finishBookingErrorCounter > 3 ||
                                (error.getErrorCode() != null && error.getErrorCode().contains("vehicle.lock.error"))) {
                            finishBookingErrorCounter = 1;
                            onFinishBookingError(error);
                        }
                        else {
                            apiFinishBooking();
                        }
                    }
                }
        );
    }

    /**
     * Shared between apiFinishBooking, onResume and the static accessors below.
     */
    public int finishBookingErrorCounter;

    private void onLockVehicleSuccess() {
        hideProgress();

    }

    private void onLockVehicleError(Error error) {
        hideProgress();

        ErrorHelper.showErrorMessage(getContext(), error);

    }

    private void onUnlockVehicleError(Error error) {
        Log.d(getClass().getSimpleName(), "unlock FAIlED");
        hideProgress();

        ErrorHelper.showErrorMessage(getContext(), error);

    }

    /**
     * Broadcasts "booking.update.broadcast" so other components can reload. It then opens the NPS
     * screen with the booking serialized to JSON by LoganSquare. If serialization throws
     * IOException, the trace is printed and no screen opens.
     */
    private void onFinishBookingSuccess() {
        Log.d(getClass().getSimpleName(), "finishBooking success");

        getContext().sendBroadcast(new Intent("booking.update.broadcast"));

        hideProgress();

        try {
            Intent intent = new Intent(getContext(), NPSActivity.class);
            intent.putExtra("booking", LoganSquare.serialize(booking));
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onFinishBookingError(Error error) {
        Log.d(getClass().getSimpleName(), "finishBooking failed");
        hideProgress();
        ErrorHelper.showErrorMessage(getContext(),error);
    }

    /**
     * Reached only when the booking was unlocked and later closed over BLE, as checked in
     * onFinishTapped.
     */
    private void showFinishBookingPage() {
        Intent intent = new Intent(getContext(), FinalizeBookingActivity.class);
        startActivity(intent);
    }

    /**
     * -1 as the title makes showAlert(int, int) pass a null title.
     */
    private void showEnableInternetAlert() {
        showAlert(-1, R.string.error_network_not_available);
    }

    /**
     * feedbackType is "START_BOOKING" or anything else, which is treated as end. The report must
     * be allowed for that phase by the booking's allowed actions, and the booking must be in
     * progress. With no saved feedback, the answer is true.
     */
    private boolean shouldShowDamageReportsScreen(String feedbackType){
        boolean isStart = Objects.equals(feedbackType, "START_BOOKING");
        if(booking.isInProgress() && booking.getAllowedActions() != null &&
                (isStart ? booking.getAllowedActions().isStartBookingReport() : booking.getAllowedActions().isEndBookingReport())){

            // Example with saved feedback: END on a BLE booking that is unlocked and not closed
            // with BLE gives true. Any START, a non-BLE booking, a BLE close or a vehicle that was
            // never unlocked gives false.
            if(null == PreferenceHelper.getInstance().getFeedbackForBooking(booking.getId(), feedbackType)){
                return true;
            }
            else{
                // a report already exists: ask again only at the end of a BLE booking that was unlocked but not closed with BLE
                return !(isStart || booking.isNonBLEBooking() ||
                        PreferenceHelper.getInstance().isBookingClosedWithBLE(booking.getId()) ||
                        !PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId()));
            }
        }
        return false;
    }

    /**
     * Scooters get DamageScooterActivity. Other vehicles get DamageReportsActivity with the photo
     * and commercial flags. Both receive booking id, vehicle id and feedback type, and the request
     * code tells onActivityResult which phase finished.
     */
    private void showDamageReportsScreen(boolean isStart){

        Intent intent;
        if(booking.isVehicleScooter()) {
             intent = new Intent(getContext(), DamageScooterActivity.class);
        }
        else{
             intent = new Intent(getContext(), DamageReportsActivity.class);
            intent.putExtra("requiresVehiclePhotos", booking.getAllowedActions().isDamageReportPhotos());
            intent.putExtra("isVehicleCommercial", booking.getVehicle().isCommercial());
        }
        intent.putExtra("bookingId", booking.getId());
        intent.putExtra("vehicleId", booking.getVehicle().getId());
        intent.putExtra("feedbackType", isStart ? "START_BOOKING" : "END_BOOKING");
        startActivityForResult(intent, isStart ? DAMAGE_REPORTS_START_INTENT_REQUEST_CODE : DAMAGE_REPORTS_END_INTENT_REQUEST_CODE);
    }

    /**
     * These static helpers forward to private members, so code holding a fragment reference can
     * drive the same steps from outside an instance method.
     */
    public static void hideProgressOnDownloadFailure(BaseBookingFragment baseBookingFragment) {
        baseBookingFragment.hideProgress();
    }

    public static boolean callShowDamageReportsScreenIfNeeded(BaseBookingFragment baseBookingFragment, String feedbackType) {
        return baseBookingFragment.showDamageReportsScreenIfNeeded(feedbackType);
    }

    public static void hideProgressOnUnlockSuccess(BaseBookingFragment baseBookingFragment) {
        baseBookingFragment.hideProgress();
    }

    public static void reportLockError(BaseBookingFragment baseBookingFragment, Error error) {
        baseBookingFragment.onLockVehicleError(error);
    }

    public static void reportUnlockError(BaseBookingFragment baseBookingFragment, Error error) {
        baseBookingFragment.onUnlockVehicleError(error);
    }

    public static void reportLockSuccess(BaseBookingFragment baseBookingFragment) {
        baseBookingFragment.onLockVehicleSuccess();
    }

    public static int getFinishBookingErrorCounter(BaseBookingFragment baseBookingFragment) {
        return baseBookingFragment.finishBookingErrorCounter;
    }

    public static int setFinishBookingErrorCounter(BaseBookingFragment baseBookingFragment, int finishBookingErrorCounter) {
        baseBookingFragment.finishBookingErrorCounter = finishBookingErrorCounter;
        return finishBookingErrorCounter;
    }

    // returns the counter value before the increment
    public static int incrementFinishBookingErrorCounter(BaseBookingFragment baseBookingFragment) {
        return baseBookingFragment.finishBookingErrorCounter++;
    }

    public static void reportFinishBookingSuccess(BaseBookingFragment baseBookingFragment) {
        baseBookingFragment.onFinishBookingSuccess();
    }

    public static void reportFinishBookingError(BaseBookingFragment baseBookingFragment, Error error) {
        baseBookingFragment.onFinishBookingError(error);
    }

    public static void callApiFinishBooking(BaseBookingFragment baseBookingFragment) {
        baseBookingFragment.apiFinishBooking();
    }

    //endregion

    private void trackExtendDatePickerScreen(){
        // Screen-view event for the date picker, filed under Booking and BookingDetails as
        // ExtendBooking.
        Bundle bundle = AppUtils.createStringBundle(
                "pageTopCategory", "Booking",
                "pageCategory", "BookingDetails");
        bundle.putString("screenName", "ExtendBooking");

        TrackingUtils.trackScreenView(bundle);
    }

    //region Extend Booking End Date

    public void showExtendBookingPicker() {

        // Returns quietly unless the start site, end date and in-progress state are all present.
        // The site supplies the picker's time unit.
        if(booking.getStart() == null || booking.getStart().getParking() == null ||
                booking.getStart().getParking().getSite() == null || booking.getEnd() == null ||
                booking.getEnd().getDate() == null || !booking.isInProgress()){
            return;
        }

        final DateTimePickerDialog dialog = new DateTimePickerDialog(getContext(),
                booking.getStart().getParking().getSite().getTimeUnitOfBooking());
        final DateTime endDate = booking.getEnd().getDate();
        // An end date already in the past is replaced by now, so the extension is measured from
        // the present.
        final DateTime date = endDate == null || endDate.isBeforeNow() ? new DateTime() : endDate;
        // Example: with an end time of 10:00 in the future, the earliest allowed date is 10:15 and
        // the picker opens at 10:30. With an end date already in the past, both are measured from
        // now.
        final DateTime allowedStartDate = date.plusMinutes(15);
        final DateTime initialDate = allowedStartDate.plusMinutes(15);
        dialog.setMinDate(allowedStartDate.toDate());
        dialog.setDate(initialDate.toDate());
        dialog.setIcon(new BitmapDrawable(getResources(),
                ThemeUtils.getTintedBitmapFromRes(getContext(), R.drawable.ic_date_black_24dp)));
        dialog.setOnDateChangedListener(newDate -> {

            final DateTime selectedDate = new DateTime(newDate);
            Minutes minutes = Minutes.minutesBetween(allowedStartDate, selectedDate);
            // Dates before allowedStartDate give negative minutes and only show a toast. The
            // dialog result is not sent.
            if (minutes.getMinutes() >= 0) {
                // For PRIVATE usage, a price preview is requested first with the selected date.
                // Other usage types extend directly.
                if (UsageType.PRIVATE == booking.getCarSharingInfo().getUsageType()) {
                    showProgress();
                    ApiService.getInstance(getContext()).previewExtendBooking(booking.getId(), selectedDate,
                            new ExtendBookingPreviewResult(this, selectedDate));
                } else {
                    extendBooking(selectedDate);
                }
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.form_input_date_toast_error_time), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();

        trackExtendDatePickerScreen();
    }

    private void extendBooking(@NonNull final DateTime selectedDate) {
        showProgress();

        // Prefers the token saved with this booking's virtual key right and falls back to the
        // manager's current token when there is none or it is empty.
        VKRight vkRight = PreferenceHelper.getInstance().getVirtualKeyForBooking(booking.getId());
        String spInfoToken = (vkRight != null && !TextUtils.isEmpty(vkRight.getSpInfoToken())) ? vkRight.getSpInfoToken() :
                VirtualKeyManager.getInstance().getSpInfoToken();

        ApiService.getInstance(getContext()).extendBooking(booking.getId(), selectedDate, spInfoToken, new ApiService.ApiResult<Booking>() {
            @Override
            public void success(Booking result) {
                Log.d(TAG, "Extend booking success");

                // The new token is saved under the returned booking's id before the booking field
                // is replaced.
                final BluetoothToken bluetoothToken = result.getBluetoothToken();
                if(bluetoothToken != null) {
                    PreferenceHelper.getInstance().setBluetoothTokenForBooking(bluetoothToken, result.getId());
                }

                booking = result;

                // When the token is VK, the key is re-downloaded with forceDownload. Its success
                // callback then shows the extension message, so progress stays visible until the
                // download ends.
                if(bluetoothToken != null && bluetoothToken.isVK()) {
                    downloadVirtualKey(null, true);
                } else {
                    onExtendBookingSuccess();
                }

                NotificationsUtils.cancelFinishBookingReminderNotification(getContext(), booking.getId());

                TrackingUtils.trackExtendBookingEvent(booking, selectedDate, true);
            }

            @Override
            public void error(Error error) {
                Log.d(TAG, "Extend booking failure");

                hideProgress();
                ErrorHelper.showErrorMessage(getContext(), error);

                TrackingUtils.trackExtendBookingEvent(booking, selectedDate, false);
            }
        });
    }

    private void onExtendBookingSuccess() {
        hideProgress();
        DialogAdapter.generateAndShowSimpleDialog(getContext(), getString(R.string.extend_booking_success_msg));
    }

    public static void reportExtendBookingSuccess(BaseBookingFragment baseBookingFragment) {
        baseBookingFragment.onExtendBookingSuccess();
    }

    public static void hideProgressAfterExtendPreview(BaseBookingFragment baseBookingFragment) {
        baseBookingFragment.hideProgress();
    }

    public static void hideProgressOnExtendPreviewError(BaseBookingFragment baseBookingFragment) {
        baseBookingFragment.hideProgress();
    }

    public static void requestExtendBooking(BaseBookingFragment baseBookingFragment, DateTime selectedDate) {
        baseBookingFragment.extendBooking(selectedDate);
    }

    public static void hideProgressOnExtendError(BaseBookingFragment baseBookingFragment) {
        baseBookingFragment.hideProgress();
    }

    /**
     * Only for non-BLE bookings in progress whose end date is still in the future. Errors are
     * ignored, so the booking keeps working without a key.
     */
    private void getBluetoothTokenFromAPIIfNeeded() {

        if(booking != null && booking.isInProgress() && booking.getEnd() != null && booking.getEnd().getDate() != null &&
                booking.getEnd().getDate().isAfterNow() && booking.isNonBLEBooking()) {

            String vkSPToken = VirtualKeyManager.getInstance().getSpInfoToken();

            ApiService.getInstance(getContext()).getBluetoothToken(booking.getId(),
                    vkSPToken, new ApiService.ApiResult<BluetoothToken>() {
                @Override
                public void success(BluetoothToken result) {

                    if(result != null) {

                        // Saves the token, attaches it to the booking and refreshes the view
                        // through onBookingUpdated.
                        PreferenceHelper.getInstance().setBluetoothTokenForBooking(result, booking.getId());
                        booking.setBluetoothToken(result);
                        onBookingUpdated(booking);

                        // A null action downloads the key without opening VKActivity, because
                        // startVKActivity ignores empty actions.
                        downloadVirtualKey(null, false);

                    }
                }

                @Override
                public void error(Error error) {
                }
            });
        }
    }

    //endregion Extend Booking End Date

    //region Virtual Key methods

    public void startVirtualKeyAction(String action) {

        // Three cases. A missing, empty or expired saved right is rebuilt from the booking, a
        // downloaded right opens VKActivity at once, and a saved right not yet downloaded is
        // downloaded first.
        VKRight vkRight = PreferenceHelper.getInstance().getVirtualKeyForBooking(booking.getId());
        Log.d("Virtual Key", "Saved vk: " + vkRight);

        if (vkRight == null || TextUtils.isEmpty(vkRight.getId()) || vkRight.isExpired()) {
            // If the booking has no virtual key right id either, the tap does nothing.
            if (!TextUtils.isEmpty(booking.getVirtualKeyRightId())) { // Add vk right
                showProgress();

                vkRight = new VKRight();
                vkRight.setId(booking.getVirtualKeyRightId());
                vkRight.setVehicleId(booking.getVirtualKeyDeviceId());
                final String vkSPToken = VirtualKeyManager.getInstance().getSpInfoToken();
                vkRight.setSpInfoToken(vkSPToken);
                SessionData.getInstance().setCurrentBooking(booking);
                SessionData.getInstance().onBookingUpdated(booking);
                // Saved before downloading, because downloadVirtualKey reads the right back from
                // preferences and rebuilds it from the Bluetooth token only when none is stored.
                PreferenceHelper.getInstance().setVirtualKeyForBooking(booking.getId(), vkRight);
                Log.d("Virtual Key", "Right added success: " + vkRight.getId());

                downloadVirtualKey(action, false);
            }
        }
        else if(vkRight.isDownloaded()){
            // Already downloaded, so the action goes straight to VKActivity.
            startVKActivity(action);
        }
        else { // VK exists. Download it.

            downloadVirtualKey(action, false);
        }
    }

    /**
     * The action is forwarded to startVKActivity after a successful download. forceDownload means
     * the call comes from an extension and makes the success callback show the extension message.
     */
    private void downloadVirtualKey(String action, boolean forceDownload) {
        VKRight vkRight = PreferenceHelper.getInstance().getVirtualKeyForBooking(booking.getId());
        // Rebuilding reads booking.getBluetoothToken(), so this path needs a token to be set on
        // the booking.
        if (forceDownload || vkRight == null) {

            vkRight = new VKRight();
            vkRight.setId(booking.getBluetoothToken().getVirtualKeyRightId());
            vkRight.setVehicleId(booking.getBluetoothToken().getVirtualKeyDeviceId());
            vkRight.setSpInfoToken(booking.getBluetoothToken().getSpInfoToken());
            // Save to preferences
            PreferenceHelper.getInstance().setVirtualKeyForBooking(booking.getId(), vkRight);
        }

        // An empty right id skips the download without progress, a message or a callback.
        if (!TextUtils.isEmpty(vkRight.getId())) {
            // Download vk
            showProgress();

            Log.d("Virtual Key", "Downloading virtual key");
            final String vkSPToken = vkRight.getSpInfoToken();
            final String vehicleId = booking.getVehicle().getId();
            final String rightId = vkRight.getId();
            String label = booking.getVehicleName();
            // Captured in a final local so the callback can mark this exact right as downloaded
            // and save it under the booking id.
            final VKRight downloadedVKRight = vkRight;
            VirtualKeyManager.getInstance().addNewRight(vkSPToken, rightId, vehicleId, label, new VirtualKeyManager.AddNewRightCallback() {
                @Override
                public void onFailure(String errorCode, String errorMessage, String errorDetail) {
                    Log.d("Virtual Key", "Failed to download virtual key!");

                    hideProgressOnDownloadFailure(BaseBookingFragment.this);
                    showInfoAlert("", "Failed to download virtual key!");
                }

                @Override
                public void onSuccess(String rightId1, String spInfoToken) {
                    Log.d("Virtual Key", "Virtual key download success!");

                    hideProgressOnDownloadSuccess(BaseBookingFragment.this);
                    downloadedVKRight.setDownloaded(true);
                    PreferenceHelper.getInstance().setVirtualKeyForBooking(booking.getId(), downloadedVKRight);

                    // Only one follow-up runs. It is either the extension message or the pending
                    // action, and a null action opens nothing.
                    if(forceDownload) {
                        onExtendBookingSuccess();
                    } else {
                        startVKActivity(action);
                    }
                }
            });
        }
    }

    public static void hideProgressOnDownloadSuccess(BaseBookingFragment baseBookingFragment) {
        baseBookingFragment.hideProgress();
    }

    public static void callStartVKActivity(BaseBookingFragment baseBookingFragment, String action) {
        baseBookingFragment.startVKActivity(action);
    }

    public static void callDownloadVirtualKey(
            BaseBookingFragment baseBookingFragment, String action, boolean forceDownload) {
        baseBookingFragment.downloadVirtualKey(action, forceDownload);
    }

    /**
     * An empty or null action is ignored.
     */
    private void startVKActivity(String action) {

        if (!TextUtils.isEmpty(action)) {

            Intent intent = new Intent(getContext(), VKActivity.class);

            intent.putExtra("pendingBookingAction", action);
            // Only "finish" waits for a result. LOCK_FOR_FINISH_INTENT_REQUEST_CODE makes
            // onActivityResult continue with onFinishTapped(false).
            if ("finish".equals(action)) {
                startActivityForResult(intent, LOCK_FOR_FINISH_INTENT_REQUEST_CODE);
            }
            else {
                startActivity(intent);
            }

        }
    }

    //endregion Virtual Key methods

    //region Utility methods

    public AlertDialog showInfoAlert(String title, String message) {
        // Returns the dialog so callers can keep or dismiss it.
        return AlertDialogHelper.showOKAlert(getContext(), title, message);
    }

    /**
     * The OK and Cancel alert runs okHandler only on OK. The finish confirmations use it this way.
     */
    private void showAlert(String title, String message, DialogInterface.OnClickListener okHandler) {
        AlertDialogHelper.showOKCancelAlert(getContext(), title, message, okHandler);
    }

    private void showAlert(int title, int message) {
        // Resource ids of 0 or below mean "none": the title becomes null and the message becomes
        // empty.
        AlertDialogHelper.showOKAlert(getContext(), title > 0 ? getString(title) : null, message > 0 ? getString(message) : "");
    }

    /**
     * Returns true only when a damage screen was started, which tells callers to stop. At the
     * start of a non-BLE booking in progress that needs no report, a one-page help is shown
     * instead, for scooters or for cars, and the method still returns false.
     */
    private boolean showDamageReportsScreenIfNeeded(String feedbackType){

        if(shouldShowDamageReportsScreen(feedbackType)) {
            showDamageReportsScreen(Objects.equals("START_BOOKING", feedbackType));
            return true;
        }
        else if(Objects.equals("START_BOOKING", feedbackType) && booking.isInProgress() && booking.isNonBLEBooking()) {

            // A single help page. The scooter page shows the top case image, and the car page
            // shows where the keys are kept during the trip.
            List<DynamicHelpFactory.DynamicHelpPageContent> briefSteps = new ArrayList<>();
            if(booking.isVehicleScooter()){

                briefSteps.add(new DynamicHelpFactory.DynamicHelpPageContent(R.string.unlock_success_scooter, 0, R.drawable.ic_scooter_tutorial_top_case, null));
            }
            else {
                briefSteps.add(new DynamicHelpFactory.DynamicHelpPageContent(R.string.unlock_tv_use_keys_during_trip, 0, R.drawable.anim_key_in_glovebox, null));
            }
            DynamicHelpFactory.showDynamicHelp(getActivity(), briefSteps);
        }


        // The help page does not block the caller, unlike the damage screen.
        return false;
    }

    //endregion Utility methods
}
