/*
 * Tracks the Bluetooth LE scan state of an InBlue library reached through MIBManager, and reports
 * each status change to the app's MIBListener. startScan and stopScan set the shared flags and
 * forward the request to the library, while a self-rescheduling DelayedAction observer, created
 * with a 1000 ms delay, calls updateScanStatus. updateScanStatus derives STARTED or STOPPED from
 * the library and the Bluetooth adapter, and on a change calls handleScanError, which notifies the
 * listener and restarts or disables the update loop. shouldProcessUpdate gates update work with a
 * counter that enableOnUpdateLoop resets.
 */
package com.obvobex.sdk;

import android.bluetooth.BluetoothAdapter;

public class MIBBleManager {

    public static String TAG = "MIBBleManager";

    /**
     * Lazily created by the synchronized getInstance; resetInstance clears it, so the next
     * getInstance builds a fresh manager with default flags.
     */
    public static MIBBleManager instance = null;
    public DelayedAction bleObserver;
    /**
     * Written only by updateScanStatus and by startScan, so the listener sees STARTED only after
     * the observer finds the library actually scanning.
     */
    public MIBBleScanStatus scanStatus = MIBBleScanStatus.NOT_SET;
    public boolean onUpdateLoopDisabled = false;
    public boolean scanActive = false;

    /**
     * Set only by a stopScan that passes every check, and cleared by startScan; stopRequested
     * instead tells the observer not to reschedule.
     */
    public boolean scanStoppedByApp = false;
    public boolean stopRequested = false;

    public static synchronized MIBBleManager getInstance() {
        if (MIBBleManager.instance == null) {
            MIBBleManager.instance = new MIBBleManager();
        }
        return MIBBleManager.instance;
    }

    public static void resetInstance() {
        MIBBleManager.instance = null;
    }

