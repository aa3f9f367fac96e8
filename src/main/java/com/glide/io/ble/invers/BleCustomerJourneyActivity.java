/*
 * Posts every GATT and scanner callback to a main-looper Handler, so the operation queue, the
 * flags and the read states are only touched on the main thread. All Bluetooth traffic goes
 * through one FIFO of Runnables, of which only the head runs. The head stays in place until its
 * callback, or a marker Runnable, calls onOperationDone, which removes it and starts the next.
 * Success and failure both set journeyEnded and close the connection, and any later operation,
 * disconnection or second failure is then ignored. onResume rechecks the settings the user was
 * asked to switch on.
 */
package com.glide.io.ble.invers;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.glide.io.R;
import com.glide.io.activities.BaseAppCompatActivity;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.BluetoothInfo;
import com.glide.io.models.booking.BluetoothToken;
import com.glide.io.models.booking.Booking;
import com.glide.io.utils.Log;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.views.BLEConnectionView;

import java.util.ArrayDeque;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth journey with an Invers box: find the box by its device name (BleScanner), connect, hand it the
 * booking's token (in chunks, BleTools.divideArray), then send the signed commands of bleCommand one after the other
 * (BleTools.generateSafeCommand with the session key), each acknowledged on the response characteristic
 * (first byte 0, else a BleTools.interpretError code), and finally read the vehicle's states (VehicleInfo).
 * Subclasses set bleCommand and call startBleJourney once their layout (with view_vehicle_connection) is set.
 */
public class BleCustomerJourneyActivity extends BaseAppCompatActivity implements BleScanner.BleScanListener {

    private static final String TAG = "BleCustomerJourney";
    /**
     * Identifies this activity's location-permission request in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 0x1B1E;

    /** The box's GATT profile. */
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dc1e01");
    public static final UUID TOKEN_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dc1e01");
    public static final UUID COMMAND_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dc1e01");
    public static final UUID RESPONSE_CHARACTERISTIC_UUID = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dc1e01");
    public static final UUID STATE_CHECKS_CHARACTERISTIC_UUID = UUID.fromString("6e400005-b5a3-f393-e0a9-e50e24dc1e01");
    public static final UUID STATE_4_CHARACTERISTIC_UUID = UUID.fromString("6e400006-b5a3-f393-e0a9-e50e24dc1e01");
    public static final UUID STATE_13_CHARACTERISTIC_UUID = UUID.fromString("6e400007-b5a3-f393-e0a9-e50e24dc1e01");
    public static final UUID LOCATION_CHARACTERISTIC_UUID = UUID.fromString("6e400008-b5a3-f393-e0a9-e50e24dc1e01");
    /**
     * The standard Client Characteristic Configuration descriptor, written here to switch on
     * notifications from the response characteristic.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The box's commands. */
    public enum Command {
        CENTRAL_LOCK_OPEN(0x01),
        CENTRAL_LOCK_CLOSE(0x02),
        IMMOBILIZER_UNLOCK(0x03),
        IMMOBILIZER_LOCK(0x04);

        /**
         * The single byte sent as the command payload before signing.
         */
        public final byte code;

        Command(int code) {
            this.code = (byte) code;
        }
    }

    /** The journeys: the commands sent in turn, and whether they unlock the vehicle (else lock it). */
    public enum BLE_COMMAND {
        /**
         * Order matters: OPEN_DOORS opens the central lock before the immobilizer, while
         * UNLOCK_SCOOTER does the reverse; onResponse sends commands[i + 1] only after commands[i]
         * is acknowledged.
         */
        OPEN_DOORS(true, Command.CENTRAL_LOCK_OPEN, Command.IMMOBILIZER_UNLOCK),
        UNLOCK_SCOOTER(true, Command.IMMOBILIZER_UNLOCK, Command.CENTRAL_LOCK_OPEN),
        CLOSE_DOORS(false, Command.IMMOBILIZER_LOCK, Command.CENTRAL_LOCK_CLOSE),
        LOCK_SCOOTER(false, Command.CENTRAL_LOCK_CLOSE, Command.IMMOBILIZER_LOCK);

