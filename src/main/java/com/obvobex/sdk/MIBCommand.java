/*
 * Tracks the one command in flight to a vehicle and reports its lifecycle to the application
 * listener obtained from MIBManager. startCommand records the vehicle, action type and start time.
 * notifyCommandSent reports the send on the first try only, sendCommand reports success, and
 * handleError and handleCommandFailure choose between a retry, a deferral until time
 * synchronization, or a final error. Results flow through dispatchCommandResult into
 * notifyCommandProcessed, where the commandProcessed flag allows one report per sent command.
 * Afterwards, sendWhenReady either announces readiness for the next command, at once or after
 * vehicleReadyTimeout ms, or clears the command and starts synchronization 1000 ms later when
 * synchronization is awaited. State is shared through a lazily created singleton and static fields
 * for the current vehicle, the BLE scan delay and the tunable limits.
 */
package com.obvobex.sdk;

import java.util.Date;

public class MIBCommand {
    public static String TAG = "MIBCommand";
    /**
     * Set by getInstance and cleared by reset; the next getInstance then builds a fresh object
     * whose instance fields, such as tryCount and the flags, are back to their defaults.
     */
    public static MIBCommand instance = null;
    /**
     * Static, so it is shared across instances; startCommand sets it, and resetCommand and reset
     * clear it, so code that reads it after a reset sees null.
     */
    public static MIBVehicle currentVehicle;

    /**
     * Non-null while a vehicle-ready wait is scheduled; waitForVehicleReady starts no new wait
     * while it is set, and isWaitingForVehicleReady reports it only when no command is pending.
     */
    public DelayedAction waitForReadyAction;
    // Scan the ble device 
    public static DelayedAction bleScanDelayedAction;

    // ensure that onCommandProcessed is called once maximum per command
    public boolean commandProcessed = false;
    // A command is being processed
    public boolean commandPending;
    // Start time of the current command
    public Date commandStartTime = null;
    // ActionType the command currently running
    public ActionType actionType = ActionType.UNDEFINED;
    // Max number of try before returning an error
    private static final int DEFAULT_MAX_COMMAND_RETRY = 4;
    /**
     * Counts total attempts, not extra retries: shouldRetry increments tryCount before comparing,
     * so with 4 the first three failures may retry and the fourth ends the command.
     */
    public static int maxTries = DEFAULT_MAX_COMMAND_RETRY;
    // number of try
    public int tryCount = 0;
    // A data request is in progress
    public boolean dataRequest;
    private static final int DEFAULT_MAX_COMMAND_RETRY_FOR_DATA_REQUEST = 2;
    /**
     * Used instead of maxTries while dataRequest is set; with the default 2, only the first
     * failure passes the limit check in shouldRetry.
     */
    public static int dataRequestMaxTries = DEFAULT_MAX_COMMAND_RETRY_FOR_DATA_REQUEST;
    /**
     * Cleared by notifyCommandSent and set by sendCommand, so after each sent command only the
     * first sendCommand call reports OK and schedules the next command.
     */
    public boolean actionSent = false;
    // Time in ms to wait for the vehicle to be ready before allowing another action
    public static int vehicleReadyTimeout = 5000;
    /**
     * Set in shouldRetry when a lock or unlock retry is scheduled, and cleared when doRetry runs.
     */
    public boolean retrying;
    /**
     * Stored by prepareDataRequest; within this class it is only read back through
     * isRunAfterSynchronization.
     */
    public boolean runAfterSynchronization = false;
    /**
     * In milliseconds (10 * 1000 = 10 s); here it is only stored and exposed through its getter
     * and setter.
     */
    private static final int DEFAULT_COMMAND_TIMEOUT = 10 * 1000;
    public static int commandTimeout = DEFAULT_COMMAND_TIMEOUT;

