/*
 * Keeps one manager per transceiver id in a static map. Each manager's state moves from IDLE to
 * WAITING on requestSynchronization, to PROCESSING when runSynchronization starts, and to
 * SUCCEEDED or FAILED in end. MIBVehicle calls onVehicleUpdated on each vehicle update; it runs a
 * waiting synchronization once the vehicle is in range and ends a running one on a synchronization
 * error or a BLE connection. A DelayedAction ends the run with a timeout, or, with the mock
 * active, with the mock's result after one second. end reports to the listener, then runs one of
 * the one-shot callbacks.
 */
package com.obvobex.sdk;

import com.jallazo.inblue.sdk.Vehicle;

import java.util.HashMap;
import java.util.Map;

/**
 * Time synchronization of one vehicle's transceiver: the data is asked from the server through the InBlue lib
 * (requestSynchronization), then, once the vehicle is in range, the synchronization is run on it
 * (runSynchronization). The listener follows it through onVehicleTimeSynchronizing / ...Ended.
 */
public class MIBVehicleTimeSynchroManager {

    private static final String TAG = "MIBVehicleTimeSynchro";
    /**
     * Managers are created on demand and kept until reset; ids are used as given, and MIBVehicle
     * passes its upper-cased id.
     */
    private static final Map<String, MIBVehicleTimeSynchroManager> instances = new HashMap<>();
    /**
     * In seconds; multiplied by 1000 when the run timeout is posted, so 30 gives 30000 ms.
     */
    private static int networkTimeout = 30;

    public enum State {
        IDLE,
        WAITING,
        PROCESSING,
        SUCCEEDED,
        FAILED
    }

    public enum MIBTimeSynchronizationState {
        REQUESTING_SERVER,
        SYNCHRONIZING_VEHICLE
    }

    public boolean commandTriedAfterSynchronization;

    private final String transceiverId;
    private State state = State.IDLE;
    /**
     * Passed to the listener as the mandatory flag and cleared when a run ends.
     */
    private boolean forceSynchronization;
    /**
     * One-shot: end runs one of the two callbacks, then clears both.
     */
    private Runnable onSynchronizationDone;
    private Runnable onSynchronizationFailed;
    private DelayedAction timeout;

    private MIBVehicleTimeSynchroManager(String transceiverId) {
        this.transceiverId = transceiverId;
    }

    public static synchronized MIBVehicleTimeSynchroManager getInstance(String transceiverId) {
        MIBVehicleTimeSynchroManager manager = instances.get(transceiverId);
        if (manager == null) {
            manager = new MIBVehicleTimeSynchroManager(transceiverId);
            instances.put(transceiverId, manager);
        }
        return manager;
    }

    /**
     * Timers are cancelled before the map is cleared, so no dropped manager ends a run after
     * reset.
     */
    public static synchronized void reset() {
        for (MIBVehicleTimeSynchroManager manager : instances.values()) {
            manager.cancelTimeout();
        }
        instances.clear();
    }

    /** Network time-out of the synchronization, in seconds. */
    public static int getNetworkTimeout() {
        return networkTimeout;
    }

    public static void setNetworkTimeout(int seconds) {
        networkTimeout = seconds;
    }

