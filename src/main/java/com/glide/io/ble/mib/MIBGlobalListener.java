/*
 * Runs the Obvobex MIB SDK for the whole app and reports its progress as broadcasts that only this
 * app's receivers get. initializeMIB starts the SDK, and onInitLibEnded then asks it to initialize
 * the key user. Readiness can come from onInitializeUserEnded, onTAInstallationEnded or
 * onReadyToSendCommand. Each of these goes through onLibReady, which acts at most once per
 * initializeMIB. If a screen asked to connect, onLibReady also starts the BLE scan, and every
 * later vehicle callback checks whether the booking's vehicle is ready. The context,
 * connectToVehicle and libReady fields are shared by all the callbacks, and onActivityFinished
 * ends the connect phase.
 */
package com.glide.io.ble.mib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.glide.io.R;
import com.glide.io.models.booking.BluetoothToken;
import com.glide.io.models.booking.Booking;
import com.glide.io.utils.Log;
import com.glide.io.utils.PreferenceHelper;
import com.obvobex.sdk.MIBCommand;
import com.obvobex.sdk.MIBEnv;
import com.obvobex.sdk.MIBException;
import com.obvobex.sdk.MIBListener;
import com.obvobex.sdk.MIBLog;
import com.obvobex.sdk.MIBManager;
import com.obvobex.sdk.MIBTa;
import com.obvobex.sdk.MIBVehicle;
import com.obvobex.sdk.MIBVehiclePropertyTable;
import com.obvobex.sdk.MIBVehicleTable;
import com.obvobex.sdk.MIBVehicleTimeSynchroManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's single MIB SDK listener. It initializes the SDK and the member's keys, scans for the booking's vehicle
 * when a screen wants to talk to it, and turns the SDK callbacks into the broadcasts of MIBConfig that the MIB
 * screens (MIBInitActivity, MIBActivity) follow.
 */
public class MIBGlobalListener extends MIBListener {

    private static final String TAG = "MIBGlobalListener";

    /**
     * The same object is handed to the SDK as its listener, so its fields outlive any one screen.
     */
    private static MIBGlobalListener instance;

    /**
     * Set by initializeMIB. While it is null, every broadcast is dropped.
     */
    private Context context;
    /** A screen waits for the booking's vehicle: scan for it once the SDK is ready. */
    private boolean connectToVehicle;
    /**
     * Set by onLibReady and reset by each initializeMIB. It stops the ready broadcasts from
     * repeating, and once the SDK is up it keeps onError from reporting failures.
     */
    private boolean libReady;

    public static synchronized MIBGlobalListener getInstance() {
        if (instance == null) {
            instance = new MIBGlobalListener();
        }
        return instance;
    }

    /**
     * Starts the SDK (and the member's key download) for the given screen; with connectToVehicle the BLE scan then
     * looks for the booking's vehicle.
     */
    public void initializeMIB(Activity activity, boolean connectToVehicle) {
        // The application context is kept, not the activity, because this singleton outlives the
        // screen that started it.
        context = activity.getApplicationContext();
        this.connectToVehicle = connectToVehicle;
        libReady = false;
        try {
            // Success is not signalled here; the SDK answers later through onInitLibEnded. Only an
            // exception thrown by this call becomes an INIT_FAILURE broadcast, with the
            // exception's name as the message.
            MIBManager.getInstance().init(this, context, context.getString(R.string.mib_sp_code),
                    context.getString(R.string.mib_app_push_name), MIBEnv.MIBEnvironment.PRODUCTION,
                    MIBLog.Level.INFO, false, false);
        } catch (MIBException e) {
            Log.e(TAG, "MIB init failed: " + e.getName());
            broadcast(MIBConfig.ACTION_MIB_LIB_INIT_FAILURE, e.getName().name());
        }
    }

    public void startBleScanIfNeeded() {
        MIBManager manager = MIBManager.getInstance();
        // Does nothing when the SDK is not initialized or a scan is already running, so it can be
        // called repeatedly.
        if (!manager.isInitialized() || manager.isBleScanStarted()) {
            return;
        }
        try {
            manager.startBleScan();
        } catch (MIBException e) {
            Log.e(TAG, "BLE scan not started: " + e.getName());
            // A scan that cannot start is reported as missing BLE or GPS.
            broadcast(MIBConfig.ACTION_MIB_MISSING_BLE_GPS, e.getName().name());
        }
    }