    /**
     * Whenever dataRequest is set, results and send notifications report DATA_REQUEST in place of
     * the stored actionType.
     */
    public enum ActionType {
        UNDEFINED,
        LOCK_UNLOCK_TRUNK,
        OPEN_CLOSE_TRUNK,
        LOCK,
        UNLOCK,
        DATA_REQUEST
    }

    // Results of a command
    public enum CommandStatus {
        // Commad has been processed as expected
        // Call onCommandProcessed
        OK,
        // The command process failed but a retried will be done automatically
        RETRY,
        // The command has failed
        ERROR
    }

    /**
     * Mark the next command as a data request.
     *
     * @param runAfterSynchronization : value returned by isRunAfterSynchronization()
     */
    public void prepareDataRequest(boolean runAfterSynchronization) {
        MIBLog.traceEnter(TAG);
        // Stays set until clearDataRequest runs; sendCommand calls it, and notifyCommandProcessed
        // calls it for every status except RETRY, so the flag survives retries.
        dataRequest = true;
        this.runAfterSynchronization = runAfterSynchronization;
    }

    /**
     * Cancel the pending wait for vehicle ready action, if any.
     */
    private void cancelWaitForVehicleReadyAction() {
        MIBLog.traceEnter(TAG);
        // Returns early when no wait is scheduled, which is also the case once the delayed
        // runnable has cleared the field itself.
        if(waitForReadyAction == null) {
            MIBLog.logVerbose(TAG, "_waitForVehicleReadyDelayedAction null");
            return;
        }
        MIBLog.logDebug(TAG, "CancelWaitForVehicleReadyDelayedAction");
        waitForReadyAction.cancel();
        // Nulling the field lets waitForVehicleReady schedule a new wait; while it stays set, that
        // method returns early.
        waitForReadyAction = null;
    }

    public static int getCommandTimeout() {
        return (commandTimeout);
    }

    public static int getVehicleReadyTimeout() {
        return (vehicleReadyTimeout);
    }


    /**
     * @return Singleton
     */
    public synchronized static MIBCommand getInstance() {
        // synchronized so that concurrent first calls share one object.
        if (instance == null) {
            instance = new MIBCommand();
        }
        return instance;
    }

    public static int getDataRequestMaxTries() {
        return dataRequestMaxTries;
    }

    public static int getMaxTries() {
        return maxTries;
    }

    /**
     * Static method used to reset the command status
     */
    public static void reset() {
        // Only the static references are dropped; the old instance and its per-command fields go
        // with it.
        instance = null;
        currentVehicle = null;
        bleScanDelayedAction = null;
    }

    public boolean isWaitingForVehicleReady() {
        // Counts a scheduled ready wait only between commands, when commandPending is false.
        return !isCommandPending() && (waitForReadyAction != null);
    }

    /*
     * Reset and cancel the current (pending) command.
     */
    public void cancelCurrentCommand() {
        MIBLog.traceEnter(TAG);
        boolean notifyNextAction = false;
        // With no pending command there is nothing to report, so no error is raised and no next
        // command is announced.
        if (!isCommandPending()) {
            return;
        }
        MIBLog.logInfo(TAG, "Cancel the current command");
        // Reports COMMAND_CANCELED_BY_SDK, labelled DATA_REQUEST when a data request is set,
        // before deciding whether to announce readiness.
        dispatchCommandResult(currentVehicle
                , CommandStatus.ERROR
                , new MIBException(MIBError.Name.COMMAND_CANCELED_BY_SDK));

        final MIBVehicleTimeSynchroManager vehicleTimeSynchroManager =
                MIBVehicleTimeSynchroManager.getInstance(currentVehicle.getTransceiverID());
        // While the transceiver's time synchronization is awaited, readiness is not announced here
        // and the next step is left to the synchronization flow.
        notifyNextAction = !(vehicleTimeSynchroManager.isWaiting());
        if (notifyNextAction) {
            MIBLog.logDebug(TAG, "cancel: run onReadyToSendCommand");
            sendNextCommand();
        }
    }

