/*
 * Drives one Bluetooth virtual-key session for the booking in progress, steered by the
 * "pendingBookingAction" intent extra ("unlock", "lock" or "finish"). Proximity callbacks bind the
 * identifier of the booked vehicle and fire the pending action once: unlock sends the command at
 * once, while lock and finish first show a cleanliness checklist. Command callbacks store unlocked
 * and closed flags for each booking, chain an unlock into an optional start damage report and then
 * an engine-start authorization, and end in success, failure or, in finish mode, a RESULT_OK
 * finish. The sticky flags commandSuccess and commandFailure pin the connection view, so later
 * Bluetooth or location changes cannot overwrite a final outcome.
 */
package com.glide.io.ble.vk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toolbar;

import com.glide.io.R;
import com.glide.io.activities.DamageReportsActivity;
import com.glide.io.ble.invers.BleTools;
import com.glide.io.ble.invers.VehicleInfo;
import com.glide.io.logDNA.service.LogDNAService;
import com.glide.io.models.booking.Booking;
import com.glide.io.utils.Log;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.analytics.TrackingUtils;
import com.glide.io.views.BLEChecksView;
import com.glide.io.views.BLEConnectionView;
import com.glide.io.views.DynamicHelpFactory;

import fr.pelderio.sop.vk.VirtualKey;

import java.util.ArrayList;
import java.util.Objects;

public class VKActivity extends BaseVKActivity {
    /**
     * Request code for the start damage report; onActivityResult moves on to the engine step only
     * for this code combined with RESULT_OK.
     */
    public static final int DAMAGE_REPORTS_START_INTENT_REQUEST_CODE = 0x80B4;

    public static final String TAG = "VK";

    /**
     * Read from preferences once, when the instance is created, and dereferenced throughout
     * without null checks, so a booking in progress must already be stored.
     */
    public Booking currentBooking = PreferenceHelper.getInstance().getBookingInProgress();
    /**
     * Lets onEnterStartArea finish the engine-start step when authorization succeeded before the
     * phone reached the start area; it is cleared once success is shown.
     */
    public VirtualKey.Command lastSuccessfulCommand;
    /**
     * Makes the pending action fire only the first time the booked car is bound, even if the car
     * leaves range and is bound again later.
     */
    public boolean didSendPendingCommand = false;

    public BLEConnectionView viewBLEConnection;
    public BLEChecksView viewBLEChecks;
    public View layoutCheckAndLock;
    public Button btnLockAndFinish;

    /**
     * Sticky outcome flags: this class sets them but never clears them, so onStateConnecting and
     * onStatePermissions keep the final state on screen.
     */
    public boolean commandSuccess = false;
    public boolean commandFailure = false;
    /**
     * Null or any value other than "unlock", "lock" or "finish" matches none of the
     * isPendingAction predicates, so the car is bound but no action fires.
     */
    public String pendingAction;

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, VKActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows the activity to be started from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private boolean isPendingActionUnlock() {
        return "unlock".equals(pendingAction);
    }
    private boolean isPendingActionLock() {
        return "lock".equals(pendingAction);
    }
    private boolean isPendingActionFinish() {
        return "finish".equals(pendingAction);
    }

