/*
 * Runs one Bluetooth lock, unlock or finish command for the booking in progress, taking the
 * requested action from the launching intent. On start it checks the user key id, location
 * permission, Bluetooth and location, then asks the shared listener to initialize the vehicle
 * library, at most once per activity. System broadcasts and library broadcasts are routed to the
 * onState methods, which switch between the connection view and the checks-and-lock layout. The
 * commandSuccess, commandFailure and didSendCommand flags keep later broadcasts from resending a
 * command or replacing a decided outcome. On success the booking's stored Bluetooth data and
 * unlock and closed flags are updated, an optional damage report screen runs, and then help pages
 * or finish follow.
 */
package com.glide.io.ble.mib;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.glide.io.R;
import com.glide.io.activities.BaseAppCompatActivity;
import com.glide.io.activities.DamageReportsActivity;
import com.glide.io.ble.invers.BleTools;
import com.glide.io.ble.invers.VehicleInfo;
import com.glide.io.models.booking.BluetoothInfo;
import com.glide.io.models.booking.Booking;
import com.glide.io.utils.AlertDialogHelper;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.analytics.TrackingUtils;
import com.glide.io.views.BLEChecksView;
import com.glide.io.views.BLEConnectionView;
import com.glide.io.views.DynamicHelpFactory;
import com.glide.io.views.DynamicHelpFactory.DynamicHelpPageContent;
import com.google.android.gms.common.util.ArrayUtils;
import com.obvobex.sdk.MIBError;
import com.obvobex.sdk.MIBVehicle;

import java.util.ArrayList;
import java.util.Objects;

public class MIBActivity extends BaseAppCompatActivity {

    /**
     * Request code for the runtime permission prompt; onRequestPermissionsResult only reacts to
     * this code.
     */
    public final static int PERMISSIONS_REQUEST_CODE = 193;
    /**
     * DamageReportsActivity request codes: a RESULT_OK for the start code resumes completion in
     * onActivityResult, while the end code gets no handling there.
     */
    public final static int DAMAGE_REPORTS_START_INTENT_REQUEST_CODE = 194;
    public final static int DAMAGE_REPORTS_END_INTENT_REQUEST_CODE = 195;

    public BLEConnectionView viewBLEConnection;
    public BLEChecksView viewBLEChecks;


    public View btnBack;
    public Button btnLockAndFinish;

    /**
     * Set in onStateVehicleReady; unlockVehicle, lockVehicleAction, updateBleChecksView and
     * onStateCommandSuccess dereference it, so they rely on a vehicle-ready broadcast having
     * arrived first.
     */
    public MIBVehicle vehicle;
    public View layoutCheckAndLock;
    /**
     * Guards initObvoBex, which both onStart and the permission result can call, so library
     * initialization is requested once.
     */
    public boolean didLaunchMibInit = false;
    /**
     * Set the first time a vehicle with a known lock state is ready outside the unlock flow, so
     * the help page or checks view opens once and later ready broadcasts only refresh the checks.
     */
    public boolean didShowLockKeyFobTuto = false;
    /**
     * Outcome latches: onStateCommandSuccess returns if commandSuccess is already set, and
     * onStateCommandFailure returns if either flag is set, so a failure after success is ignored.
     */
    public boolean commandSuccess = false;
    public boolean commandFailure = false;
    /**
     * Set when lock or unlock is sent; with the two outcome flags it stops a second command from
     * being sent.
     */
    public boolean didSendCommand = false;
    /**
     * Compared against "lock", "unlock" and "finish"; a null or other value matches none, so
     * vehicle-ready takes the checks path and completion shows success without finishing.
     */
    public String pendingAction;
    /**
     * Read once when the activity is constructed; most methods dereference it without a null
     * check, so a booking in progress is expected.
     */
    public Booking currentBooking = PreferenceHelper.getInstance().getBookingInProgress();

    /**
     * Static wrappers give the receivers and lambdas a way to reach the private state handlers
     * through an activity reference.
     */
    public static void updateBlePermissionsState(MIBActivity activity) {
       activity.onStateBlePermissions();
    }

    public static void updateBleConnectingState(MIBActivity activity) {
       activity.onStateBleConnecting();
    }

    public static void updateCommandSuccessState(MIBActivity activity) {
       activity.onStateCommandSuccess();
    }