        public final boolean unlock;
        public final Command[] commands;

        BLE_COMMAND(boolean unlock, Command... commands) {
            this.unlock = unlock;
            this.commands = commands;
        }
    }

    public Booking booking;
    /** The journey whose commands run now; null while other commands are sent (their answers end nothing). */
    public BLE_COMMAND bleCommand;
    /** Re-lock a vehicle this booking already unlocked before unlocking it again (subclasses decide). */
    public boolean checkPreviousUnlock = true;

    public BLEConnectionView viewBLEConnection;

    /**
     * The main-looper handler that every callback is posted to; onDestroy drops its pending posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The head is the running operation and is removed only when it is done: peek runs it and poll
     * discards it.
     */
    private final ArrayDeque<Runnable> gattOperations = new ArrayDeque<>();
    private BluetoothToken bluetoothToken;
    private BluetoothGatt gatt;
    private BluetoothGattService service;
    /**
     * Set while the user is sent to the Bluetooth or location settings, so onResume restarts the
     * journey once both are on.
     */
    private boolean waitingForSettings;
    /**
     * Once the journey has ended either way, this blocks further operations and a second failure
     * report.
     */
    private boolean journeyEnded;
    /**
     * Index into bleCommand.commands of the command that awaits acknowledgement.
     */
    private int commandIndex;
    /**
     * Raw values of the state reads. A failed read stores null, while a read that cannot start
     * leaves its field as it was (null unless an earlier journey set it).
     */
    private byte[] stateChecks, state4, state13, location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A booking saved as in progress takes precedence over SessionData's current booking.
        booking = PreferenceHelper.getInstance().getBookingInProgress();
        if (booking == null) {
            booking = SessionData.getInstance().getCurrentBooking();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a journey that is waiting on settings restarts, and only once Bluetooth and
        // location are both on; otherwise returning here does nothing.
        if (waitingForSettings && BleTools.isBluetoothEnabled() && BleTools.isLocationAuthorizedAndEnabled(this)) {
            startBleJourney();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending posts are dropped before closing, so no queued callback runs after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        closeGatt();
        super.onDestroy();
    }

    /** Checks Bluetooth and location, then looks for the booking's box. */
    public void startBleJourney() {
        // The view is set up only once; later calls, after a permission grant or a return from
        // settings, go straight to the checks.
        if (viewBLEConnection == null) {
            viewBLEConnection = findViewById(R.id.view_vehicle_connection);
            viewBLEConnection.setUnlock(bleCommand == null || bleCommand.unlock);
            viewBLEConnection.setVehicleName(booking.getPrettyVehicleName(this));
            viewBLEConnection.setOnCloseClickListener(v -> finish());
            setUpActionBar();
            View btnBack = findViewById(com.rcimobility.engie.carsharing.R.id.btn_back);
            if (btnBack != null) {
                btnBack.setVisibility(View.VISIBLE);
                btnBack.setOnClickListener(v -> finish());
            }
        }
        // Reset on each start, so a retry after a failure can run operations again.
        waitingForSettings = false;
        journeyEnded = false;

        bluetoothToken = PreferenceHelper.getInstance().getBluetoothTokenForBooking(booking.getId());
        // With no stored token, or one that isInvers rejects, the journey fails at once with a
        // null message.
        if (bluetoothToken == null || !bluetoothToken.isInvers()) {
            onJourneyFailed(null);
            return;
        }
        // The permission is checked first; its answer comes back through
        // onRequestPermissionsResult, which calls startBleJourney again if it is granted.
        if (!BleTools.isLocationPermissionGranted(this)) {
            viewBLEConnection.setState(BLEConnectionView.State.MISSING_GPS);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_CODE);
            return;
        }
        boolean bleEnabled = BleTools.isBluetoothEnabled();
        boolean gpsEnabled = BleTools.isLocationAuthorizedAndEnabled(this);
        if (!bleEnabled || !gpsEnabled) {
            waitingForSettings = true;
            // For example, Bluetooth off with location on gives MISSING_BLE and the Bluetooth
            // alert. With both off, the state is MISSING_BLE_GPS and the Bluetooth alert is shown
            // first.
            viewBLEConnection.setState(!bleEnabled && !gpsEnabled ? BLEConnectionView.State.MISSING_BLE_GPS
                    : !bleEnabled ? BLEConnectionView.State.MISSING_BLE : BLEConnectionView.State.MISSING_GPS);
            if (!bleEnabled) {
                BleTools.showBluetoothSettingsAlert(this);
            } else {
                BleTools.showGPSSettingsAlert(this);
            }
            return;
        }

        viewBLEConnection.setState(BLEConnectionView.State.CONNECTING);
        // Scans by the token's device id; the outcome arrives through onDeviceDetected or
        // onScanFailed.
        new BleScanner(this, this).scanForBleDevice(bluetoothToken.getDeviceId());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // An empty result array, as for an interrupted request, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBleJourney();
            } else {
                onJourneyFailed(getString(R.string.accept_authorizations));
            }
        }
    }

    @Override
    public void onDeviceDetected(BluetoothDevice bluetoothDevice) {
        // The scanner's callback is moved to the main thread, and a device found after finish
        // starts no connection.
        handler.post(() -> {
            if (!isFinishing()) {
                // autoConnect false asks for a direct connection; the outcome arrives in
                // onConnectionStateChange.
                gatt = bluetoothDevice.connectGatt(this, false, gattCallback);
            }
        });
    }

    @Override
    public void onScanFailed() {
        handler.post(() -> onJourneyFailed(null));
    }

    /** Runs the unlock journey: the scooter's or the car's unless a subclass set another. */
    public void runUnlockSequence() {
        // A subclass that already set bleCommand keeps it; otherwise the vehicle type picks
        // UNLOCK_SCOOTER or OPEN_DOORS.
        if (bleCommand == null) {
            bleCommand = booking.isVehicleScooter() ? BLE_COMMAND.UNLOCK_SCOOTER : BLE_COMMAND.OPEN_DOORS;
        }
        runCommandSequence();
    }

    /** Runs the lock journey set in bleCommand. */
    public void runLockSequence() {
        runCommandSequence();
    }

    private void runCommandSequence() {
        // Starts again at the first command; onResponse advances commandIndex on each
        // acknowledgement.
        commandIndex = 0;
        viewBLEConnection.setState(BLEConnectionView.State.SENDING_COMMAND);
        sendCommand(bleCommand.commands[0]);
    }

    /** Sends one command, signed with the session key, to the connected box. */
    public void sendCommand(Command command) {
        // Skipped quietly when not connected or before the service is found; no failure is
        // reported in that case.
        if (gatt == null || service == null || bluetoothToken == null) {
            return;
        }
        // The one-byte command is signed with the decoded token and session key; a null result
        // from the signer fails the journey.
        byte[] signed = BleTools.generateSafeCommand(new byte[]{command.code}, BleTools.decodeBase64(bluetoothToken.getToken()),
                BleTools.decodeBase64(bluetoothToken.getSessionKey()));
        if (signed == null) {
            onJourneyFailed(null);
            return;
        }
        Log.d(TAG, "send " + command);
        // Queued behind any running operation. The write callback frees the queue, but the journey
        // only moves on when the box answers on the response characteristic.
        enqueueWrite(COMMAND_CHARACTERISTIC_UUID, signed);
    }

    /** The unlock journey ended: the booking records the unlock and the vehicle's states. */
    public void onUnlockSucceeded() {
        // Marks the booking as unlocked and as not closed over Bluetooth in the preferences, then
        // runs the shared success steps.
        PreferenceHelper.getInstance().setBookingVehicleUnlocked(true, booking.getId());
        PreferenceHelper.getInstance().setBookingClosedWithBLE(false, booking.getId());
        onJourneySucceeded();
    }

    /** The lock journey ended. */
    public void onLockSucceeded() {
        onJourneySucceeded();
    }

    public void onJourneyFailed(String message) {
        // Only the first end counts, so a disconnection that follows a failure does not reset the
        // view with another message.
        if (journeyEnded) {
            return;
        }
        journeyEnded = true;
        bleCommand = null;
        // closeGatt clears the queue, so any commands and reads still queued are dropped.
        closeGatt();
        viewBLEConnection.setState(BLEConnectionView.State.FAILURE, message);
    }

    private void onJourneySucceeded() {
        journeyEnded = true;
        bleCommand = null;
        // Only a booking still in progress is saved, and onCreate prefers that saved booking next
        // time.
        if (booking.isInProgress()) {
            PreferenceHelper.getInstance().setBookingInProgress(booking);
        }
        closeGatt();
        viewBLEConnection.setState(BLEConnectionView.State.SUCCESS);
        // RESULT_OK tells the caller the journey succeeded; a failure sets no result.
        setResult(RESULT_OK);
    }

    private void onBoxReady() {
        // With no journey set, the unlock journey is chosen.
        if (bleCommand == null || bleCommand.unlock) {
            runUnlockSequence();
        } else {
            runLockSequence();
        }
    }

    private void onResponse(byte[] value) {
        // A non-zero first byte is a refusal; a null or empty value counts as acceptance.
        if (value != null && value.length > 0 && value[0] != 0) {
            String error = BleTools.interpretError(value);
            Log.e(TAG, "command refused: " + error);
            // A refusal of a command sent outside a journey is only logged.
            if (bleCommand != null) {
                onJourneyFailed(error);
            }
            return;
        }
        if (bleCommand == null) {
            return;
        }
        // For example, with two commands the first acknowledgement makes the index 1 and sends
        // commands[1]; the second makes it 2, equal to the length, so the states are read instead.
        commandIndex++;
        if (commandIndex < bleCommand.commands.length) {
            sendCommand(bleCommand.commands[commandIndex]);
        } else {
            enqueueRead(STATE_CHECKS_CHARACTERISTIC_UUID);
            enqueueRead(STATE_4_CHARACTERISTIC_UUID);
            enqueueRead(STATE_13_CHARACTERISTIC_UUID);
            enqueueRead(LOCATION_CHARACTERISTIC_UUID);
            // A marker operation queued after the four reads: it frees its own slot, then builds
            // the result from whatever the reads stored.
            gattOperations.add(() -> {
                onOperationDone();
                onStatesRead();
            });
            runNextOperationIfIdle();
        }
    }

    private void onStatesRead() {
        VehicleInfo vehicleInfo = new VehicleInfo(stateChecks, state4, state13, location);
        // The journey's direction decides whether the states become the booking's start snapshot
        // or its end snapshot.
        if (bleCommand.unlock) {
            booking.setBluetoothInfoStart(new BluetoothInfo(vehicleInfo));
            onUnlockSucceeded();
        } else {
            booking.setBluetoothInfoEnd(new BluetoothInfo(vehicleInfo));
            onLockSucceeded();
        }
    }

    // region GATT: one operation at a time, the next one once the previous is acknowledged

    private void enqueueWrite(UUID characteristicUuid, byte[] value) {
        gattOperations.add(() -> {
            // The characteristic is looked up when the operation runs, not when it is queued.
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
            if (characteristic == null || gatt == null) {
                onJourneyFailed(null);
                return;
            }
            characteristic.setValue(value);
            // A write the stack refuses to start fails the journey, since no write callback would
            // come to free the queue.
            if (!gatt.writeCharacteristic(characteristic)) {
                onJourneyFailed(null);
            }
        });
        runNextOperationIfIdle();
    }

    private void enqueueRead(UUID characteristicUuid) {
        gattOperations.add(() -> {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
            // The read frees the queue itself here, because no read callback will come for a read
            // that never started.
            if (characteristic == null || gatt == null || !gatt.readCharacteristic(characteristic)) {
                // a state the box doesn't give stays unknown
                onOperationDone();
            }
        });
        runNextOperationIfIdle();
    }

    private void enqueueNotifications(UUID characteristicUuid) {
        gattOperations.add(() -> {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
            BluetoothGattDescriptor descriptor = characteristic != null ? characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID) : null;
            // Notifications need both the local flag and the descriptor write to the box; the
            // descriptor write's callback frees the queue.
            if (descriptor == null || gatt == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                onJourneyFailed(null);
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                onJourneyFailed(null);
            }
        });
        runNextOperationIfIdle();
    }

    /**
     * True from the start of the head operation until onOperationDone; it stops a second GATT
     * request from starting, since the Android GATT client handles one request at a time.
     */
    private boolean operationRunning;

    private void runNextOperationIfIdle() {
        // Nothing runs after the journey has ended, even if operations remain in the queue.
        if (!operationRunning && !gattOperations.isEmpty() && !journeyEnded) {
            operationRunning = true;
            gattOperations.peek().run();
        }
    }

    private void onOperationDone() {
        // Removes the finished head before starting the next one; marker operations call this
        // themselves.
        gattOperations.poll();
        operationRunning = false;
        runNextOperationIfIdle();
    }

    private void closeGatt() {
        // Clears the queue and the running flag, so a new journey starts from an empty queue.
        gattOperations.clear();
        operationRunning = false;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        service = null;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Once connected, services are discovered next; the outcome arrives in
                    // onServicesDiscovered.
                    bluetoothGatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !journeyEnded) {
                    onJourneyFailed(null);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            handler.post(() -> {
                service = bluetoothGatt.getService(SERVICE_UUID);
                if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                    onJourneyFailed(null);
                    return;
                }
                // Queue order: enable responses, then write every token chunk, then a marker that
                // starts the journey once all of them are acknowledged.
                enqueueNotifications(RESPONSE_CHARACTERISTIC_UUID);
                // The decoded token is written in the pieces divideArray returns, each piece as
                // its own queued write.
                List<byte[]> chunks = BleTools.divideArray(BleTools.decodeBase64(bluetoothToken.getToken()));
                for (byte[] chunk : chunks) {
                    enqueueWrite(TOKEN_CHARACTERISTIC_UUID, chunk);
                }
                gattOperations.add(() -> {
                    onOperationDone();
                    onBoxReady();
                });
                runNextOperationIfIdle();
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onOperationDone();
                } else {
                    onJourneyFailed(null);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onOperationDone();
                } else {
                    onJourneyFailed(null);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read is recorded as null for its state; the value and UUID are taken before
            // the post.
            byte[] value = status == BluetoothGatt.GATT_SUCCESS ? characteristic.getValue() : null;
            UUID uuid = characteristic.getUuid();
            handler.post(() -> {
                if (STATE_CHECKS_CHARACTERISTIC_UUID.equals(uuid)) {
                    stateChecks = value;
                } else if (STATE_4_CHARACTERISTIC_UUID.equals(uuid)) {
                    state4 = value;
                } else if (STATE_13_CHARACTERISTIC_UUID.equals(uuid)) {
                    state13 = value;
                } else if (LOCATION_CHARACTERISTIC_UUID.equals(uuid)) {
                    location = value;
                }
                // Every read callback frees the queue, including one for a characteristic not
                // listed here.
                onOperationDone();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            // Only notifications from the response characteristic drive the journey; all others
            // are ignored.
            if (RESPONSE_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                byte[] value = characteristic.getValue();
                handler.post(() -> onResponse(value));
            }
        }
    };

    // endregion
}