    /**
     * @return Time elapsed since the beginning of the action
     */
    public long getElapsedMs() {
        // Returns zero when no start time is recorded, for example after resetCommand.
        if (commandStartTime == null) {
            return 0;
        }
        Date now = new Date();
        // Example: a start at 1000 ms and now at 3500 ms give 2500.
        return (now.getTime() - commandStartTime.getTime());
    }

    public int getTryCount() {
        return tryCount;
    }

    /**
     * Get the vehicle with which the a command is being executed.
     */
    public MIBVehicle getCurrentVehicle() {
        return currentVehicle;
    }

    public boolean isCommandPending() {
        return commandPending;
    }

    public boolean isDataRequest() {
        return dataRequest;
    }

    /**
     * Notify the application that a new command can be sent.
     */
    public void sendNextCommand() {
        // Passes false, so readiness is withheld while a time synchronization is awaited.
        notifyReadyToSendCommand(false);
    }

    public void markStartTime() {
        MIBLog.traceEnter(TAG);
        // Also called for each retry and on BLE_CNX_ERROR, so the elapsed time restarts from the
        // latest attempt.
        commandStartTime = new Date();
    }

    public boolean isRunAfterSynchronization() {
        return runAfterSynchronization;
    }

    public void clearBleScanDelayedAction() {
        MIBLog.traceEnter(TAG);
        bleScanDelayedAction = null;
    }

    public void clearDataRequest() {
        MIBLog.traceEnter(TAG);
        dataRequest = false;
    }

    public static void setMaxTries(int maxTries) {
        MIBLog.traceEnter(TAG);
        // Static, so the new limit applies to every later command, not just the current one.
        MIBCommand.maxTries = maxTries;
    }

    /**
     * Notify that the next command can be sent, unless a time synchronization is awaited:
     * in that case the synchronization is run after 1000 ms.
     *
     * @param vehicle
     * @param immediately : do not wait for the vehicle to be ready
     */
    public void sendWhenReady(MIBVehicle vehicle, boolean immediately) {
        final MIBVehicleTimeSynchroManager vehicleTimeSynchroManager =
                MIBVehicleTimeSynchroManager.getInstance(vehicle.getTransceiverID());
        if (!vehicleTimeSynchroManager.isWaiting()) {
            // With immediately true, sendNextCommand runs at once; with false, it runs after
            // vehicleReadyTimeout ms. If a wait is already scheduled, nothing new is queued.
            waitForVehicleReady(immediately, new Runnable() {
                @Override
                public void run() {
                    MIBLog.logDebug(TAG, "runOnReadyToSendCommandOrSynchronization: run onReadyToSendCommand");
                    sendNextCommand();
                }
            });
        }
        else {
            // Clears the command state but keeps any ready wait, then starts synchronization 1000
            // ms later; this path does not announce the next command.
            resetCommand(false);
            new DelayedAction(new Runnable() {
                @Override
                public void run() {
                    vehicleTimeSynchroManager.runSynchronization(vehicle);
                }
            }, 1000);
        }
    }