    /** The MIB vehicle of the booking in progress, among those the SDK holds a key for. */
    public MIBVehicle getCurrentBookingVehicle() {
        // Returns null when no booking is in progress, when the SDK has no vehicle table, or when
        // no vehicle matches.
        Booking booking = PreferenceHelper.getInstance().getBookingInProgress();
        if (booking == null) {
            return null;
        }
        BluetoothToken token = PreferenceHelper.getInstance().getBluetoothTokenForBooking(booking.getId());
        String deviceId = token != null ? token.getDeviceId() : null;
        String vehicleId = booking.getVehicle() != null ? booking.getVehicle().getId() : null;
        MIBVehicleTable vehicles = MIBManager.getInstance().getAllVehicles();
        if (vehicles == null) {
            return null;
        }
        // The first vehicle in table order that matches either test is returned. One test compares
        // its transceiver ID with the booking token's device ID, ignoring case. The other compares
        // its MIB key's API vehicle ID with the booking vehicle's ID exactly. A test is skipped
        // when its booking-side value is null.
        for (MIBVehicle vehicle : vehicles.getValues()) {
            if (deviceId != null && deviceId.equalsIgnoreCase(vehicle.getTransceiverID())) {
                return vehicle;
            }
            if (vehicleId != null && vehicle.getMibKey() != null && vehicleId.equals(vehicle.getMibKey().getApiVehicleId())) {
                return vehicle;
            }
        }
        return null;
    }

    /** The screen talking to the vehicle is gone: stop scanning. */
    public void onActivityFinished() {
        // Cleared first, so a vehicle callback that arrives later no longer broadcasts
        // VEHICLE_READY. The scan is stopped only if it is running, and a failure to stop is only
        // logged.
        connectToVehicle = false;
        if (MIBManager.getInstance().isInitialized() && MIBManager.getInstance().isBleScanStarted()) {
            try {
                MIBManager.getInstance().stopBleScan();
            } catch (MIBException e) {
                Log.e(TAG, "BLE scan not stopped: " + e.getName());
            }
        }
    }

    private void onLibReady() {
        // Several callbacks can report readiness for the same initialization; only the first one
        // does anything.
        if (libReady) {
            return;
        }
        libReady = true;
        broadcast(MIBConfig.ACTION_MIB_LIB_INIT_SUCCESS, null);
        // Without a pending connect request, the screens only learn that the SDK is ready. With
        // one, they are also told a connection is under way, the scan starts, and a vehicle
        // already known is reported at once.
        if (connectToVehicle) {
            broadcast(MIBConfig.ACTION_MIB_CONNECTING, null);
            startBleScanIfNeeded();
            notifyIfVehicleReady();
        }
    }

    private void notifyIfVehicleReady() {
        if (!connectToVehicle || !libReady) {
            return;
        }
        MIBVehicle vehicle = getCurrentBookingVehicle();
        // A vehicle counts as ready once its lock state is known. Nothing records an earlier
        // report, so each vehicle callback during the connect phase can broadcast VEHICLE_READY
        // again.
        if (vehicle != null && vehicle.getMibLockState() != MIBVehicle.LockState.UNKNOWN) {
            broadcast(MIBConfig.ACTION_MIB_VEHICLE_READY, null);
        }
    }