    /**
     * Always logs locally at debug level, whatever logLevel says, and forwards the level, message
     * and throwable to LogDNAService.
     */
    private void log(String logLevel, String message, Throwable log) {
        Log.d(TAG, message);
        LogDNAService.Companion.saveLog(logLevel, TAG, message, log, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_key);
        // Read before the views are set up because setUnlock and the lock-mode texts below depend
        // on it.
        pendingAction = getIntent().getStringExtra("pendingBookingAction");

        setActionBar((Toolbar) findViewById(R.id.toolbar));
        setUpActionBar();
        View backButton = findViewById(com.rcimobility.engie.carsharing.R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener((View v) -> onBackPressed());

        viewBLEConnection = findViewById(R.id.view_vehicle_connection);

        viewBLEConnection.setUnlock(isPendingActionUnlock());
        viewBLEConnection.setVehicleName(currentBooking.getPrettyVehicleName(this));
        viewBLEConnection.setOnCloseClickListener((View v) -> {
            finish();
        });

        viewBLEChecks = findViewById(R.id.view_ble_checks);

        layoutCheckAndLock = findViewById(R.id.layout_ble_check_and_lock);
        btnLockAndFinish = findViewById(R.id.btn_lock_and_finish);

        // Lock mode changes the checklist title and the button text; finish mode keeps the layout
        // defaults.
        if (isPendingActionLock()) {
            btnLockAndFinish.setText(R.string.mybookings_btn_close);
            viewBLEChecks.setTitle(getString(R.string.finish_ble_checks_title_lock));
        }

        // Each change in the checklist rebuilds it and re-evaluates whether the lock button is
        // enabled.
        viewBLEChecks.setOnBLEChecksViewListener(values -> {
            updateBleChecksView();
        });
        // Sets the starting state from the current Bluetooth and location availability.
        onStateConnecting();
    }

    private void showBLEChecksView() {
        layoutCheckAndLock.setVisibility(View.VISIBLE);
        viewBLEConnection.setVisibility(View.GONE);
    }

    private void showBLEConnectionView() {
        layoutCheckAndLock.setVisibility(View.GONE);
        viewBLEConnection.setVisibility(View.VISIBLE);
    }

    /**
     * True only while the booking is in progress, its allowed actions exist and permit a start
     * report, and no START_BOOKING feedback is stored for this booking.
     */
    private boolean shouldShowStartDamageReportsScreen() {
        return currentBooking.isInProgress() && currentBooking.getAllowedActions()!=null && currentBooking.getAllowedActions().isStartBookingReport() &&
                PreferenceHelper.getInstance().getFeedbackForBooking(currentBooking.getId(), "START_BOOKING") == null;
    }

    /**
     * The result returns to onActivityResult under DAMAGE_REPORTS_START_INTENT_REQUEST_CODE.
     */
    private void showStartDamageReportsScreen() {
        final Intent reportIntent = new Intent(this, DamageReportsActivity.class);
        reportIntent.putExtra("bookingId", currentBooking.getId());
        reportIntent.putExtra("requiresVehiclePhotos", currentBooking.getAllowedActions().isDamageReportPhotos());
        reportIntent.putExtra("isVehicleCommercial", currentBooking.getVehicle().isCommercial());
        reportIntent.putExtra("vehicleId", currentBooking.getVehicle().getId());
        reportIntent.putExtra("feedbackType", "START_BOOKING");
        startActivityForResult(reportIntent, DAMAGE_REPORTS_START_INTENT_REQUEST_CODE);
    }

    /**
     * Rebuilds the checklist with all seven vehicle states set to UNKNOWN and with flags taken
     * from the vehicle type, the booking state and the pending action; the lock button is enabled
     * only while the checklist reports the car clean.
     */
    private void updateBleChecksView() {
        VehicleInfo vehicleInfo = new VehicleInfo(
                VehicleInfo.VehicleStateCheckValue.UNKNOWN,
                VehicleInfo.VehicleStateCheckValue.UNKNOWN,
                VehicleInfo.VehicleStateCheckValue.UNKNOWN,
                VehicleInfo.VehicleStateCheckValue.UNKNOWN,
                VehicleInfo.VehicleStateCheckValue.UNKNOWN,
                VehicleInfo.VehicleStateCheckValue.UNKNOWN,
                VehicleInfo.VehicleStateCheckValue.UNKNOWN);
        viewBLEChecks.updateVehicleInfo(vehicleInfo,
                currentBooking.getVehicle().isElectric(),
                currentBooking.isVehicleScooter(),
                true,
                currentBooking.isInProgress() && isPendingActionLock(),
                !isPendingActionLock() && currentBooking.shouldCheckChargerPluggedWhenFinishing(),
                !isPendingActionLock());
        boolean carClean = viewBLEChecks.isCarClean();
        btnLockAndFinish.setEnabled(carClean);
    }

    /**
     * For a booking in progress, shows one help page about the drop zone; the engine-start
     * authorization is sent and the view switches to SENDING_COMMAND only from that page's
     * callback. Any other booking goes straight to success.
     */
    private void unlockEngineIfNeeded() {
        if (currentBooking.isInProgress()) {
            ArrayList<DynamicHelpFactory.DynamicHelpPageContent> helpPages = new ArrayList<>();
            helpPages.add(new DynamicHelpFactory.DynamicHelpPageContent(R.string.ble_put_smatphone_on_drop_zone, 0, R.drawable.ic_vk_put_phone_in_drop_zone, null));
            DynamicHelpFactory.showDynamicHelp(this, helpPages, () -> {
                sendAuthorizeStartEngineCommand();
                viewBLEConnection.setState(BLEConnectionView.State.SENDING_COMMAND);
                viewBLEConnection.setDetailsText(getText(R.string.ble_put_smatphone_on_drop_zone));
            }, true);
            TrackingUtils.trackScreenView(getScreenName());
        } else {
            onStateSuccess();
        }
    }

    /**
     * Does nothing until onCarInProximity has bound a car identifier; the view parameter is not
     * read, so null may be passed.
     */
    public void unlockCarAction(View view) {
        if (getCurrentCarIdentifier()!=null) {
            viewBLEConnection.setState(BLEConnectionView.State.SENDING_COMMAND);
            sendUnlockCommand();
            showBLEConnectionView();
        }
    }

    public void lockCarAction(View view) {
        if (getCurrentCarIdentifier()!=null) {
            viewBLEConnection.setState(BLEConnectionView.State.SENDING_COMMAND);
            sendLockCommand();
            showBLEConnectionView();
        }
    }

    @Override
    public void onCarInProximity(String identifier, String carId) {
        // A car is bound only when none is bound yet and the reported car id matches the booked
        // vehicle's id; other cars in range are only logged.
        if (getCurrentCarIdentifier() == null && Objects.equals(carId, currentBooking.getVehicle().getId())) {
            setCurrentCarIdentifier(identifier);
            if (!didSendPendingCommand) {
                didSendPendingCommand = true;
                if (isPendingActionUnlock()) {
                    unlockCarAction(null);
                } else if (isPendingActionLock() || isPendingActionFinish()) {
                    showBLEChecksView();
                    updateBleChecksView();
                }
            }
        }
        log("INFO", "onCarInProximity *** carId: " + identifier + " *** name: " + carId, null);
    }

    @Override
    public void onCarNotInRange(String identifier, String carId) {
        // Unbinds only the car that is currently bound; identifier must be non-null because equals
        // is called on it.
        if (identifier.equals(getCurrentCarIdentifier())) {
            setCurrentCarIdentifier(null);
        }
        log("INFO", "onCarNotInRange *** carId: " + identifier + " *** name: " + carId, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows missing Bluetooth or location at once; the receiver registered here is
        // unregistered in onStop, so each start has a matching stop.
        if (!BleTools.isBluetoothEnabled() || !BleTools.isLocationAuthorizedAndEnabled(this)) {
            onStatePermissions();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(bluetoothAndLocationStateChangedReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        unregisterReceiver(bluetoothAndLocationStateChangedReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStateConnecting always shows the connection view, so the checklist's visibility is
        // captured first and restored afterwards.
        boolean checksShown = layoutCheckAndLock.getVisibility() == View.VISIBLE;
        onStateConnecting();
        if (checksShown) {
            showBLEChecksView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the damage report continues to the engine step; cancelling
        // it leaves the screen as it was.
        if ((resultCode == RESULT_OK) && (requestCode == DAMAGE_REPORTS_START_INTENT_REQUEST_CODE)) {
             unlockEngineIfNeeded();
        }
    }

    @Override
    public void onCommandFail(String identifier) {
        onStateFailure();
        log("ERROR", "onCommandFail *** carId: " + identifier, null);
    }

    @Override
    public void onCommandRun(String identifier, VirtualKey.Command command) {
        // Recorded before branching so that onEnterStartArea can see an AUTHORIZE_START_ENGINE
        // that was not yet completed.
        lastSuccessfulCommand = command;
        // After an unlock the vehicle is stored as unlocked and not closed through Bluetooth, and
        // then either the start damage report or the engine step follows.
        if (command == VirtualKey.Command.UNLOCK_NO_START_ENGINE){
            PreferenceHelper.getInstance().setBookingVehicleUnlocked(true, currentBooking.getId());
            PreferenceHelper.getInstance().setBookingClosedWithBLE(false, currentBooking.getId());
            if (shouldShowStartDamageReportsScreen()){
                showStartDamageReportsScreen();
            } else {
                unlockEngineIfNeeded();
            }
        } else if (command == VirtualKey.Command.AUTHORIZE_START_ENGINE) {
            // Completes only when the phone is already in the start area; otherwise
            // lastSuccessfulCommand keeps AUTHORIZE_START_ENGINE and onEnterStartArea completes
            // the step later.
            if (isInStartArea(getCurrentCarIdentifier())) {
                onStateSuccess();
                lastSuccessfulCommand = null;
            }
        } else if (command == VirtualKey.Command.TRUNK) {
                PreferenceHelper.getInstance().setBookingVehicleUnlocked(true, currentBooking.getId());
                PreferenceHelper.getInstance().setBookingClosedWithBLE(false, currentBooking.getId());
        } else if (command == VirtualKey.Command.LOCK) {
                PreferenceHelper.getInstance().setBookingClosedWithBLE(true, currentBooking.getId());
                if (isPendingActionFinish()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    onStateSuccess();
                }
        }
        log("INFO", "onCommandRun *** carId: " + identifier + " *** command: " + command.name(), null);
    }

    @Override
    public void onCarIsProvisioning(String carId, boolean provisioningInProgress) {
        super.onCarIsProvisioning(carId, provisioningInProgress);
        log("INFO", "onCarIsProvisioning *** carId: " + carId + " *** ongoing: " + (provisioningInProgress?"ON":"OFF") , null);
    }

    @Override
    public void onEnterStartArea(String identifier, String carId) {
        super.onEnterStartArea(identifier, carId);

        // Completes an authorization that arrived while the phone was outside the start area.
        if (lastSuccessfulCommand == VirtualKey.Command.AUTHORIZE_START_ENGINE) {
            onStateSuccess();
            lastSuccessfulCommand = null;
        }
        log("INFO", "onEnterStartArea *** carId: " + identifier + " *** name: " + carId, null);
    }

    @Override
    public void onLeavingStartArea(String identifier, String carId) {
        super.onLeavingStartArea(identifier, carId);
        log("INFO", "onLeavingStartArea *** carId: " + identifier + " *** name: " + carId, null);
    }

    //BLE State Management
    public void onStateConnecting() {
        // Final outcomes take precedence. Otherwise, both available gives CONNECTING, Bluetooth
        // only gives MISSING_GPS, location only gives MISSING_BLE, and neither gives
        // MISSING_BLE_GPS.
        if (commandSuccess) {
            viewBLEConnection.setState(BLEConnectionView.State.SUCCESS);

        } else if (commandFailure) {
            viewBLEConnection.setState(BLEConnectionView.State.FAILURE);
        } else {
            boolean bluetoothAvailable = BleTools.isBluetoothEnabled();
            boolean locationAvailable = BleTools.isLocationAuthorizedAndEnabled(this);

            if (bluetoothAvailable && locationAvailable) {
                viewBLEConnection.setState(BLEConnectionView.State.CONNECTING);
            } else if (bluetoothAvailable) {
                viewBLEConnection.setState(BLEConnectionView.State.MISSING_GPS);
            } else if (locationAvailable) {
                viewBLEConnection.setState(BLEConnectionView.State.MISSING_BLE);
            } else {
                viewBLEConnection.setState(BLEConnectionView.State.MISSING_BLE_GPS);
            }
        }
        showBLEConnectionView();
    }

    public void onStateFailure() {
        commandFailure = true;
        viewBLEConnection.setState(BLEConnectionView.State.FAILURE);
        showBLEConnectionView();
    }

    public void onStateSuccess() {
        commandSuccess = true;
        viewBLEConnection.setState(BLEConnectionView.State.SUCCESS);
        showBLEConnectionView();
    }

    public void onStatePermissions() {
        // Ignored once an outcome has been reached. When Bluetooth and location are both
        // available, no branch matches and the current state stays, though the connection view is
        // still shown.
        if (commandSuccess || commandFailure) {
            return;
        }
        boolean bluetoothAvailable = BleTools.isBluetoothEnabled();
        boolean locationAvailable = BleTools.isLocationAuthorizedAndEnabled(this);
        if (!bluetoothAvailable && !locationAvailable) {
            viewBLEConnection.setState(BLEConnectionView.State.MISSING_BLE_GPS);
        } else if (bluetoothAvailable && !locationAvailable) {
            viewBLEConnection.setState(BLEConnectionView.State.MISSING_GPS);
        } else if (!bluetoothAvailable) {
            viewBLEConnection.setState(BLEConnectionView.State.MISSING_BLE);
        }
        showBLEConnectionView();
    }

    public final BroadcastReceiver bluetoothAndLocationStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Bluetooth state extra defaults to -1, so a location broadcast, which has no such
            // extra, falls through to the third branch.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                onStatePermissions();
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                onStateConnecting();
            } else if (intent.getAction() != null && intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if (!BleTools.isLocationAuthorizedAndEnabled(VKActivity.this)) {
                    onStatePermissions();
                } else {
                    onStateConnecting();
                }
            }
        }
    };
}