    public boolean isBluetoothEnabled() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        return true;
    }

    public enum MIBBleScanStatus {
        NOT_SET,
        STARTED,
        STOPPED
    }

    /**
     * Returns false while the library is not ready, so requireInBlueLib is called only after
     * isInBlueLibReady succeeds.
     */
    public boolean isScanning() {
        if (!MIBManager.isInBlueLibReady()) {
            return false;
        }

        return MIBManager.requireInBlueLib().isScanning();
    }

    public boolean isScanStarted() {
        return scanStatus == MIBBleScanStatus.STARTED;
    }

    public DelayedAction updateTask = null;

    public synchronized void startBleObserver() {
        MIBLog.traceEnter(TAG);

        // Cleared before the null check, so when an observer already exists it keeps rescheduling
        // instead of stopping after its current run.
        stopRequested = false;

        if (bleObserver != null) {
            MIBLog.logVerbose(TAG, "_bleStatusObserver null");
            return;
        }

        MIBLog.logInfo(TAG, "Launch BLE observer");
        bleObserver = new DelayedAction(new Runnable() {
            @Override
            public void run() {
                updateScanStatus();

                // The observer reschedules itself after each run until stopScan or stopBleObserver
                // sets stopRequested.
                if (!stopRequested) {
                    bleObserver.schedule();
                }
            }
        }, 1000L);
    }

    public void restartBleObserver() {
        stopRequested = false;
        bleObserver = null;
        startBleObserver();
    }

    public void startScan() throws MIBException {

        MIBLog.traceEnter(TAG);
        MIBLog.logInfo(TAG, "Starting BLE scan....");

        // A repeated start still calls the listener with a null reason, so the caller always gets
        // a callback.
        if (scanStatus == MIBBleScanStatus.STARTED) {
            MIBLog.logInfo(TAG, "Scan already started => do nothing");
            notifyListener(null);
            return;
        }

        restartBleObserver();

        // Forcing STOPPED makes the next observer run that finds the library scanning register a
        // change: STOPPED to STARTED, then handleScanError(null) notifies the listener.
        scanStatus = MIBBleScanStatus.STOPPED;
        scanActive = true;
        scanStoppedByApp = false;

        // The flags above are already set, so scanActive stays true even when this throws.
        if (!isBluetoothEnabled()) {
            final MIBException exception = new MIBException(MIBError.Name.BLE_NOT_ENABLED_ON_DEVICE);
            MIBLog.logDebug(TAG, "Cannot start scan because ble is disabled on the device.", exception);
            notifyListener(exception);
            throw exception;
        }

        //Reactivate the onUpdate loop
        enableOnUpdateLoop();

        if (MIBManager.isInBlueLibReady()) {
            MIBManager.requireInBlueLib().startScan();
        }
    }

    public void stopScan() throws MIBException {
        MIBLog.traceEnter(TAG);

        // NOT_SET is not STOPPED, so a stop before any observer run continues to the checks below.
        if (scanStatus == MIBBleScanStatus.STOPPED) {
            MIBLog.logInfo(TAG, "Scan already stopped => do nothing");
            notifyListener(null);
            return;
        }

        // While a command is pending the stop is refused: no flag changes, the listener gets the
        // exception, and it is thrown to the caller.
        if (MIBCommand.getInstance().isCommandPending()) {
            MIBException exception = new MIBException(MIBError.Name.CANNOT_STOP_BLE_SCAN_COMMAND_IS_PROCESSING);
            MIBLog.logDebug(TAG, "Cannot stop scan because a command is processing", exception);
            notifyListener(exception);
            throw exception;
        }

        if (MIBVehicleTimeSynchroManager.isSynchroProcessing()) {
            MIBException exception = new MIBException(MIBError.Name.CANNOT_STOP_BLE_SCAN_SYNCHRO_IS_PROCESSING);
            MIBLog.logDebug(TAG, "Cannot stop scan because a synchronization is processing", exception);
            notifyListener(exception);
            throw exception;
        }

        stopRequested = true;
        scanActive = false;
        scanStoppedByApp = true;

        MIBLog.logInfo(TAG, "Stop ble scan");

        if (MIBManager.isInBlueLibReady()) {
            MIBManager.requireInBlueLib().stopScan();
        }
    }

    public synchronized void stopBleObserver() {
        MIBLog.traceEnter(TAG);
        stopRequested = true;
        if (bleObserver != null) {
            bleObserver.cancel();
        }
        bleObserver = null;
    }

    /**
     * With the loop enabled, the first three calls after enableOnUpdateLoop return true:
     * updateIterations goes 1, 2, 3, then the fourth call makes it 4 and returns false, and it
     * stays at 4 until the next reset.
     */
    public synchronized boolean shouldProcessUpdate() {
        if (!isScanning()) {
            return false;
        }

        if (onUpdateLoopDisabled) {
            return true;
        }

        if (updateIterations <= 3) {
            updateIterations++;
        }

        if (updateIterations > 3) {
            return false;
        } else {
            MIBLog.logDebug(TAG, "onUpdate loop ignore iteration number " + updateIterations);
            return true;
        }
    }

    public int updateIterations = 0;

    /**
     * Resetting the counter grants three more accepted iterations in shouldProcessUpdate.
     */
    private synchronized void enableOnUpdateLoop() {
        MIBLog.logDebug(TAG, "Enable onUpdate loop");

        onUpdateLoopDisabled = false;
        updateIterations = 0;
    }

    private synchronized void disableOnUpdateLoop() {
        MIBLog.logDebug(TAG, "Disable onUpdate loop");

        // Clears the current vehicle and cancels the pending update task before marking the loop
        // disabled.
        MIBVehicle.setCurrentVehicle(null);

        //Cancel the update task
        if (updateTask != null) {
            updateTask.cancel();
        }

        onUpdateLoopDisabled = true;
    }

    public boolean scanHasBeenStoppedByCallingApp() {
        return scanStoppedByApp;
    }

    /**
     * Called with null by updateScanStatus on every status change, as well as with real errors;
     * the listener is notified first, then the library scan is restarted, or the loop is disabled
     * when the library is not scanning.
     */
    public void handleScanError(MIBException reason) {
        notifyListener(reason);

        if (isScanning()) {
            MIBLog.logDebug(TAG, "InBlue scan is running");

            //Re-run inBlue scan.
            if (MIBManager.isInBlueLibReady()) {
                MIBManager.requireInBlueLib().stopScan();
                MIBManager.requireInBlueLib().startScan();
            }

            // The loop is re-enabled only if the app has not stopped the scan.
            if (scanActive) {
                //Reactivate the onUpdate loop
                enableOnUpdateLoop();
            }
        } else {
            disableOnUpdateLoop();
            MIBLog.logDebug(TAG, "InBlue scan is not running");
        }

        if (isBluetoothEnabled()) {
            MIBLog.logDebug(TAG, "BLE enabled on the smartphone");
        } else {
            MIBLog.logDebug(TAG, "BLE disabled on the smartphone");
        }
    }

    /**
     * Listener exceptions are caught and logged, so a faulty callback cannot break the observer's
     * run; logOnBleScanStatus still runs afterwards.
     */
    public void notifyListener(MIBException reason) {
        // Notify Listener
        MIBListener listener = MIBManager.getInstance().getListener();
        if (listener != null) {
            try {
                listener.onBleScanStatus(scanStatus, reason);
            } catch (Exception e) {
                MIBLog.logDebug(TAG, "Client code exception", e);
            }
            MIBListener.logOnBleScanStatus(scanStatus, reason);
        }
    }

    public void updateScanStatus() {
        MIBLog.traceEnter(TAG);

        MIBBleScanStatus newStatus = MIBBleScanStatus.STOPPED;

        // While a command or a synchronization is processing, keep reporting the scan as started
        if (this.scanStatus == MIBBleScanStatus.STARTED && isBluetoothEnabled() && MIBVehicle.isConnected()) {
            if (MIBVehicleTimeSynchroManager.isSynchroStarted() || MIBCommand.getInstance().isCommandPending()) {
                return;
            }
        }

        if (this.isScanning() && this.isBluetoothEnabled()) {
            newStatus = MIBBleScanStatus.STARTED;
        }

        // The listener is notified only when the derived status differs from the stored one.
        if (this.scanStatus != newStatus) {
            this.scanStatus = newStatus;
            handleScanError(null);
        }
    }

}