    private void scheduleAfterSynchronization(
            final MIBVehicle currentVehicle,
            final MIBVehicleTimeSynchroManager vehicleTimeSynchroManager,
            final ActionType actionType) {
        // The flag is true only if the success callback below has already resent the command and
        // no sendCommand has cleared it since, so a second failure ends with TRX_DESYNCHRONIZED
        // instead of looping.
        if (vehicleTimeSynchroManager.commandTriedAfterSynchronization) {
            // Do not try a second time, the vehicle has refued to synchronize
            // It is something weird => stop synchronization and command process
            MIBLog.logInfo(TAG
                    , "Has already tried to run a command after a mandatory synchronization."
                            + "  TRX_DESYNCHRONIZED is raised again"
                            + " => Do not try to relaunch a command.");
            notifyCommandProcessed(currentVehicle, actionType, CommandStatus.ERROR
                    , new MIBException(MIBError.Name.TRX_DESYNCHRONIZED));
            // Cleared so that a later command starts a fresh synchronization cycle.
            vehicleTimeSynchroManager.commandTriedAfterSynchronization = false;
        }
        else {
            MIBLog.logDebug(TAG
                    , "Synchronization is mandatory and the runCommandAfterMandatorySynchronization option is enabled."
                            + " Schedule the command for the end of the synchronization process.");
            // On success, the flag is set first and the command is then resent through the vehicle
            // with the same action type.
            vehicleTimeSynchroManager.setOnSynchronizationDone(new Runnable() {
                @Override
                public void run() {
                    vehicleTimeSynchroManager.commandTriedAfterSynchronization = true;
                    currentVehicle.sendCommand(actionType, false);
                }
            });
            // On failure, the error is reported and readiness is forced past the synchronization
            // wait check before the flag is cleared.
            vehicleTimeSynchroManager.setOnSynchronizationFailed(new Runnable() {
                @Override
                public void run() {
                    notifyCommandProcessed(currentVehicle, actionType, CommandStatus.ERROR
                            , new MIBException(MIBError.Name.TRX_DESYNCHRONIZED));
                    getInstance().notifyReadyToSendCommand(true);
                    vehicleTimeSynchroManager.commandTriedAfterSynchronization = false;
                }
            });
        }
    }

    public static void setDataRequestMaxTries(int dataRequestMaxTries) {
        MIBLog.traceEnter(TAG);
        MIBCommand.dataRequestMaxTries = dataRequestMaxTries;
    }

    public boolean isRetrying() {
        return retrying;
    }

    /**
     * Reset the state of the current command.
     *
     * @param cancelWaitForVehicleReady : also cancel the pending wait for vehicle ready action
     */
    public void resetCommand(boolean cancelWaitForVehicleReady) {
        MIBLog.traceEnter(TAG);
        commandStartTime = null;
        // Also clears the static vehicle, so afterwards handleError returns early; actionType,
        // dataRequest and actionSent are left as they are.
        currentVehicle = null;
        tryCount = 0;
        commandPending = false;
        // sendWhenReady passes false, so a ready wait scheduled earlier keeps running while
        // synchronization starts.
        if (cancelWaitForVehicleReady) {
            cancelWaitForVehicleReadyAction();
        }
    }

    /**
     * @return The lockState associated to the current command
     */
    public MIBVehicle.LockState getLockState() {
        MIBLog.traceEnter(TAG);
        // Only LOCK and UNLOCK map to a state; every other action type, DATA_REQUEST included,
        // yields UNKNOWN.
        MIBVehicle.LockState lockState = MIBVehicle.LockState.UNKNOWN;
        switch (actionType) {
            case LOCK:
                lockState = MIBVehicle.LockState.LOCKED;
                break;
            case UNLOCK:
                lockState = MIBVehicle.LockState.UNLOCKED;
                break;
        }
        return (lockState);
    }

    public static void setVehicleReadyTimeout(int vehicleReadyTimeout) {
        MIBLog.traceEnter(TAG);
        MIBCommand.vehicleReadyTimeout = vehicleReadyTimeout;
    }

    public void startCommand(MIBVehicle vehicle, ActionType actionType) {
        MIBLog.traceEnter(TAG);
        MIBCommand.currentVehicle = vehicle;
        this.actionType = actionType;
        // tryCount, commandProcessed and actionSent are not touched here; resetCommand and
        // notifyCommandSent reset them.
        commandPending = true;
        markStartTime();
    }