    public static void updateCommandFailureState(MIBActivity activity, String message) {
       activity.onStateCommandFailure(message);
    }

    public static void updateVehicleReadyState(MIBActivity activity) {
       activity.onStateVehicleReady();
    }


    /**
     * Handles both Bluetooth adapter state changes and location provider changes, using the filter
     * built in onCreate.
     */
    public final BroadcastReceiver bluetoothAndLocationStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A location intent has no EXTRA_STATE, so the -1 default matches neither adapter
            // state and falls through to the provider branch.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                MIBActivity.updateBlePermissionsState(MIBActivity.this);
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                MIBActivity.updateBleConnectingState(MIBActivity.this);
                // Once the view shows connecting, the listener is asked to scan again because the
                // radio is back on.
                MIBGlobalListener.getInstance().startBleScanIfNeeded();
            } else if (intent.getAction() != null && intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // Provider-change intents carry no state, so location authorization and enablement
                // are queried directly.
                if (!BleTools.isLocationAuthorizedAndEnabled(MIBActivity.this)) {
                    MIBActivity.updateBlePermissionsState(MIBActivity.this);
                } else {
                    MIBActivity.updateBleConnectingState(MIBActivity.this);
                    MIBGlobalListener.getInstance().startBleScanIfNeeded();
                }
            }
        }
    };

    /**
     * Maps library progress broadcasts to state handlers; each branch posts the handler through
     * runOnUiThread before any view is touched.
     */
    public BroadcastReceiver mibCallbacksReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A switch on a null String throws NullPointerException, so intents without an action
            // are dropped first.
            if (action == null) return;

            switch (action) {
                case "com.rcimobility.engie.carsharing.ACTION_MIB_MISSING_BLE_GPS":
                    runOnUiThread(() -> updateBlePermissionsState(MIBActivity.this));
                    break;
                // Initialization progress and connecting both show the connecting state.
                case "com.rcimobility.engie.carsharing.ACTION_MIB_LIB_INIT_PROGRESS":
                case "com.rcimobility.engie.carsharing.ACTION_MIB_CONNECTING":
                    runOnUiThread(() -> updateBleConnectingState(MIBActivity.this));
                    break;
                case "com.rcimobility.engie.carsharing.ACTION_MIB_VEHICLE_READY":
                    runOnUiThread(() -> updateVehicleReadyState(MIBActivity.this));
                    break;
                case "com.rcimobility.engie.carsharing.ACTION_MIB_COMMAND_SUCCESS":
                    runOnUiThread(() -> updateCommandSuccessState(MIBActivity.this));
                    break;
                case "com.rcimobility.engie.carsharing.ACTION_MIB_LIB_INIT_FAILURE":
                case "com.rcimobility.engie.carsharing.ACTION_MIB_COMMAND_FAILURE":
                case "com.rcimobility.engie.carsharing.ACTION_MIB_SYNC_FAILURE":
                    // The three failure actions share one path; the message extra may be null, and
                    // onStateCommandFailure compares it with the IGNITION_ON error name to add the
                    // engine-on alert.
                    String message = intent.getStringExtra("message");
                    runOnUiThread(() -> updateCommandFailureState(MIBActivity.this, message));
                    break;
                default:
                    // Ignore
                    break;
            }
        }
    };

    /**
     * Intent extra that supplies pendingAction.
     */
    private static final String KEY_PENDING_BOOKING_ACTION = "pendingBookingAction";

    /**
     * Feedback types, used both as the key for stored feedback and as the extra sent to
     * DamageReportsActivity; only the start value selects the start flow.
     */
    private static final String DAMAGE_REPORTS_START_BOOKING_ID = "START_BOOKING";
    private static final String DAMAGE_REPORTS_END_BOOKING_ID = "END_BOOKING";

    private static final String KEY_BOOKING_ID_DAMAGE_REPORTS = "bookingId";
    private static final String KEY_REQUIRES_VEHICLE_PHOTOS = "requiresVehiclePhotos";
    private static final String KEY_IS_VEHICLE_COMMERCIAL = "isVehicleCommercial";
    private static final String KEY_VEHICLE_ID = "vehicleId";
    private static final String KEY_FEEDBACK_TYPE = "feedbackType";


    /**
     * Adds the permission to permissionsList only when it is not granted; a null list makes the
     * call do nothing.
     */
    private void checkPermission(String permission, int permissionCode, ArrayList<String> permissionsList) {
        int permissionState = ContextCompat.checkSelfPermission(this, permission);
        if (permissionState != PackageManager.PERMISSION_GRANTED &&
                permissionState != permissionCode && permissionsList != null) {
            permissionsList.add(permission);
        }
    }

    /**
     * Returns the permissions still missing; only fine location is checked, so the array has
     * length zero or one.
     */
    private String[] checkAllPermissions() {
        ArrayList<String> permissionsList = new ArrayList<>();

        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                4096, permissionsList);

        String[] permissions = new String[permissionsList.size()];
        permissionsList.toArray(permissions);
        return permissions;
    }

    /**
     * True when no entry is denied; an empty grantResults array also counts as all granted.
     */
    private boolean areAllPermissionGranted(int[] grantResults) {
        return !ArrayUtils.contains(grantResults, PackageManager.PERMISSION_DENIED);
    }

    /**
     * Prompts only when something is missing, then checks again; the prompt is asynchronous, so
     * the result stays false while it is open and initialization waits for
     * onRequestPermissionsResult.
     */
    private boolean requestForAllPermissions() {
        String[] permissions = checkAllPermissions();
        if (permissions.length != 0) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
        }
        return checkAllPermissions().length == 0;
    }


    /**
     * The device-security check comes before the once-only guard, so it runs on every call; if it
     * fails, the dialog's OK button closes the activity.
     */
    private void initObvoBex() {
        if (!MIBConfig.isDeviceSecure(this)) {
            showMessageDialog(R.string.missing_device_auth_method, R.string.ok, this::finish);
            return;
        }

        if (didLaunchMibInit) {
            return;
        }
        didLaunchMibInit = true;
        // Shows the connecting or missing BLE/GPS state before the listener starts initialization.
        onStateBleConnecting();
        MIBGlobalListener.getInstance().initializeMIB(this, true);
    }

    /**
     * The constant is the receiver of equals, so a null pendingAction gives false instead of
     * throwing.
     */
    private boolean isPendingActionLock() {
        return "lock".equals(pendingAction);
    }

    private boolean isPendingActionUnlock() {
        return "unlock".equals(pendingAction);
    }

    private boolean isPendingActionFinish() {
        return "finish".equals(pendingAction);
    }

    /**
     * Hides or shows the connection view's button and btnBack together; onBackPressed reads
     * btnBack's visibility, so disabling also blocks system back.
     */
    private void setBackActionEnabled(boolean enabled) {
        viewBLEConnection.hideButton(!enabled);
        btnBack.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * While the vehicle is missing or its lock state is UNKNOWN, nothing happens; a later ready
     * broadcast tries again.
     */
    private void onStateVehicleReady() {
        vehicle = MIBGlobalListener.getInstance().getCurrentBookingVehicle();
        if (vehicle == null || vehicle.getMibLockState() == MIBVehicle.LockState.UNKNOWN) {
            return;
        }

        // Unlock is sent as soon as the vehicle is ready; lock and finish wait for the user to
        // confirm the checks and press the button.
        if (isPendingActionUnlock()) {
            unlockVehicle();
        } else {
            if (!didShowLockKeyFobTuto) {
                didShowLockKeyFobTuto = true;
                // Scooters go straight to the checks; cars first see a one-page key-in-glovebox
                // help, and the checks view opens when it closes.
                if (currentBooking.isVehicleScooter()) {
                    showBLEChecksView();
                } else {
                    ArrayList<DynamicHelpPageContent> pages = new ArrayList<>();
                    pages.add(new DynamicHelpPageContent(R.string.finish_put_key_in_glovebox, 0, R.drawable.anim_key_in_glovebox_mib, null));

                    DynamicHelpFactory.showDynamicHelp(this, pages, this::showBLEChecksView);
                    TrackingUtils.trackScreenView(getScreenName());
                }
            }
            // Runs on every ready broadcast, even while the help is open, so the checks follow the
            // latest ignition and key states.
            updateBleChecksView();
        }
    }

    /**
     * Requires a booking in progress, non-null allowed actions and the matching start or end
     * report flag. If feedback is already stored, only an end report may repeat, and only while
     * the vehicle is recorded as unlocked and the booking is not closed with BLE. Example: end
     * feedback stored, unlocked true, closed false gives true.
     */
    private boolean shouldShowDamageReportsScreen(String feedbackType) {
        final boolean isInStartBookingFlow = Objects.equals(DAMAGE_REPORTS_START_BOOKING_ID, feedbackType);
        // If booking is not in progress or report are not enabled or already sent, return
        if (!currentBooking.isInProgress() || currentBooking.getAllowedActions() == null || !((isInStartBookingFlow && currentBooking.getAllowedActions().isStartBookingReport()) || (!isInStartBookingFlow && currentBooking.getAllowedActions().isEndBookingReport()))) {
            return false;
        }

        if (PreferenceHelper.getInstance().getFeedbackForBooking(currentBooking.getId(), feedbackType) != null) {
            // If feedback already sent, return unless end booking feedback sent while the vehicle is unlocked and not closed with BLE
            if (isInStartBookingFlow || PreferenceHelper.getInstance().isBookingClosedWithBLE(currentBooking.getId()) || !PreferenceHelper.getInstance().isBookingVehicleUnlocked(currentBooking.getId())) {
                return false;
            }
        }

        // Else allow
        return true;
    }

    /**
     * The request code records which flow launched the screen, so onActivityResult can tell start
     * from end results.
     */
    private void showDamageReportsScreen(boolean isInStartBookingFlow) {
        Intent intent = new Intent(this, DamageReportsActivity.class);
        intent.putExtra(KEY_BOOKING_ID_DAMAGE_REPORTS, currentBooking.getId());
        intent.putExtra(KEY_REQUIRES_VEHICLE_PHOTOS, currentBooking.getAllowedActions().isDamageReportPhotos());
        intent.putExtra(KEY_IS_VEHICLE_COMMERCIAL, currentBooking.getVehicle().isCommercial());
        intent.putExtra(KEY_VEHICLE_ID, currentBooking.getVehicle().getId());
        intent.putExtra(KEY_FEEDBACK_TYPE, isInStartBookingFlow ? DAMAGE_REPORTS_START_BOOKING_ID :DAMAGE_REPORTS_END_BOOKING_ID);

        startActivityForResult(intent,
                isInStartBookingFlow ? DAMAGE_REPORTS_START_INTENT_REQUEST_CODE : DAMAGE_REPORTS_END_INTENT_REQUEST_CODE);
    }

    /**
     * Returns whether the screen was launched, so the caller knows completion must wait for the
     * activity result.
     */
    private boolean showDamageReportsScreenIfNeeded(String feedbackType) {
        if (shouldShowDamageReportsScreen(feedbackType)) {
            showDamageReportsScreen(Objects.equals(DAMAGE_REPORTS_START_BOOKING_ID, feedbackType));
            return true;
        } else {
            return false;
        }
    }

    /**
     * For finish, marks the booking closed with BLE, returns RESULT_OK and closes. Otherwise it
     * shows success, and for an unlock on a booking in progress it hides the close button, then
     * shows help pages whose dismissal finishes the activity.
     */
    private void onStateCompleted() {
        if (isPendingActionFinish()) {
            PreferenceHelper.getInstance().setBookingClosedWithBLE(true, currentBooking.getId());
            setResult(RESULT_OK);
            finish();
        } else {
            showBLEConnectionView();
            viewBLEConnection.setState(BLEConnectionView.State.SUCCESS);

            if (isPendingActionUnlock() && currentBooking.isInProgress()) {
                viewBLEConnection.hideButton(true);

                // The success state stays on screen until runAfterDelay runs the help pages.
                runAfterDelay(() -> {
                    ArrayList<DynamicHelpPageContent> pages = new ArrayList<>();
                    if (currentBooking.isVehicleScooter()) {
                        pages.add(new DynamicHelpPageContent(R.string.unlock_success_scooter, 0, R.drawable.ic_scooter_tutorial_top_case, null));
                    } else {
                        pages.add(new DynamicHelpPageContent(R.string.unlock_tv_use_keys_during_trip, 0, R.drawable.anim_key_in_glovebox_mib, null));
                        pages.add(new DynamicHelpPageContent(R.string.unlock_success_put_away_phone, R.string.unlock_success_need_phone_finish, R.drawable.ic_leave_phone_after_unlock, null));
                    }
                    DynamicHelpFactory.showDynamicHelp(this, pages, this::finish);
                }, 1.0F);
            }
        }
    }

    /**
     * Ignition OFF maps to OK and ON to NOT_OK; key DETECTED maps to OK and NOT_DETECTED to
     * NOT_OK; any other state becomes UNKNOWN. The remaining five VehicleInfo values are always
     * UNKNOWN.
     */
    private void updateBleChecksView() {
        VehicleInfo.VehicleStateCheckValue ignitionState;
        if (vehicle.getMibIgnitionState() == MIBVehicle.IgnitionState.OFF) {
            ignitionState = VehicleInfo.VehicleStateCheckValue.OK;
        } else if (vehicle.getMibIgnitionState() == MIBVehicle.IgnitionState.ON) {
            ignitionState = VehicleInfo.VehicleStateCheckValue.NOT_OK;
        } else {
            ignitionState = VehicleInfo.VehicleStateCheckValue.UNKNOWN;
        }

        VehicleInfo.VehicleStateCheckValue keyState;
        if (vehicle.getMibFixedKeyState() == MIBVehicle.FixedKeyState.DETECTED) {
            keyState = VehicleInfo.VehicleStateCheckValue.OK;
        } else if (vehicle.getMibFixedKeyState() == MIBVehicle.FixedKeyState.NOT_DETECTED) {
            keyState = VehicleInfo.VehicleStateCheckValue.NOT_OK;
        } else {
            keyState = VehicleInfo.VehicleStateCheckValue.UNKNOWN;
        }

        VehicleInfo.VehicleStateCheckValue unknownValue = VehicleInfo.VehicleStateCheckValue.UNKNOWN;
        VehicleInfo vehicleInfo = new VehicleInfo(ignitionState, keyState, unknownValue, unknownValue, unknownValue, unknownValue, unknownValue);

        // For lock, the fifth flag is set only while the booking is in progress, and the charger
        // and last flags are off; for other actions the charger flag follows the booking's
        // finishing rule.
        viewBLEChecks.updateVehicleInfo(
                vehicleInfo,
                currentBooking.getVehicle().isElectric(),
                currentBooking.isVehicleScooter(),
                false,
                currentBooking.isInProgress() && isPendingActionLock(),
                !isPendingActionLock() && currentBooking.shouldCheckChargerPluggedWhenFinishing(),
                !isPendingActionLock());

        // Only NOT_OK blocks the button; UNKNOWN does not. Example: ignition UNKNOWN, key DETECTED
        // and a clean car give enabled.
        boolean enabled =
                ignitionState != VehicleInfo.VehicleStateCheckValue.NOT_OK &&
                        keyState != VehicleInfo.VehicleStateCheckValue.NOT_OK &&
                        viewBLEChecks.isCarClean();

        btnLockAndFinish.setEnabled(enabled);
    }

    /**
     * After an outcome it only switches to the connection view. With Bluetooth and location both
     * enabled, no branch matches and the current state is kept.
     */
    private void onStateBlePermissions() {
        showBLEConnectionView();

        if (commandSuccess || commandFailure) return;

        boolean bleEnabled = BleTools.isBluetoothEnabled();
        boolean gpsEnabled = BleTools.isLocationAuthorizedAndEnabled(this);
        if (!bleEnabled && !gpsEnabled) {
            viewBLEConnection.setState(BLEConnectionView.State.MISSING_BLE_GPS);
        } else if (bleEnabled && !gpsEnabled) {
            viewBLEConnection.setState(BLEConnectionView.State.MISSING_GPS);
        } else if (!bleEnabled) {
            viewBLEConnection.setState(BLEConnectionView.State.MISSING_BLE);
        }
    }

    /**
     * A decided outcome comes first; otherwise a missing radio or location state, and CONNECTING
     * only when both are available.
     */
    private void onStateBleConnecting() {
        showBLEConnectionView();
        if (commandSuccess) {
            viewBLEConnection.setState(BLEConnectionView.State.SUCCESS);
        } else if (commandFailure) {
            viewBLEConnection.setState(BLEConnectionView.State.FAILURE);
        } else {
            boolean bleEnabled = BleTools.isBluetoothEnabled();
            boolean gpsEnabled = BleTools.isLocationAuthorizedAndEnabled(this);
            if (!bleEnabled || !gpsEnabled) {
                if (bleEnabled) {
                    viewBLEConnection.setState(BLEConnectionView.State.MISSING_GPS);
                } else if (gpsEnabled) {
                    viewBLEConnection.setState(BLEConnectionView.State.MISSING_BLE);
                } else {
                    viewBLEConnection.setState(BLEConnectionView.State.MISSING_BLE_GPS);
                }
            } else {
                viewBLEConnection.setState(BLEConnectionView.State.CONNECTING);
            }
        }
    }

    /**
     * Runs once; back is enabled again so the user can leave after the command.
     */
    private void onStateCommandSuccess() {
        if (commandSuccess) return;
        commandSuccess = true;
        setBackActionEnabled(true);
        if (isPendingActionUnlock()) {
            // The start snapshot is saved only when sync data exists and none is stored, so a
            // later success keeps the first snapshot; the booking is then saved again.
            if (vehicle.getMibSyncData() != null && currentBooking.getBluetoothInfoStart() == null) {
                currentBooking.setBluetoothInfoStart(new BluetoothInfo(vehicle, currentBooking.getVehicle().isElectric()));
                PreferenceHelper.getInstance().setBookingInProgress(currentBooking);
            }

            // shouldShowDamageReportsScreen reads these two flags to allow the end report to
            // repeat after this unlock.
            PreferenceHelper.getInstance().setBookingVehicleUnlocked(true, currentBooking.getId());
            PreferenceHelper.getInstance().setBookingClosedWithBLE(false, currentBooking.getId());

            // If the report screen opens, completion waits for its RESULT_OK in onActivityResult;
            // otherwise it completes now.
            if (!showDamageReportsScreenIfNeeded(DAMAGE_REPORTS_START_BOOKING_ID)) {
                onStateCompleted();
            }
        } else {
            if (isPendingActionFinish()) {
                // For finish, the end snapshot is replaced whenever sync data exists, and the
                // booking is saved again.
                if (vehicle.getMibSyncData() != null) {
                    currentBooking.setBluetoothInfoEnd(new BluetoothInfo(vehicle, currentBooking.getVehicle().isElectric()));
                    PreferenceHelper.getInstance().setBookingInProgress(currentBooking);
                }
            }
            onStateCompleted();
        }
    }

    /**
     * Ignored once any outcome is set; the message goes to the connection view, and only the
     * IGNITION_ON name adds the engine-on alert.
     */
    private void onStateCommandFailure(String message) {
        if (commandFailure || commandSuccess) return;

        commandFailure = true;
        showBLEConnectionView();

        viewBLEConnection.setState(BLEConnectionView.State.FAILURE, message);
        setBackActionEnabled(true);

        if (Objects.equals(MIBError.Name.IGNITION_ON.name(), message)) {
            AlertDialogHelper.showOKAlert(this, null, getString(R.string.vehicle_lock_error_engine_on));
        }
    }

    /**
     * No-message overload, used by onStart when there is no key user id.
     */
    private void onStateCommandFailure() {
        onStateCommandFailure(null);
    }

    /**
     * The checks layout and the connection view are shown one at a time; each of these two methods
     * hides the other.
     */
    private void showBLEChecksView() {
        layoutCheckAndLock.setVisibility(View.VISIBLE);
        viewBLEConnection.setVisibility(View.GONE);
    }

    private void showBLEConnectionView() {
        layoutCheckAndLock.setVisibility(View.GONE);
        viewBLEConnection.setVisibility(View.VISIBLE);
    }

    /**
     * The result is set to RESULT_OK only after success; any other close leaves the result
     * unchanged.
     */
    private void prepareForFinish() {
        if (commandSuccess) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Every close path, including dialogs, the back button and help dismissal, comes through here,
     * so the listener is told before the result is set and the activity closes.
     */
    @Override
    public void finish() {
        MIBGlobalListener.getInstance().onActivityFinished();
        prepareForFinish();
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mib);
        // Must be read before the views are set up, because the unlock flag, the button text and
        // the title depend on it.
        pendingAction = getIntent().getStringExtra(KEY_PENDING_BOOKING_ACTION);

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        setUpActionBar();

        btnBack = findViewById(com.rcimobility.engie.carsharing.R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(view -> finish());

        viewBLEConnection = findViewById(R.id.view_vehicle_connection);
        viewBLEConnection.setUnlock(isPendingActionUnlock());
        viewBLEConnection.setVehicleName(currentBooking.getPrettyVehicleName(this));
        viewBLEConnection.setOnCloseClickListener(v -> finish());

        viewBLEChecks = findViewById(R.id.view_ble_checks);
        layoutCheckAndLock = findViewById(R.id.layout_ble_check_and_lock);
        btnLockAndFinish = findViewById(R.id.btn_lock_and_finish);
        if (isPendingActionLock()) {
            btnLockAndFinish.setText(R.string.mybookings_btn_close);
            viewBLEChecks.setTitle(getString(R.string.finish_ble_checks_title_lock));
        }
        // Any change reported by the checks view recomputes whether the lock button is enabled.
        viewBLEChecks.setOnBLEChecksViewListener(checkFailed -> updateBleChecksView());

        IntentFilter bluetoothAndLocationStateFilter = new IntentFilter();
        bluetoothAndLocationStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothAndLocationStateFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Unregistered in onDestroy; it drives the permissions and connecting states while
        // Bluetooth or location changes.
        registerReceiver(bluetoothAndLocationStateChangedReceiver, bluetoothAndLocationStateFilter);

        // The library receiver is registered through MIBConfig but removed with unregisterReceiver
        // in onDestroy.
        MIBConfig.registerMibReceiver(this, mibCallbacksReceiver);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(bluetoothAndLocationStateChangedReceiver);
        unregisterReceiver(mibCallbacksReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK for the start report resumes completion; all other results, including
        // the end report's, are ignored here.
        if (resultCode == RESULT_OK && requestCode == DAMAGE_REPORTS_START_INTENT_REQUEST_CODE) onStateCompleted();
    }

    /**
     * Back is ignored while btnBack is hidden, which is while a command is in flight.
     */
    @Override
    public void onBackPressed() {
        if (btnBack.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }
    }

    /**
     * Runs each time the activity becomes visible: an empty key user id fails at once. With
     * permissions granted, a missing radio or location state is shown and initialization is
     * requested, which the guard keeps to one call. Otherwise the missing state waits for the
     * permission result.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (TextUtils.isEmpty(MIBConfig.getKeyUserId())) {
            onStateCommandFailure();
            return;
        }
        if (requestForAllPermissions()) {
            if (!BleTools.isBluetoothEnabled() || !BleTools.isLocationAuthorizedAndEnabled(this)) {
                onStateBlePermissions();
            }

            initObvoBex();
        } else {
            onStateBlePermissions();
        }
    }

    /**
     * Builds the dialog on the UI thread; the callback may be null and runs before the dialog is
     * dismissed.
     */
    public void showMessageDialog(int messageResId, @StringRes int buttonTextResId, Runnable onOkPressed) {
        runOnUiThread(() -> {
            AlertDialog dialog = new AlertDialog.Builder(MIBActivity.this)
                    .setMessage(messageResId)
                    .setPositiveButton(buttonTextResId, (dialogInterface, i) -> {
                        if (onOkPressed != null) {
                            onOkPressed.run();
                        }
                        dialogInterface.dismiss();
                    })
                    .show();
        });
    }

    /**
     * On denial, the dialog's OK button asks for permissions again and the missing BLE/GPS state
     * is shown meanwhile.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                if (areAllPermissionGranted(grantResults)) {
                    initObvoBex();
                } else {
                    showMessageDialog(R.string.accept_authorizations, R.string.ok, () -> requestForAllPermissions());
                    onStateBlePermissions();
                }
                break;
        }
    }

    /**
     * Called from onStateVehicleReady; sends the command at most once and disables back until a
     * success or failure broadcast arrives.
     */
    public void unlockVehicle() {
        if (didSendCommand || commandSuccess || commandFailure) return;

        didSendCommand = true;
        vehicle.unlock();

        viewBLEConnection.setState(BLEConnectionView.State.SENDING_COMMAND);
        setBackActionEnabled(false);
    }

    /**
     * Sends lock for both the lock and finish actions; onStateBleConnecting switches back to the
     * connection view before the sending state is set.
     */
    public void lockVehicleAction(View view) {
        if (didSendCommand || commandSuccess || commandFailure) return;

        didSendCommand = true;
        vehicle.lock();

        onStateBleConnecting();
        viewBLEConnection.setState(BLEConnectionView.State.SENDING_COMMAND);
        setBackActionEnabled(false);
    }
}
