/*
 * Wraps each vehicle the InBlue lib reports and keeps a static table of them, keyed by upper-cased
 * transceiver id. updateFromVehicles merges each new lib list into that table. New vehicles are
 * added, known ones compare their key, lock, ignition, fixed key, sync data and range with the new
 * state, and vehicles no longer listed are removed, with the listener told of each change. After
 * the table lock is released, each listed vehicle checks whether the pending MIBCommand has
 * reached its lock state and hands the update to its time synchronization manager. Lock and unlock
 * go through sendCommand, which checks readiness and then starts a try guarded by a timeout
 * DelayedAction.
 */
package com.obvobex.sdk;

import com.jallazo.inblue.sdk.Vehicle;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A vehicle the user holds a key for, as the InBlue lib reports it (a {@link Vehicle}, in practice a
 * {@link VehicleView}), with its MIB key, lock / ignition / fixed key states and last sync data.
 * Lock and unlock go through the InBlue lib and are followed by {@link MIBCommand}.
 */
public class MIBVehicle {

    private static final String TAG = "MIBVehicle";

    public enum LockState {
        LOCKED,
        UNLOCKED,
        UNKNOWN
    }

    public enum IgnitionState {
        ON,
        OFF
    }

    public enum FixedKeyState {
        DETECTED,
        NOT_DETECTED
    }

    /** The known vehicles, by transceiver id. */
    public static MIBVehicleTable vehicleTable = new MIBVehicleTable();
    /** Time in ms a vehicle the InBlue lib no longer sees is still reported in range. */
    public static int outOfRangeDelay = 10000;
    /**
     * Set by sendCommand to the vehicle last asked to lock or unlock, and cleared by reset and
     * clearVehicles.
     */
    private static MIBVehicle currentVehicle;

    /**
     * Upper-cased cidpu, fixed at construction; it is the table key, so every lookup must
     * upper-case too, as findByTransceiverId does.
     */
    private final String transceiverId;
    /**
     * Replaced by each update; all state getters read from this field, so update captures the old
     * states before swapping it.
     */
    private Vehicle vehicle;
    private MIBKey mibKey;
    private MIBSyncData syncData;
    /**
     * The reported range flag. It follows the lib at once on the way in but lags it by
     * outOfRangeDelay on the way out.
     */
    private boolean inRange;
    /**
     * At most one pending out-of-range timer per vehicle, null when none runs.
     */
    private DelayedAction outOfRangeAction;
    /**
     * Timer of the running command try; replaced on each try and cancelled once the lock state is
     * reached.
     */
    private DelayedAction commandTimeoutAction;

    /**
     * Expects a non-null cidpu; updateFromVehicles skips entries without one before constructing.
     * The initial range comes straight from the status with no delay, and any sync data is read
     * and cached at once.
     */
    public MIBVehicle(Vehicle vehicle) {
        this.transceiverId = vehicle.getCidpu().toUpperCase();
        this.vehicle = vehicle;
        this.mibKey = vehicle.getVirtualKey() == null ? null : new MIBKey(vehicle.getVirtualKey());
        this.inRange = isInRange(vehicle);
        readSyncData(vehicle);
    }

    // region vehicle table

    public static synchronized void reset() {
        // Cancels each vehicle's timers before dropping the table, so none fires for a vehicle no
        // longer listed.
        stopObservers();
        vehicleTable = new MIBVehicleTable();
        currentVehicle = null;
    }

    public static synchronized void clearVehicles() {
        // Empties the same table object instead of replacing it; the vehicles' timers are not
        // stopped here.
        vehicleTable.clear();
        currentVehicle = null;
    }

    public static synchronized void stopObservers() {
        for (MIBVehicle vehicle : vehicleTable.getValues()) {
            vehicle.stopActions();
        }
    }

    /** Reads the vehicle list of the InBlue lib again. */
    public static void reloadVehicles() {
        // When the lib is not ready or not initialized this does nothing, and the table keeps its
        // current vehicles.
        if (MIBManager.isInBlueLibReady() && MIBManager.requireInBlueLib().isInitialized()) {
            updateFromVehicleViews(MIBManager.requireInBlueLib().getVehicleViewList());
        }
    }

    /** At init: takes the vehicles of an InBlue lib still bound from a previous init. */
    public static void restoreVehicles() {
        reloadVehicles();
    }