    /**
     * Run onReady immediately or after vehicleReadyTimeout ms,
     * to prevent another action from being processed meanwhile.
     *
     * @param immediately
     * @param onReady
     */
    public void waitForVehicleReady(boolean immediately, Runnable onReady) {
        MIBLog.traceEnter(TAG);
        // An existing wait takes priority: the new onReady is dropped, even when immediately is
        // true.
        if(waitForReadyAction != null) {
            MIBLog.logVerbose(TAG, "_waitForVehicleReadyDelayedAction null");
            return;
        }
        if (immediately) {
            if (onReady != null) {
                onReady.run();
            }
            return;
        }

        MIBLog.logInfo(TAG, "Wait for vehicle ready before allowing to process another action...");

        if (waitForReadyAction != null) {
            waitForReadyAction.cancel();
        }

        // The runnable clears the field before calling onReady, so onReady may itself schedule a
        // new wait.
        waitForReadyAction = new DelayedAction(new Runnable() {
            @Override
            public void run() {
                cancelWaitForVehicleReadyAction();
                if (onReady != null) {
                    onReady.run();
                }
            }
        }, vehicleReadyTimeout);
    }

    public void setActionType(ActionType actionType) {
        MIBLog.traceEnter(TAG);
        this.actionType = actionType;
    }

    public void notifyReadyToSendCommand(boolean forced) {
        MIBLog.traceEnter(TAG);
        MIBLog.logDebug(TAG, "onReadyToSendCommand event raised");
        // Clears the command and cancels any ready wait before the listener is told.
        resetCommand(true);

        boolean isReadyForNextCommand = true;
        if (currentVehicle != null) {
            MIBVehicleTimeSynchroManager vehicleTimeSynchroManager =
                    MIBVehicleTimeSynchroManager.getInstance(currentVehicle.getTransceiverID());
            isReadyForNextCommand = !vehicleTimeSynchroManager.isWaiting();
        }
        else {
            isReadyForNextCommand = true;
        }
        // forced skips the synchronization check; the synchronization-failed callback uses it.
        if (!isReadyForNextCommand
                && !forced) {
            MIBLog.logDebug(TAG, "Not ready for next command, must wait time synchro finish to process");
            return;
        }

        MIBManager sdkManager = MIBManager.getInstance();
        final MIBListener listener = sdkManager.getListener();
        // With no listener registered, the state is still reset but nobody is notified.
        if (listener != null) {
            listener.onReadyToSendCommand();
            MIBListener.logOnReadyToSendCommand();
        }
    }

    public void notifyCommandProcessed(MIBVehicle vehicle, ActionType action, CommandStatus status, MIBException ex) {
        MIBLog.traceEnter(TAG);
        // A pending BLE scan relaunch is cancelled for every result, including repeats that the
        // check below does not report.
        if (bleScanDelayedAction != null) {
            MIBLog.logDebug(TAG, "Cancel delayed action start ble");
            bleScanDelayedAction.cancel();
            bleScanDelayedAction = null;
        }

        // RETRY keeps the flag, so the retry still counts against dataRequestMaxTries and is
        // labelled DATA_REQUEST.
        if (this.isDataRequest() && status != CommandStatus.RETRY) {
            this.clearDataRequest();
        }
        // Only the first result after notifyCommandSent reaches the listener; later ones are
        // dropped until notifyCommandSent clears the flag again.
        if (commandProcessed) {
            return;
        }
        commandProcessed = true;
        MIBManager sdkManager = MIBManager.getInstance();
        final MIBListener listener = sdkManager.getListener();
        MIBListener.logOnCommandProcessed(vehicle, action, status, ex);
        if (listener != null) {
            // Listener exceptions are logged and swallowed, so the command flow continues.
            try {
                listener.onCommandProcessed(vehicle, action, status, ex);
            } catch (Exception e) {
                MIBLog.logError(TAG, "Client code exception", e);
            }
        }
    }