    /**
     * True if any manager waits or runs; isSynchroProcessing counts only running ones.
     */
    public static synchronized boolean isSynchroStarted() {
        for (MIBVehicleTimeSynchroManager manager : instances.values()) {
            if (manager.state == State.WAITING || manager.state == State.PROCESSING) {
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean isSynchroProcessing() {
        for (MIBVehicleTimeSynchroManager manager : instances.values()) {
            if (manager.state == State.PROCESSING) {
                return true;
            }
        }
        return false;
    }

    /** A synchronization has been asked and waits for the vehicle. */
    public boolean isWaiting() {
        return state == State.WAITING;
    }

    public boolean isSynchronizationMandatory() {
        return forceSynchronization;
    }

    public void setForceSynchronization(boolean force) {
        forceSynchronization = force;
    }

    public void setOnSynchronizationDone(Runnable onDone) {
        onSynchronizationDone = onDone;
    }

    public void setOnSynchronizationFailed(Runnable onFailed) {
        onSynchronizationFailed = onFailed;
    }

    public void requestSynchronization(MIBVehicle vehicle) {
        // A request while one waits or runs is ignored; from IDLE, SUCCEEDED or FAILED a new one
        // starts.
        if (state == State.WAITING || state == State.PROCESSING) {
            MIBLog.logInfo(TAG, "Synchronization of " + transceiverId + " already " + state.name());
            return;
        }
        MIBLog.logInfo(TAG, "Request the synchronization of " + transceiverId);
        state = State.WAITING;
        // Progress 0 marks the server step; the vehicle step reports 50.
        notifySynchronizing(vehicle, 0, MIBTimeSynchronizationState.REQUESTING_SERVER);
        // With the mock active and downloads not allowed, the server is not asked, and the manager
        // stays WAITING until the vehicle is in range.
        if (MIBVehicleTimeSynchroInblueMock.isActive() && !MIBVehicleTimeSynchroInblueMock.isDownloadAllowed()) {
            return;
        }
        if (MIBManager.isInBlueLibReady()) {
            MIBManager.requireInBlueLib().requestServerForSynchronization(vehicle.getVehicle(), true);
        }
    }

    public void runSynchronization(final MIBVehicle vehicle) {
        // Only a running synchronization blocks; a run may start from any other state, not only
        // WAITING.
        if (state == State.PROCESSING) {
            return;
        }
        MIBLog.logInfo(TAG, "Run the synchronization of " + transceiverId);
        state = State.PROCESSING;
        notifySynchronizing(vehicle, 50, MIBTimeSynchronizationState.SYNCHRONIZING_VEHICLE);
        // Clears any earlier timer so only this run's timer can end it.
        cancelTimeout();
        if (MIBVehicleTimeSynchroInblueMock.isActive()) {
            // Read now, so reconfiguring the mock later does not change this run's outcome.
            final MIBError.Name error = MIBVehicleTimeSynchroInblueMock.getErrorName();
            timeout = new DelayedAction(new Runnable() {
                @Override
                public void run() {
                    end(vehicle, error == null ? null : new MIBException(error));
                }
            }, 1000);
            return;
        }
        // The timeout is posted before asking the lib, so a run still ends, as a timeout, even
        // when the lib is not ready.
        timeout = new DelayedAction(new Runnable() {
            @Override
            public void run() {
                end(vehicle, new MIBException(MIBError.Name.VEHICLE_TIME_SYNCHRO_TIMEOUT));
            }
        }, networkTimeout * 1000L);
        if (MIBManager.isInBlueLibReady()) {
            MIBManager.requireInBlueLib().runVehicleSynchronization(vehicle.getVehicle(), true);
        }
    }

    /**
     * Follows the synchronization on each update of the vehicle: a waiting one is run once the vehicle is in
     * range, a running one ends with the transceiver's synchronization state.
     */
    void onVehicleUpdated(MIBVehicle vehicle) {
        Vehicle inBlueVehicle = vehicle.getVehicle();
        if (state == State.WAITING && MIBVehicle.isInRange(inBlueVehicle)) {
            runSynchronization(vehicle);
        } else if (state == State.PROCESSING && !MIBVehicleTimeSynchroInblueMock.isActive()) {
            if (inBlueVehicle.getTrxSynchronizationState() == Vehicle.TrxSynchronizationState.SYNCHRONIZATION_ERROR) {
                end(vehicle, new MIBException(MIBError.Name.VEHICLE_TIME_SYNCHRO_ERROR, inBlueVehicle.getTrxLastSynchronizationError()));
            } else if (inBlueVehicle.getCommunicationStatus() == Vehicle.CommunicationStatus.CONNECTED) {
                end(vehicle, null);
            }
        }
    }

    private void end(MIBVehicle vehicle, MIBException error) {
        // Cancelling first keeps a run ended by an update from being ended again by its timer.
        cancelTimeout();
        state = error == null ? State.SUCCEEDED : State.FAILED;
        boolean mandatory = forceSynchronization;
        forceSynchronization = false;
        // The callback is taken and both are cleared before the listener is called, so a callback
        // set during the listener call is kept for the next run.
        Runnable next = error == null ? onSynchronizationDone : onSynchronizationFailed;
        onSynchronizationDone = null;
        onSynchronizationFailed = null;

        MIBListener listener = MIBManager.getInstance().getListener();
        if (listener != null) {
            MIBListener.logOnVehicleTimeSynchronizationEnded(vehicle, state, error, mandatory);
            try {
                listener.onVehicleTimeSynchronizationEnded(vehicle, state, error, mandatory);
            } catch (Exception e) {
                MIBLog.logError(TAG, "Client code exception", e);
            }
        }
        // Runs after the listener, so the listener sees the final state first.
        if (next != null) {
            next.run();
        }
    }

    private void notifySynchronizing(MIBVehicle vehicle, int progress, MIBTimeSynchronizationState syncState) {
        MIBListener listener = MIBManager.getInstance().getListener();
        if (listener != null) {
            MIBListener.logOnVehicleTimeSynchronizing(vehicle, progress, syncState, forceSynchronization);
            try {
                listener.onVehicleTimeSynchronizing(vehicle, progress, syncState, forceSynchronization);
            } catch (Exception e) {
                MIBLog.logError(TAG, "Client code exception", e);
            }
        }
    }

    private void cancelTimeout() {
        if (timeout != null) {
            timeout.cancel();
            timeout = null;
        }
    }
}