    public static void updateFromVehicleViews(List<VehicleView> vehicleViews) {
        updateFromVehicles(vehicleViews);
    }

    /**
     * Updates the table with the InBlue lib's vehicle list: notifies the vehicles added, removed and changed,
     * then the whole list while the scan runs.
     */
    public static void updateFromVehicles(List<? extends Vehicle> vehicles) {
        // Read once, so every notification of this pass goes to the same listener, which may be
        // null.
        MIBListener listener = MIBManager.getInstance().getListener();
        // The listed vehicles in the lib's order, used for the follow-up and for onUpdate after
        // the lock is released.
        List<MIBVehicle> updated = new ArrayList<>();
        boolean tableChanged = false;
        // Table changes and the add, remove and update notifications all happen under the class
        // lock, the same lock the synchronized static methods use, so listener callbacks run while
        // it is held.
        synchronized (MIBVehicle.class) {
            Set<String> seen = new HashSet<>();
            for (Vehicle vehicle : vehicles) {
                // Entries without an id are skipped; a vehicle already in the table that only
                // appears this way counts as unseen and is removed below.
                if (vehicle == null || vehicle.getCidpu() == null) {
                    continue;
                }
                // Ids differing only in case share one entry: "ab12" and "AB12" both key as
                // "AB12".
                String id = vehicle.getCidpu().toUpperCase();
                seen.add(id);
                MIBVehicle mibVehicle = vehicleTable.get(id);
                if (mibVehicle == null) {
                    mibVehicle = new MIBVehicle(vehicle);
                    vehicleTable.put(id, mibVehicle);
                    tableChanged = true;
                    notifyAdded(listener, mibVehicle);
                } else {
                    // Only a non-empty diff is reported, so an unchanged vehicle gives no
                    // onVehicleUpdated.
                    MIBVehiclePropertyTable changes = mibVehicle.update(vehicle);
                    if (!changes.isEmpty()) {
                        notifyUpdated(listener, mibVehicle, changes);
                    }
                }
                updated.add(mibVehicle);
            }
            // getValues returns a list copy, so removing from the table inside this loop is
            // allowed.
            for (MIBVehicle mibVehicle : vehicleTable.getValues()) {
                if (!seen.contains(mibVehicle.transceiverId)) {
                    vehicleTable.remove(mibVehicle.transceiverId);
                    mibVehicle.stopActions();
                    tableChanged = true;
                    notifyRemoved(listener, mibVehicle);
                }
            }
        }
        // Runs outside the lock because these calls can end a command or start a synchronization,
        // both of which call client code.
        for (MIBVehicle mibVehicle : updated) {
            mibVehicle.followCommandAndSynchronization();
        }
        // Only additions or removals set this; property changes alone do not.
        if (tableChanged) {
            MIBManager.getInstance().onVehicleTableUpdated(vehicleTable.copy());
        }
        // onUpdate gets every listed vehicle, changed or not, and only when the BLE manager says
        // updates should be processed.
        if (listener != null && MIBBleManager.getInstance().shouldProcessUpdate()) {
            try {
                listener.onUpdate(updated);
            } catch (Exception e) {
                MIBLog.logError(TAG, "Client code exception", e);
            }
        }
    }

    public static MIBVehicle findByTransceiverId(MIBVehicleTable table, String transceiverId) {
        // Upper-cases the id to match the table keys; a null id gives null without touching the
        // table.
        return transceiverId == null ? null : table.get(transceiverId.toUpperCase());
    }