    public void handleCommandFailure(final MIBVehicle vehicle, final CommandStatus status, final MIBException ex) {
        MIBLog.traceEnter(TAG);
        MIBLog.logError(TAG, "onCommandFailed: " + status.name());
        MIBError.Name cause = ex.getName();
        // These causes are reported with the caller's status, do not count as a try, and lead
        // straight to a readiness announcement with no vehicle-ready delay.
        switch(cause) {
            case CMD_ALREADY_PROCESSING:
            case MUST_WAIT_VEHICLE_READY:
            case BLE_SCAN_HAS_BEEN_STOPPED_BY_APP:
            case BLE_NOT_ENABLED_ON_DEVICE:
                dispatchCommandResult(vehicle, status, ex);
                sendWhenReady(vehicle, true);
                return;
        }

        // shouldRetry increments tryCount and, for lock or unlock, schedules the retry itself;
        // only the RETRY status is reported here.
        boolean retry = shouldRetry(ex);
        if (retry) {
            dispatchCommandResult(vehicle, CommandStatus.RETRY, ex);
        }
        else { // no more retry
            final MIBVehicleTimeSynchroManager vehicleTimeSynchroManager =
                    MIBVehicleTimeSynchroManager.getInstance(vehicle.getTransceiverID());
            boolean synchronizationMandatory = vehicleTimeSynchroManager.isSynchronizationMandatory();
            if (synchronizationMandatory) {
                boolean waitingForSynchro =
                        vehicleTimeSynchroManager.isWaiting();
                int delay;
                // If the transceiver already waits for synchronization, the check runs at once;
                // otherwise it waits 1000 ms for that state to appear.
                if (waitingForSynchro) {
                    delay = 0;
                }
                else {
                    delay = 1000;
                    MIBLog.logDebug(TAG
                            , "Time synchronization is mandatory but isWaiting() returns false. "
                                    + " Wait " + delay + " ms in case the .trxAsForSynchronization appears in the advertising.");
                }
                // Wait for one second in case we are not yet in WAIT_FOR_SYNCHRONIZATION state
                new DelayedAction(new Runnable() {
                    @Override
                    public void run() {
                        // waitingForSynchro
                        if (vehicleTimeSynchroManager.isWaiting()) {
                            // The command is either deferred until synchronization ends or, if it
                            // was already tried once after synchronization, reported as
                            // TRX_DESYNCHRONIZED.
                            scheduleAfterSynchronization(vehicle, vehicleTimeSynchroManager, actionType);
                        }
                        else {
                            dispatchCommandResult(vehicle, status, ex);
                        }
                        // While synchronization is still awaited, sendWhenReady resets the command
                        // and starts synchronization after 1000 ms; otherwise it announces the
                        // next command at once.
                        sendWhenReady(vehicle, true);
                    }
                }, delay);
            }
            else { // do not wait for time synchro
                dispatchCommandResult(vehicle, status, ex);
                sendWhenReady(vehicle, true);
            }
        }
    }

    /**
     * Run a method after 5000 ms, once the ble scan is ready
     *
     * @param onStartBle : method run to relaunch the command
     */
    public void waitForBleScan(Runnable onStartBle) {
        MIBLog.traceEnter(TAG);
        MIBLog.logInfo(TAG, "Wait for ble scan ready...");
        MIBLog.logInfo(TAG, "Let 5000ms and relaunch lock or unlock command.");
        // Let 5s and relaunch lock or unlock command
        bleScanDelayedAction = new DelayedAction(onStartBle, 5000);
    }

    public void sendCommand(MIBVehicle vehicle, boolean immediately) {
        MIBLog.traceEnter(TAG);
        final MIBVehicleTimeSynchroManager vehicleTimeSynchroManager =
                MIBVehicleTimeSynchroManager.getInstance(vehicle.getTransceiverID());
        // A send through this path ends any post-synchronization attempt, so a later
        // desynchronization can again be retried after synchronization.
        vehicleTimeSynchroManager.commandTriedAfterSynchronization = false;
        // Records whether this is the first call since notifyCommandSent; only then is OK reported
        // and the next command scheduled.
        boolean async = !actionSent;
        if (!actionSent) {
            if (isDataRequest()) {
                notifyCommandProcessed(vehicle, ActionType.DATA_REQUEST, CommandStatus.OK, null);

            }
            else {
                notifyCommandProcessed(vehicle, actionType, CommandStatus.OK, null);
            }
            actionSent = true;
        }
        if (isDataRequest()) {
            clearDataRequest();
        }
        if (async) {
            // The flag is inverted here: immediately true waits vehicleReadyTimeout ms before the
            // next command is announced, and false announces it at once, unless synchronization is
            // awaited.
            sendWhenReady(vehicle, !immediately);
        }
    }