    private void broadcast(String action, String message) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (message != null) {
            intent.putExtra(MIBConfig.EXTRA_MESSAGE, message);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Every setup error uses INIT_FAILURE and is told apart only by the exception name.
     */
    private void broadcastFailure(MIBException error) {
        broadcast(MIBConfig.ACTION_MIB_LIB_INIT_FAILURE, error.getName().name());
    }

    @Override
    public void onInitLibEnded(MIBException error) {
        if (error != null) {
            broadcastFailure(error);
            return;
        }
        // SP mode: the app initializes its key user with the custom request (MIBManager.retryInitializeUser retries it).
        MIBManager manager = MIBManager.getInstance();
        // The headers carry the client id and secret read from MIBEnv, and the body names the key
        // user, the signed-in member.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-IBM-Client-Id", MIBEnv.getInstance().getClientId());
        headers.put("X-IBM-Client-Secret", MIBEnv.getInstance().getClientSecret());
        JSONObject body = new JSONObject();
        try {
            body.put("keyUser", MIBConfig.getKeyUserId());
        } catch (JSONException e) {
            Log.e(TAG, "MIB initialize body: " + e.getMessage());
        }
        // The negated isTAInstalled flag is passed. If the TA is installed, readiness comes from
        // onInitializeUserEnded; otherwise it is left to onTAInstallationEnded or
        // onReadyToSendCommand.
        manager.initializeUser(manager.getEnvUrl() + "/v2/apps/initialize", headers, body, MIBConfig.getKeyUserId(),
                !manager.isTAInstalled(), false, 60);
    }

    @Override
    public void onInitializeUserEnded(String userId, MIBException error) {
        if (error != null) {
            broadcastFailure(error);
        } else if (MIBManager.getInstance().isTAInstalled()) {
            onLibReady();
        }
    }

    @Override
    public void onTAInstalling(int progress) {
        if (context == null) {
            return;
        }
        // Sends the percentage as an int extra directly, because broadcast only carries a string
        // message.
        context.sendBroadcast(new Intent(MIBConfig.ACTION_MIB_LIB_INIT_PROGRESS).setPackage(context.getPackageName())
                .putExtra(MIBConfig.EXTRA_MIB_INIT_PERCENTAGE, progress));
    }

    @Override
    public void onTAInstallationEnded(MIBTa.InstallationStatus status, MIBException error) {
        // FAILED and NO_KEY_TO_PROCESS count as failures. The message is the exception name if
        // there is one, otherwise the status name. Any status other than these and SUCCESS is
        // ignored.
        if (error != null || status == MIBTa.InstallationStatus.FAILED || status == MIBTa.InstallationStatus.NO_KEY_TO_PROCESS) {
            broadcast(MIBConfig.ACTION_MIB_LIB_INIT_FAILURE, error != null ? error.getName().name() : status.name());
        } else if (status == MIBTa.InstallationStatus.SUCCESS) {
            onLibReady();
        }
    }

    @Override
    public void onReadyToSendCommand() {
        // The TA is there; while the member's keys are still being installed, their installation's end tells.
        if (!MIBManager.getInstance().isTaInstallingOrGoingToInstall()) {
            onLibReady();
        }
    }

    @Override
    public void onUpdate(List<MIBVehicle> vehicles) {
        // The vehicle arguments are not used here; notifyIfVehicleReady finds the booking's
        // vehicle through getCurrentBookingVehicle.
        notifyIfVehicleReady();
    }

    @Override
    public void onVehicleAdded(MIBVehicle mibVehicle, MIBVehicleTable mibVehicles) {
        notifyIfVehicleReady();
    }

    @Override
    public void onVehicleUpdated(MIBVehicle mibVehicle, MIBVehiclePropertyTable fields, MIBVehicleTable mibVehicles) {
        notifyIfVehicleReady();
    }

    @Override
    public void onVehicleTimeSynchronizationEnded(MIBVehicle mibVehicle, MIBVehicleTimeSynchroManager.State state,
                                                  MIBException error, boolean isTimeSynchroProcessMandatory) {
        // A failed synchronization is reported only when the SDK marks it mandatory.
        if (state == MIBVehicleTimeSynchroManager.State.FAILED && isTimeSynchroProcessMandatory) {
            broadcast(MIBConfig.ACTION_MIB_SYNC_FAILURE, error != null ? error.getName().name() : null);
        }
    }

    @Override
    public void onCommandProcessed(MIBVehicle mibVehicle, MIBCommand.ActionType actionType,
                                   MIBCommand.CommandStatus cmdStatus, MIBException error) {
        // Only lock and unlock results reach the screens. A status other than OK or ERROR sends
        // nothing.
        if (actionType != MIBCommand.ActionType.LOCK && actionType != MIBCommand.ActionType.UNLOCK) {
            return;
        }
        if (cmdStatus == MIBCommand.CommandStatus.OK) {
            broadcast(MIBConfig.ACTION_MIB_COMMAND_SUCCESS, null);
        } else if (cmdStatus == MIBCommand.CommandStatus.ERROR) {
            broadcast(MIBConfig.ACTION_MIB_COMMAND_FAILURE, error != null ? error.getName().name() : null);
        }
    }

    @Override
    public void onError(MIBException error) {
        // After the SDK is ready, errors are no longer broadcast, so INIT_FAILURE only ever
        // carries setup errors.
        if (error != null && !libReady) {
            broadcastFailure(error);
        }
    }
}