    /** A vehicle is connected over BLE. */
    public static synchronized boolean isConnected() {
        // True as soon as one vehicle reports CONNECTED, false for an empty table.
        for (MIBVehicle vehicle : vehicleTable.getValues()) {
            if (vehicle.vehicle.getCommunicationStatus() == Vehicle.CommunicationStatus.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public static void setCurrentVehicle(MIBVehicle vehicle) {
        currentVehicle = vehicle;
    }

    /**
     * IN_RANGE, CONNECTING and CONNECTED count as in range; any other status, null included, does
     * not.
     */
    static boolean isInRange(Vehicle vehicle) {
        Vehicle.CommunicationStatus status = vehicle.getCommunicationStatus();
        return status == Vehicle.CommunicationStatus.CONNECTED
                || status == Vehicle.CommunicationStatus.CONNECTING
                || status == Vehicle.CommunicationStatus.IN_RANGE;
    }

    /**
     * Each notify helper logs, then hands the listener a fresh copy of the table so it cannot
     * change the live one. An exception thrown by client code is logged and swallowed so the
     * update loop goes on.
     */
    private static void notifyAdded(MIBListener listener, MIBVehicle vehicle) {
        if (listener == null) {
            return;
        }
        MIBListener.logOnVehicleAdded(vehicle, vehicleTable);
        try {
            listener.onVehicleAdded(vehicle, vehicleTable.copy());
        } catch (Exception e) {
            MIBLog.logError(TAG, "Client code exception", e);
        }
    }

    private static void notifyRemoved(MIBListener listener, MIBVehicle vehicle) {
        if (listener == null) {
            return;
        }
        MIBListener.logOnVehicleRemoved(vehicle, vehicleTable);
        try {
            listener.onVehicleRemoved(vehicle, vehicleTable.copy());
        } catch (Exception e) {
            MIBLog.logError(TAG, "Client code exception", e);
        }
    }

    private static void notifyUpdated(MIBListener listener, MIBVehicle vehicle, MIBVehiclePropertyTable changes) {
        if (listener == null) {
            return;
        }
        MIBListener.logOnVehicleUpdated(vehicle, changes, vehicleTable);
        try {
            listener.onVehicleUpdated(vehicle, changes, vehicleTable.copy());
        } catch (Exception e) {
            MIBLog.logError(TAG, "Client code exception", e);
        }
    }

    // endregion

    /** Takes the new state of the vehicle; returns the properties it changed. */
    private MIBVehiclePropertyTable update(Vehicle newVehicle) {
        MIBVehiclePropertyTable changes = new MIBVehiclePropertyTable();
        // The old states are read before vehicle is replaced, because the getters read the current
        // field.
        LockState lockState = getMibLockState();
        IgnitionState ignitionState = getMibIgnitionState();
        FixedKeyState fixedKeyState = getMibFixedKeyState();
        vehicle = newVehicle;

        // A null key in the new state keeps the previous mibKey rather than clearing it, and
        // nothing is reported.
        if (newVehicle.getVirtualKey() != null) {
            MIBKey key = new MIBKey(newVehicle.getVirtualKey());
            if (mibKey == null || !mibKey.isSameKey(key)) {
                mibKey = key;
                changes.put("mibKey", key);
            }
        }
        if (getMibLockState() != lockState) {
            changes.put("lockState", getMibLockState());
        }
        if (getMibIgnitionState() != ignitionState) {
            changes.put("ignitionState", getMibIgnitionState());
        }
        if (getMibFixedKeyState() != fixedKeyState) {
            changes.put("fixedKeyState", getMibFixedKeyState());
        }
        if (readSyncData(newVehicle)) {
            changes.put("syncData", syncData);
        }
        // Range is handled last; only its "back in range" case lands in this diff, the loss of
        // range comes later from the timer.
        updateRange(isInRange(newVehicle), changes);
        return changes;
    }

    /** Back in range at once; out of range only after outOfRangeDelay without being seen again. */
    private void updateRange(boolean seenInRange, MIBVehiclePropertyTable changes) {
        // With the default 10000 ms: a vehicle lost at t=0 stays inRange. If it is seen again at
        // t=4000 the timer is cancelled and nothing is reported; if not, at t=10000 inRange turns
        // false.
        if (seenInRange) {
            if (outOfRangeAction != null) {
                outOfRangeAction.cancel();
                outOfRangeAction = null;
            }
            if (!inRange) {
                inRange = true;
                changes.put("inRange", true);
            }
        } else if (inRange && outOfRangeAction == null) {
            outOfRangeAction = new DelayedAction(new Runnable() {
                @Override
                public void run() {
                    outOfRangeAction = null;
                    inRange = false;
                    MIBVehiclePropertyTable outOfRange = new MIBVehiclePropertyTable();
                    outOfRange.put("inRange", false);
                    // Sent from the timer on the main thread as a change of its own, outside any
                    // updateFromVehicles pass.
                    notifyUpdated(MIBManager.getInstance().getListener(), MIBVehicle.this, outOfRange);
                }
            }, outOfRangeDelay);
        }
    }

    /** The InBlue lib reports new data: keeps the last one, also in the cache, if it differs. */
    private boolean readSyncData(Vehicle source) {
        // No data in the new state keeps the last data. The method returns true only when the new
        // data differs from the held data, which is then also written to the cache under the
        // transceiver id.
        if (source.getInsyncData() == null) {
            return false;
        }
        MIBSyncData data = new MIBSyncData(source.getInsyncData());
        if (syncData != null && syncData.isSameAs(data)) {
            return false;
        }
        syncData = data;
        data.storeToCache(transceiverId);
        return true;
    }

    /** Ends the running command once the vehicle reached its lock state; follows the time synchronization. */
    private void followCommandAndSynchronization() {
        MIBCommand command = MIBCommand.getInstance();
        // Completes the command only for this vehicle, with a known target state that the lib now
        // reports; for example, a LOCK ends once the status becomes LOCKED. The timeout is
        // cancelled first so it cannot later fail a command already reported.
        if (command.isCommandPending() && command.getCurrentVehicle() == this
                && command.getLockState() != LockState.UNKNOWN && command.getLockState() == getMibLockState()) {
            cancelCommandTimeout();
            command.sendCommand(this, true);
        }
        // Every update is passed on, whether or not a command ran.
        MIBVehicleTimeSynchroManager.getInstance(transceiverId).onVehicleUpdated(this);
    }

    public void lock() {
        sendCommand(MIBCommand.ActionType.LOCK, true);
    }

    public void unlock() {
        sendCommand(MIBCommand.ActionType.UNLOCK, true);
    }

    /**
     * Sends a lock or unlock command.
     *
     * @param actionType    LOCK or UNLOCK
     * @param checkReadiness check first that no command runs, the BLE, the scan, the proximity and the key dates
     */
    public void sendCommand(final MIBCommand.ActionType actionType, boolean checkReadiness) {
        MIBLog.logInfo(TAG, "Send " + actionType.name() + " to " + transceiverId);
        MIBCommand command = MIBCommand.getInstance();
        // Set before the checks, so even a refused command marks this vehicle as current.
        setCurrentVehicle(this);
        if (checkReadiness) {
            MIBBleManager ble = MIBBleManager.getInstance();
            MIBError.Name error = null;
            // Checks run in this order and the first match wins; for example, a pending command is
            // reported even when Bluetooth is off. A null key skips both key checks.
            if (command.isCommandPending()) {
                error = MIBError.Name.CMD_ALREADY_PROCESSING;
            } else if (command.isWaitingForVehicleReady()) {
                error = MIBError.Name.MUST_WAIT_VEHICLE_READY;
            } else if (!ble.isBluetoothEnabled()) {
                error = MIBError.Name.BLE_NOT_ENABLED_ON_DEVICE;
            } else if (ble.scanHasBeenStoppedByCallingApp()) {
                error = MIBError.Name.BLE_SCAN_HAS_BEEN_STOPPED_BY_APP;
            } else if (mibKey != null && mibKey.getAvailability() == MIBKey.Availability.NOT_YET_AVAILABLE) {
                error = MIBError.Name.KEY_NOT_YET_AVAILABLE;
            } else if (mibKey != null && mibKey.getAvailability() == MIBKey.Availability.EXPIRED) {
                error = MIBError.Name.KEY_IS_EXPIRED;
            } else if (!ble.isScanning()) {
                MIBLog.logInfo(TAG, "Scan not running, start it before the command");
                if (MIBManager.isInBlueLibReady()) {
                    MIBManager.requireInBlueLib().startScan();
                }
                command.waitForBleScan(new Runnable() {
                    @Override
                    public void run() {
                        MIBCommand.getInstance().clearBleScanDelayedAction();
                        sendCommand(actionType, false);
                    }
                });
                return;
            }
            if (error != null) {
                MIBLog.logInfo(TAG, "Command refused: " + error.name());
                // The action type is set and commandProcessed reset so the reported failure
                // carries the refused action.
                command.setActionType(actionType);
                command.commandProcessed = false;
                command.handleCommandFailure(this, MIBCommand.CommandStatus.ERROR, new MIBException(error));
                return;
            }
        }
        // Reached by every command that passed or skipped the checks, including those that fail
        // just below.
        command.notifyCommandSent(this, actionType);
        // Out of range fails at once with no lib call; the command is still started so the failure
        // has a command to end.
        if (!inRange) {
            command.startCommand(this, actionType);
            command.handleCommandFailure(this, MIBCommand.CommandStatus.ERROR,
                    new MIBException(MIBError.Name.VEHICLE_NOT_AT_PROXIMITY));
        } else if (actionType == MIBCommand.ActionType.LOCK) {
            sendLockCommand();
        } else if (actionType == MIBCommand.ActionType.UNLOCK) {
            sendUnlockCommand();
        } else {
            command.startCommand(this, actionType);
            command.handleCommandFailure(this, MIBCommand.CommandStatus.ERROR, new MIBException(MIBError.Name.UNKNOWN_COMMAND));
        }
    }

    public void sendLockCommand() {
        // startTry runs before the lib call, so the command and its timeout exist before the lib
        // delivers any state update.
        startTry(MIBCommand.ActionType.LOCK);
        MIBManager.requireInBlueLib().lock(vehicle);
    }

    public void sendUnlockCommand() {
        startTry(MIBCommand.ActionType.UNLOCK);
        MIBManager.requireInBlueLib().unlock(vehicle);
    }

    /** A try of the command, the first or a retry (MIBCommand.doRetry): it reports its own result. */
    private void startTry(MIBCommand.ActionType actionType) {
        MIBCommand command = MIBCommand.getInstance();
        // These flags are reset on each try, so a retry starts from the same state as a first try.
        command.commandProcessed = false;
        command.actionSent = false;
        command.startCommand(this, actionType);
        startCommandTimeout();
    }

    /** Fails the command if the vehicle has not reached the lock state in MIBCommand.getCommandTimeout() ms. */
    private void startCommandTimeout() {
        // Cancelling first keeps at most one timeout per vehicle across retries.
        cancelCommandTimeout();
        commandTimeoutAction = new DelayedAction(new Runnable() {
            @Override
            public void run() {
                commandTimeoutAction = null;
                MIBCommand command = MIBCommand.getInstance();
                // Fails only if a command still runs on this vehicle; a command already ended, or
                // now on another vehicle, is left alone.
                if (command.isCommandPending() && command.getCurrentVehicle() == MIBVehicle.this) {
                    command.handleCommandFailure(MIBVehicle.this, MIBCommand.CommandStatus.ERROR,
                            new MIBException(MIBError.Name.VEHICLE_STATUS_CHANGE_TIMEOUT));
                }
            }
        }, MIBCommand.getCommandTimeout());
    }

    private void cancelCommandTimeout() {
        if (commandTimeoutAction != null) {
            commandTimeoutAction.cancel();
            commandTimeoutAction = null;
        }
    }

    /**
     * Stops both timers so a removed or reset vehicle sends no late range change or command
     * failure.
     */
    private void stopActions() {
        cancelCommandTimeout();
        if (outOfRangeAction != null) {
            outOfRangeAction.cancel();
            outOfRangeAction = null;
        }
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public String getTransceiverID() {
        return transceiverId;
    }

    public MIBKey getMibKey() {
        return mibKey;
    }

    /**
     * Any lib status other than LOCKED or UNLOCKED, including null, maps to UNKNOWN, and UNKNOWN
     * never completes a command.
     */
    public LockState getMibLockState() {
        Vehicle.LockStatus status = vehicle.getLockStatus();
        if (status == Vehicle.LockStatus.LOCKED) {
            return LockState.LOCKED;
        }
        if (status == Vehicle.LockStatus.UNLOCKED) {
            return LockState.UNLOCKED;
        }
        return LockState.UNKNOWN;
    }

    /** ON or OFF, null while unknown. */
    public IgnitionState getMibIgnitionState() {
        Vehicle.IgnitionState state = vehicle.getIgnitionState();
        if (state == Vehicle.IgnitionState.IGN_ON) {
            return IgnitionState.ON;
        }
        if (state == Vehicle.IgnitionState.IGN_OFF) {
            return IgnitionState.OFF;
        }
        return null;
    }

    /**
     * Reads the lib's flag directly, so it is never null, unlike the ignition state.
     */
    public FixedKeyState getMibFixedKeyState() {
        return vehicle.isKeyFixed() ? FixedKeyState.DETECTED : FixedKeyState.NOT_DETECTED;
    }

    /** The last sync data received, else the one cached from an earlier session, else null. */
    public MIBSyncData getMibSyncData() {
        return syncData != null ? syncData : MIBSyncData.loadFromCache(transceiverId);
    }

    @Override
    public String toString() {
        // Shows the id, the current lock state and the key, and reads the live vehicle on each
        // call.
        return "MIBVehicle{" + transceiverId + ", " + getMibLockState() + ", key=" + mibKey + "}";
    }
}