    public static void setCommandTimeout(int commandTimeout) {
        MIBLog.traceEnter(TAG);
        MIBCommand.commandTimeout = commandTimeout;
    }

    public void handleError(MIBError ex) {
        MIBLog.traceEnter(TAG);
        // Errors that arrive with no current vehicle, for example after resetCommand, are ignored.
        if (currentVehicle == null) {
            MIBLog.logVerbose(TAG, "no command currently processed");
            return;
        }

        MIBError.Name cause = ex.getName();

        switch (cause) {
            // A BLE connection error only restarts the elapsed time; the command stays pending,
            // with no report and no try counted.
            case BLE_CNX_ERROR:
                markStartTime();
                break;

            default:
                // Any other cause becomes an ERROR and goes through the retry logic.
                handleCommandFailure(currentVehicle, CommandStatus.ERROR, new MIBException(cause));
                break;
        }

    }

    public void notifyCommandSent(MIBVehicle currentVehicle, ActionType actionType) {
        MIBLog.traceEnter(TAG);
        // Re-arms both one-shot flags for the command just sent.
        commandProcessed = false;
        actionSent = false;
        MIBManager sdkManager = MIBManager.getInstance();
        final MIBCommand command = MIBCommand.getInstance();
        final MIBListener listener = sdkManager.getListener();
        // The listener hears only the first try; retries, where tryCount is above zero, are sent
        // without notification.
        if (listener != null
                && tryCount == 0) {
            if (command.isDataRequest()) {
                // Data requests are reported as DATA_REQUEST whatever action type the caller
                // passed.
                actionType = ActionType.DATA_REQUEST;
                MIBListener.logOnCommandSent(currentVehicle, actionType);
                try {
                    listener.onCommandSent(currentVehicle, actionType);
                } catch (Exception e) {
                    MIBLog.logError(TAG, "Client code exception", e);
                }
            }
            else {
                MIBListener.logOnCommandSent(currentVehicle, actionType);
                try {
                    listener.onCommandSent(currentVehicle, actionType);
                } catch (Exception e) {
                    MIBLog.logError(TAG, "Client code exception", e);
                }
            }
        }
    }



    /*
     * Cancel the current try and retry once (still possible)
     */
    private void doRetry(final ActionType actionType) {
        MIBLog.traceEnter(TAG);
        commandPending = false;
        boolean notifyNextAction = false;
        // Restarts the elapsed time for the new try; tryCount is kept, so the limit still counts
        // earlier failures.
        markStartTime();

        retrying = false;
        MIBLog.logInfo(TAG, "Retry command: " + actionType.name());

        try {
            if (currentVehicle != null) {
                // Only LOCK and UNLOCK can be resent; any other type is reported as
                // UNKNOWN_COMMAND.
                switch (actionType) {
                    case LOCK:
                        currentVehicle.sendLockCommand();
                        break;

                    case UNLOCK:
                        currentVehicle.sendUnlockCommand();
                        break;

                    default:
                        notifyNextAction = true;
                        MIBLog.logInfo(TAG, "Retry /  unknown action: " + actionType.name() + "=> ignore");
                        dispatchCommandResult(currentVehicle
                                , CommandStatus.ERROR
                                , new MIBException(MIBError.Name.UNKNOWN_COMMAND));
                        break;
                }

            }
            else {
                notifyNextAction = true;
                MIBLog.logInfo(TAG, "Cannot retry command " + actionType.name() + " vehicle instance is null");
                dispatchCommandResult(currentVehicle
                        , CommandStatus.ERROR
                        , new MIBException(MIBError.Name.VEHICLE_IS_NULL));
            }
        } finally {
            // Only the error paths set notifyNextAction; after a resend, announcing the next
            // command waits for that try's own result.
            if (notifyNextAction) {
                MIBLog.logDebug(TAG, "retry: run onReadyToSendCommand");
                sendNextCommand();
            }
        }
    }


    /**
     * @param ex The error which causes this method to be called
     * @return true if the command is retried
     */
    private boolean shouldRetry(MIBException ex) {
        MIBLog.traceEnter(TAG);
        // Incremented before the limit check, so the count includes this failed try.
        tryCount++;
        int maxTries = getMaxTries();
        if (isDataRequest()) {
            maxTries = getDataRequestMaxTries();
        }
        // The limit is checked before the cause, so even retryable causes end here once it is
        // reached.
        if (tryCount >= maxTries) {
            MIBLog.logInfo(TAG, "Max tries (" + maxTries + " reached)");
            return (false);
        }

        // A null exception is never retried.
        if (ex == null) {
            return (false);
        }
        switch (ex.getName()) {
            // These causes force and request a new synchronization but are not retried here: the
            // method returns false and handleCommandFailure then handles the synchronization wait.
            case TRX_DESYNCHRONIZED:
            case NB_COMMAND_MAX_REACHED:
                // Request a new time synchronization of the vehicle
                MIBVehicle vehicle = currentVehicle;
                if (vehicle != null) {
                    MIBVehicleTimeSynchroManager vehicleTimeSynchroManager =
                            MIBVehicleTimeSynchroManager.getInstance(vehicle.getTransceiverID());
                    if (vehicleTimeSynchroManager != null) {
                        vehicleTimeSynchroManager.setForceSynchronization(true);
                        vehicleTimeSynchroManager.requestSynchronization(currentVehicle);
                    }
                }
                break;


            // These causes are final and get no retry.
            case CMD_ALREADY_PROCESSING:
            case MUST_WAIT_VEHICLE_READY:
            case KEY_IS_EXPIRED:
            case KEY_NOT_YET_AVAILABLE:
            case IGNITION_ON:
                break;

            default:
                // Logs the number of the next try; after the first failure with maxTries 4, it
                // prints "Try number: 2 / 4".
                MIBLog.logInfo(TAG, "Try number: " + (tryCount + 1) + " / " + maxTries);
                switch (actionType) {
                    case LOCK:
                    case UNLOCK:
                    {
                        // doRetry runs after vehicleReadyTimeout ms through waitForVehicleReady,
                        // and retrying stays true until then.
                        retrying = true;
                        waitForVehicleReady(false, new Runnable() {
                            @Override
                            public void run() {
                                doRetry(actionType);
                            }
                        });
                    }
                    return (true);

                    default:
                        MIBLog.logError(TAG, "unknown action: " + actionType.name());
                        return (false);
                }
        }

        return (false);

    }

    /**
     * Send the result of the last command to the application
     *
     * @param vehicle:    the targeted vehicle
     * @param status:     the result of the last command (OK, ERROR or RETRY)
     * @param ex:         the error which is sent if status == ERROR
     */
    private void dispatchCommandResult(MIBVehicle vehicle, CommandStatus status, MIBException ex) {
        MIBLog.traceEnter(TAG);
        // Results pass through here so that a data request is labelled DATA_REQUEST instead of the
        // stored action type.
        if (isDataRequest()) {
            notifyCommandProcessed(vehicle, ActionType.DATA_REQUEST, status, ex);
        }
        else {
            notifyCommandProcessed(vehicle, actionType, status, ex);
        }
    }
}
