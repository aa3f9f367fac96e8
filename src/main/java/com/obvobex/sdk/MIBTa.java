/*
 * Drives installation of the TA through the InBlue library and reports progress and outcomes to
 * the app's MIBListener. The singleton starts user initialization from installTA, and
 * forceInstallTA applies the server token from a successful response. Attempts are counted and
 * retried through RetryInitializeUser up to maxInstallRetries. onInBlueStateChanged reacts to each
 * InBlue state. It moves the progress value, restarts or stops a watchdog that re-runs
 * initialization after stateObserverDelay, and on TA_FINALIZING marks the TA installed. Failure
 * and NO_KEY_TO_PROCESS outcomes go through notifyInstallationEnded, which resets the retry
 * counters. classifyKeys separately sorts requested keys into received, planned and awaited lists.
 */
package com.obvobex.sdk;

import com.jallazo.inblue.sdk.InBlueLib;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MIBTa {
    /**
     * Created lazily by getInstance and cleared by resetInstance, so the next getInstance builds a
     * fresh object with default counters.
     */
    public static MIBTa instance;

    /**
     * Set false by notifyInstallationEnded (RETRY included) and by notifyTAReady. It is set back
     * to true only by resetInstallParams, and only when the manager reports no installed TA.
     */
    public boolean enabled;
    /**
     * Ceiling for progress reported through advanceInstallProgress, and the value sent when the
     * PIN code is blocked; 100 is sent only on a successful finalize.
     */
    public static int maxProgress = 90;
    /**
     * Both states are written only in onInBlueStateChanged, where the pair (previous, current)
     * selects the transition handling.
     */
    public State previousState;
    public State currentState;
    /**
     * With the count checked before each attempt, this allows three attempts in all before FAILED
     * is reported.
     */
    public final int maxInstallRetries = 3;
    /**
     * Incremented once per attempt scheduled in scheduleInitializeUser, including attempts started
     * by the state observer. Reset to 0 by resetInstallParams and by any non-RETRY
     * notifyInstallationEnded.
     */
    public int userInitRetryCount;
    /**
     * True from the moment an attempt is scheduled until a non-RETRY end; while true, a
     * TA_NOT_DEPLOYED state triggers another attempt.
     */
    public boolean userInitRetryPending;
    /**
     * Once set, initializeUser returns at once, even though the counter itself is reset. Only
     * clearInstallRetryFinished, called from resetInstallParams, re-opens retries.
     */
    public boolean installRetryFinished;
    /**
     * Delay before the watchdog in startStateObserver re-runs initializeUser. It uses the same
     * unit as the 2000 that scheduleInitializeUser logs as milliseconds.
     */
    public int stateObserverDelay;
    /**
     * Blocks installTA and forceInstallTA. Set on TA_FINALIZING or onTAInstalled, cleared by
     * uninstallTA.
     */
    public boolean taInstalled;
    public DelayedAction retryAction;
    /**
     * Null until the first classifyKeys call that has keys to classify; getKeysByCategory and
     * hasAwaitedKeys return null and false before that.
     */
    public Hashtable<KeyCategory, ArrayList<MIBKey>> keysByCategory;
    /**
     * Kept so that a repeated TA_INSTALLING state cancels the earlier PIN-code action before
     * scheduling a new one.
     */
    public DelayedAction pinCodeAction;
    public DelayedAction stateObserverAction;
    /**
     * Running progress value: reset to 0 and then set to 20 on INITIALIZING, and raised by 5 on
     * later states. It keeps growing past maxProgress, but notifications stop there.
     */
    public int installProgress;
    /**
     * Last non-null key list given to classifyKeys, reused when it is called again with null.
     */
    public ArrayList<MIBKey> lastRequestedKeys;
    /**
     * True while the InBlue library is in its PIN-setup phase. forceInstallTA is ignored while it
     * is set, which is why the success callback clears it first.
     */
    public boolean userInitInProgress;

    public enum KeyRetryStatus {
        TRY_TO_REQUEST_AWAITED_KEYS,
        NO_AWAITING_KEY,
        NO_KEY_RECEIVED_TIME_OUT,
        KEY_REQUEST_FAIL,
        WAIT_FOR_OTHER_KEYS,
        NO_NETWORK,
    }

    /**
     * RETRY is the only status that leaves the retry counters and the state observer running in
     * notifyInstallationEnded.
     */
    public enum InstallationStatus {
        FAILED,
        SUCCESS,
        NO_KEY_TO_PROCESS,
        RETRY
    }

    /**
     * Mirrors InBlueLib.State one-to-one through toMibState; UNKNOWN is used for any library state
     * without a mapping.
     */
    public enum State {
        INITIALIZING,
        NOT_INITIALIZED,
        PIN_CODE_NOT_SET,
        PIN_CODE_BLOCKED,
        PUK_CODE_BLOCKED,
        READY,
        TA_NOT_DEPLOYED,
        TA_READY_FOR_INSTALLATION,
        TA_INSTALLING,
        TA_FINALIZING,
        TA_PERSONALIZING,
        TA_UPDATING,
        UNKNOWN
    }

    public enum KeyCategory {
        RECEIVED,
        PLANNED,
        AWAITED
    }

    /**
     * Starts in NOT_INITIALIZED for both previous and current state, enabled, with a 30000
     * observer delay and all counters at zero.
     */
    public MIBTa() {
        this.stateObserverDelay = 30000;
        this.enabled = true;
        this.previousState = this.currentState = State.NOT_INITIALIZED;
        MIBLog.traceEnter("MIBTa");
    }

    /**
     * Watchdog: if no later state change cancels it within stateObserverDelay,
     * initializeUser(true) runs again and counts as one more attempt. Building the DelayedAction
     * is the only step taken to run it.
     */
    private void startStateObserver() {
        MIBLog.traceEnter("MIBTa");

        // Cancelling first keeps a single watchdog pending, so each new state restarts the
        // countdown instead of adding another timer.
        stopStateObserver();
        MIBLog.logDebug("MIBTa", "Launch TA state observer");
        this.stateObserverAction =
                new DelayedAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                initializeUser(true);
                            }
                        },
                        this.stateObserverDelay);
    }

    /**
     * Builds the error reported with FAILED, choosing by priority among the errors recorded since
     * startRecording. Debugger detection beats a corrupted TA, which beats a network error, which
     * beats NO_PUSH_RECEIVED when keys were never requested; TA_INIT_TIMEOUT is the fallback.
     * Example: keys never requested and a network error recorded gives INBLUE_NETWORK_CNX_ERROR.
     */
    private MIBException createInstallationException() {
        MIBLog.traceEnter("MIBTa");

        ErrorStore errorStore = ErrorStore.getInstance();
        // Recording stops before the lookups so that errors arriving from here on do not change
        // the choice; initializeUser clears the store right after.
        errorStore.stopRecording();

        ErrorRecord errorInblueCorruptedArchive =
                errorStore.getError(MIBError.Name.TA_CORRUPTED);
        ErrorRecord errorInblueNoNetworkConnection =
                errorStore.getError(MIBError.Name.INBLUE_NETWORK_CNX_ERROR);
        ErrorRecord errorInblueDebuggerDetected =
                errorStore.getError(MIBError.Name.DEBUGGER_DETECTED);
        MIBException installationException = null;

        // This is only a provisional value: any of the three recorded errors below replaces it.
        if (!MIBManager.getInstance().isKeysRequested()) {
            installationException = new MIBException(MIBError.Name.NO_PUSH_RECEIVED);
        }

        if (errorInblueDebuggerDetected != null) {
            installationException =
                    new MIBException(errorInblueDebuggerDetected.getName(), errorInblueDebuggerDetected);
        } else if (errorInblueCorruptedArchive != null) {
            installationException =
                    new MIBException(errorInblueCorruptedArchive.getName(), errorInblueCorruptedArchive);
        } else if (errorInblueNoNetworkConnection != null) {
            installationException =
                    new MIBException(
                            errorInblueNoNetworkConnection.getName(), errorInblueNoNetworkConnection);
        } else if (installationException == null) {
            installationException = new MIBException(MIBError.Name.TA_INIT_TIMEOUT);
        }

        return installationException;
    }

    private void stopRetryAction() {
        MIBLog.traceEnter("MIBTa");

        if (this.retryAction != null) {
            MIBLog.logInfo("MIBTa", "Stop retry initialized user delayed action");
            this.retryAction.cancel();
        }
    }

    private void stopStateObserver() {
        MIBLog.traceEnter("MIBTa");

        if (this.stateObserverAction != null) {
            MIBLog.logDebug("MIBTa", "Stop TA state observer");
            this.stateObserverAction.cancel();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getStateObserverDelay() {
        return this.stateObserverDelay;
    }

    /**
     * Counts AWAITED keys from the last classifyKeys; false both when nothing has been classified
     * and when the list is empty.
     */
    public boolean hasAwaitedKeys() {
        MIBLog.traceEnter("MIBTa");

        ArrayList<MIBKey> awaitedKeys = this.getKeysByCategory(KeyCategory.AWAITED);
        if (awaitedKeys == null) {
            return false;
        }
        return awaitedKeys.size() > 0;
    }

    public boolean isInstallRetryFinished() {
        return this.installRetryFinished;
    }

    public boolean isUserInitInProgress() {
        return this.userInitInProgress;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Disables the installer and tells the listener once the TA is usable. An exception thrown by
     * the listener is logged and swallowed so the SDK flow continues.
     */
    public void notifyTAReady() {
        this.setEnabled(false);
        MIBListener listener = MIBManager.getInstance().getListener();
        if (listener != null) {
            MIBListener.logOnTAReady();
            try {
                listener.onTAReady();
            } catch (Exception ex) {
                MIBLog.logError("MIBTa", "Client code exception", ex);
            }
        }
    }

    /**
     * Prepares a fresh install cycle: zeroes the attempt counter and re-opens retries so
     * initializeUser can proceed again.
     */
    public void resetInstallParams() {
        MIBLog.traceEnter("MIBTa");
        MIBLog.logDebug("MIBTa", "Reset ta installation params");
        MIBManager manager = MIBManager.getInstance();
        // The check uses the manager's view of installation, not this object's taInstalled flag.
        if (!manager.isTAInstalled()) {
            this.setEnabled(true);
        }
        this.userInitRetryCount = 0;
        this.userInitInProgress = false;
        this.clearInstallRetryFinished();
    }

    public void markInstallRetryFinished() {
        MIBLog.traceEnter("MIBTa");
        MIBLog.logDebug("MIBTa", "setIsTaInstallRetryFinished");
        this.installRetryFinished = true;
    }

    /**
     * Entry point for installation: does nothing if the TA is already installed, otherwise resets
     * the counters and runs the first attempt at once on the calling thread.
     */
    public void installTA() {
        MIBLog.traceEnter("MIBTa");
        MIBLog.logInfo("MIBTa", "Try to install TA ....");
        if (this.taInstalled) {
            MIBLog.logInfo("MIBTa", "TA already installed, nothing to do");
            return;
        }
        resetInstallParams();
        initializeUser(true);
    }

    public void clearInstallRetryFinished() {
        MIBLog.traceEnter("MIBTa");
        MIBLog.logDebug("MIBTa", "unsetIsTaInstallRetryFinished");
        this.installRetryFinished = false;
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized MIBTa getInstance() {
        if (instance == null) {
            instance = new MIBTa();
        }
        return instance;
    }

    /**
     * Returns true only when the network is up, the InBlue library is ready, and
     * refreshVirtualKeys has been requested; both other cases return false without doing anything.
     */
    public boolean updateTAIfNetworkAvailable() {
        if (MIBHelpers.isNetworkAvailable(MIBManager.getInstance().getContext())) {
            MIBLog.logInfo("MIBTa", "Network available => update TA");
            if (MIBManager.isInBlueLibReady()) {
                MIBManager.requireInBlueLib().refreshVirtualKeys();
                return true;
            } else {
                return false;
            }
        } else {
            MIBLog.logInfo("MIBTa", "Network not available => do not try to update TA");
            return false;
        }
    }

    public static void resetInstance() {
        MIBTa.instance = null;
    }

    /**
     * Rebuilds the three key lists from scratch on each call. A requested key is RECEIVED when the
     * vehicle table holds its transceiver ID and that vehicle's key hash matches. Otherwise it is
     * kept only if it has an API vehicle id, an end date not before now and ACTIVE status. Then it
     * goes to PLANNED when findByTransceiverId finds a vehicle, or to AWAITED when it does not.
     * Keys failing those checks appear in no list.
     */
    public void classifyKeys(MIBVehicleTable vehicles, ArrayList<MIBKey> requestedKeys) {
        MIBLog.traceEnter("MIBTa");

        // A null argument reuses the previous list, so callers can reclassify after the vehicle
        // table changes without passing the keys again.
        if (requestedKeys != null) {
            this.lastRequestedKeys = requestedKeys;
        }

        if (this.lastRequestedKeys == null) {
            MIBLog.logError("MIBTa", "classifyKeys -> no _lastRequestedKeys");
            return;
        }

        // Initialization of the Hashtable
        this.keysByCategory = new Hashtable<KeyCategory, ArrayList<MIBKey>>();
        this.keysByCategory.put(KeyCategory.RECEIVED, new ArrayList<MIBKey>());
        this.keysByCategory.put(KeyCategory.AWAITED, new ArrayList<MIBKey>());
        this.keysByCategory.put(KeyCategory.PLANNED, new ArrayList<MIBKey>());

        Date today = new Date();
        for (int i = 0; i < this.lastRequestedKeys.size(); i++) {
            MIBKey key = this.lastRequestedKeys.get(i);
            boolean isAlreadyReceived = false;
            String keyVin = key.getTransceiverID();
            // Example: key K with transceiver T, and the table has vehicle T whose key hashes the
            // same as K, so K is RECEIVED. If the hashes differ, K falls to the PLANNED or AWAITED
            // checks below.
            if (vehicles.containsKey(keyVin)) {
                String keyId = MIBKey.getKeyHash(key);
                MIBVehicle vehicle = vehicles.get(keyVin);
                if (vehicle != null) {
                    String vehiculeKeyId = MIBKey.getKeyHash(vehicle.getMibKey());
                    if (keyId.equals(vehiculeKeyId)) {
                        isAlreadyReceived = true;
                    }
                }
            }
            if (isAlreadyReceived) {
                this.keysByCategory.get(KeyCategory.RECEIVED).add(key);
            } else {
                // The end-date comparison includes keys ending exactly now; expired or non-ACTIVE
                // keys are dropped silently.
                if (key.getApiVehicleId() != null
                        && key.getEndDate().compareTo(today) >= 0
                        && key.getStatus() == MIBKey.Status.ACTIVE) {
                    boolean vehicleFound = false;
                    MIBVehicle vehicle = MIBVehicle.findByTransceiverId(vehicles, key.getTransceiverID());

                    if (vehicle != null) {
                        vehicleFound = true;
                    }

                    if (!vehicleFound) {
                        this.keysByCategory.get(KeyCategory.AWAITED).add(key);
                    } else {
                        this.keysByCategory.get(KeyCategory.PLANNED).add(key);
                    }
                }
            }
        }

        // Adding an unknown registered key (RECEIVED category) when activation code (received)
        // not in context
        ArrayList<MIBKey> keysNotFoundOnAPI = new ArrayList<MIBKey>();

        // Check if there is some registered key whos is not found when parsing MIBKey list on API
        // response
        int searching = 0;

        // Second pass: every vehicle whose key hash matches no RECEIVED key is collected. Those
        // keys are registered locally but were absent from the server's key list.
        for (MIBVehicle vehicle : vehicles.getValues()) {
            searching =
                    0; // not found => this vehicle VIN has not been found in the last received MIB
            // keys
            for (MIBKey registeredKey :
                    this.keysByCategory.get(KeyCategory.RECEIVED)) {
                String vehicleKeyRef = MIBKey.getKeyHash(vehicle.getMibKey());
                String registeredKeyRef = MIBKey.getKeyHash(registeredKey);
                if (vehicleKeyRef.equals(registeredKeyRef)) {
                    searching = 1; // found
                    break;
                }
            }

            if (searching == 0) {
                keysNotFoundOnAPI.add(vehicle.getMibKey());
            }
        }

        // For each registered key not found on API, add it as RECEIVED key.
        // That way, the app can be aware that this key is not valid on MIB server.
        for (MIBKey notFoundKey : keysNotFoundOnAPI) {
            // The key returned by getMibKey gets the marker id and API vehicle id before being
            // added to RECEIVED. Callers see it among received keys, but marked as unknown to the
            // server.
            notFoundKey.setId("not_found_on_mib_server");
            notFoundKey.setApiVehicleId("not_found_on_mib_server");
            this.keysByCategory.get(KeyCategory.RECEIVED).add(notFoundKey);
        }
    }

    public void onTAInstalled() {
        this.taInstalled = true;
        this.notifyTAReady();
    }

    public void setStateObserverDelay(int delay) {
        MIBLog.traceEnter("MIBTa");

        this.stateObserverDelay = delay;
    }

    /**
     * Adds the delta and notifies the listener with the new total, unless the total now exceeds
     * maxProgress. Example: at 85, +5 reports 90; a further +5 makes 95 and reports nothing.
     */
    private void advanceInstallProgress(int deltaProgress) {
        MIBLog.traceEnter("MIBTa");

        this.installProgress += deltaProgress;
        if (this.installProgress > this.maxProgress) {
            return;
        }
        this.notifyInstalling(this.installProgress);
    }

    /**
     * Deletes the InBlue files under the given path and clears taInstalled. The enabled flag and
     * the retry counters are left unchanged.
     */
    public void uninstallTA(String ABInstallPath) {
        MIBLog.traceEnter("MIBTa");
        MIBLog.logDebug("MIBTa", "uninstall Ta");

        this.clearInBlueData(ABInstallPath);

        this.taInstalled = false;
    }

    /**
     * One-to-one mapping by name; an unmapped library value is logged and returned as UNKNOWN.
     */
    public State toMibState(InBlueLib.State inBlueState) {
        MIBLog.logDebug("MIBTa", "Current inblue lib state: " + inBlueState.name());

        State mibState = State.UNKNOWN;

        switch (inBlueState) {
            case INITIALIZING:
                mibState = State.INITIALIZING;
                break;
            case NOT_INITIALIZED:
                mibState = State.NOT_INITIALIZED;
                break;
            case READY:
                mibState = State.READY;
                break;
            case PIN_CODE_NOT_SET:
                mibState = State.PIN_CODE_NOT_SET;
                break;
            case PIN_CODE_BLOCKED:
                mibState = State.PIN_CODE_BLOCKED;
                break;
            case TA_NOT_DEPLOYED:
                mibState = State.TA_NOT_DEPLOYED;
                break;
            case TA_READY_FOR_INSTALLATION:
                mibState = State.TA_READY_FOR_INSTALLATION;
                break;
            case TA_FINALIZING:
                mibState = State.TA_FINALIZING;
                break;
            case TA_PERSONALIZING:
                mibState = State.TA_PERSONALIZING;
                break;
            case TA_INSTALLING:
                mibState = State.TA_INSTALLING;
                break;
            case TA_UPDATING:
                mibState = State.TA_UPDATING;
                break;
            case PUK_CODE_BLOCKED:
                mibState = State.PUK_CODE_BLOCKED;
                break;
            default:
                MIBLog.logError("MIBTa", "unknown inblue lib state: " + inBlueState.name());
        }

        return mibState;
    }

    private void deleteFileIn(String rootFolder, String fileName) {
        MIBLog.traceEnter("MIBTa");

        MIBHelpers.deleteFile(rootFolder, fileName);
    }

    /**
     * Removes the InBlue storage database and its journal, the tee and level-3 files, and two
     * preference files. Each relative path is appended to ABInstallPath.
     */
    private void clearInBlueData(String ABInstallPath) {
        MIBLog.traceEnter("MIBTa");

        MIBLog.logDebug("MIBTa", "clear all inblue data");
        String databaseFolder = ABInstallPath;
        this.deleteFileIn(databaseFolder, "/databases/__TD_StorageDb");
        this.deleteFileIn(databaseFolder, "/databases/__TD_StorageDb-journal");
        this.deleteFileIn(databaseFolder, "/files/tee");
        this.deleteFileIn(databaseFolder, "/files/__TD_Level3");
        this.deleteFileIn(databaseFolder, "/shared_prefs/SpFile.xml");
        this.deleteFileIn(databaseFolder, "/shared_prefs/inblue_sdk_persistent_values.xml");
    }

    /**
     * Sends a progress value to the listener if one is set, logging and swallowing any exception
     * the listener throws.
     */
    private void notifyInstalling(int progress) {
        MIBLog.traceEnter("MIBTa");

        MIBManager manager = MIBManager.getInstance();
        MIBListener listener = manager.getListener();
        if (listener != null) {
            MIBListener.logOnTAInstalling(progress);
            try {
                listener.onTAInstalling(progress);
            } catch (Exception ex) {
                MIBLog.logError("MIBTa", "Client code exception", ex);
            }
        }
    }

    /**
     * Applies the token from a successful initialize response to the InBlue identification data,
     * then starts the watchdog and waits for state changes. A response without sdkData ends the
     * cycle as NO_KEY_TO_PROCESS. MIBExceptions from updateIdentificationData propagate to the
     * caller.
     */
    public void forceInstallTA(JSONObject response) throws MIBException {
        MIBLog.traceEnter("MIBTa");
        MIBLog.logInfo("MIBTa", "Force TA installation");

        // A repeat call is ignored while the TA is installed or the library is in its PIN phase.
        // The success callback clears userInitInProgress just before calling, so this check passes
        // there.
        if (this.taInstalled || this.userInitInProgress) {
            MIBLog.logInfo(
                    "MIBTa", "TA is already installed or is installing => ignore force install TA");
            return;
        }

        JSONObject identificationData = this.updateIdentificationData(response);
        if (identificationData == null) {
            // no sdkData => nothing to process
            this.notifyInstallationEnded(InstallationStatus.NO_KEY_TO_PROCESS, null);
            return;
        }

        if (MIBManager.isInBlueLibReady()) {
            com.jallazo.inblue.sdk.lib.InBlueLibClient inBlueClient = MIBManager.requireInBlueLib();
            inBlueClient.setIdentificationData(identificationData.toString());
            // The watchdog is started on the singleton. If no state change follows within
            // stateObserverDelay, another initialization attempt runs.
            getInstance().startStateObserver();
        }
    }

    /**
     * Package-level entry used by RetryInitializeUser and by state handling to request another
     * attempt through the normal retry limits.
     */
    void triggerInitializeUser(boolean isRetry) {
        this.initializeUser(isRetry);
    }

    /**
     * Returns the value just stored.
     */
    boolean setUserInitInProgress(boolean value) {
        return (this.userInitInProgress = value);
    }

    /**
     * Gatekeeper for each attempt: stops once retries are marked finished, reports FAILED when the
     * counter reaches maxInstallRetries, and otherwise schedules the next attempt. Example:
     * counter 0 runs attempt 1 and the counter becomes 1. Failures at 1 and 2 each report RETRY
     * and run attempts 2 and 3. A failure at 3 reports FAILED.
     */
    private void initializeUser(boolean immediate) {
        MIBLog.traceEnter("MIBTa");

        if (isInstallRetryFinished()) {
            MIBLog.logInfo("MIBTa", "Do not retry user initialization, max has been reached.");
            return;
        }

        int retryCount = this.userInitRetryCount;
        // The FAILED report resets the counter to 0, but the finished flag set here keeps later
        // calls out until resetInstallParams.
        if (retryCount >= this.maxInstallRetries) {
            MIBException installationException = createInstallationException();
            // The error store is cleared after the exception is built, so the next cycle starts
            // without old errors.
            ErrorStore.getInstance().clear();
            MIBLog.logInfo(
                    "MIBTa",
                    "User initialisation tries max count reached or ta corruption suspicion");
            markInstallRetryFinished();
            notifyInstallationEnded(InstallationStatus.FAILED, installationException);
            return;
        }

        // RETRY is reported only from the second attempt on, never for the first.
        if (retryCount > 0) {
            notifyInstallationEnded(InstallationStatus.RETRY, null);
        }
        // Errors recorded from here are what createInstallationException picks from if the
        // attempts run out.
        ErrorStore.getInstance().startRecording();
        scheduleInitializeUser(immediate);
    }

    /**
     * Counts and launches one attempt through RetryInitializeUser. With immediate set, it runs
     * synchronously on the calling thread. Otherwise any pending retry is cancelled and a new one
     * starts after 2000.
     */
    private void scheduleInitializeUser(boolean immediate) {
        MIBLog.traceEnter("MIBTa");

        MIBManager manager = MIBManager.getInstance();

        // In this case nothing is counted or marked pending, so the call has no effect beyond the
        // error log.
        if (MIBHelpers.isNullOrEmpty(manager.getKeyUserId()) && manager.hasFsToken()) {
            String msg =
                    "Cannot retry to initialize user, key user id not set. Check you've called initializeUser at least once before.";
            MIBLog.logError("MIBTa", msg);
            return;
        }
        RetryInitializeUser runnableInit = new RetryInitializeUser(this, manager);

        // Pending and counter are updated before the attempt runs, so a synchronous failure
        // callback already sees the new count.
        this.userInitRetryPending = true;
        this.userInitRetryCount++;

        if (immediate) {
            MIBLog.logInfo("MIBTa", "Do not wait for retrying user initialisation");
            runnableInit.run();
        } else {
            MIBLog.logInfo("MIBTa", "Wait 2000ms before retrying user initialisation");
            // Cancelling the earlier delayed retry keeps a single retry pending.
            stopRetryAction();
            this.retryAction = new DelayedAction(runnableInit, 2000);
        }
    }

    /**
     * Null before the first classification; after that, each category maps to a list that may be
     * empty.
     */
    public ArrayList<MIBKey> getKeysByCategory(KeyCategory category) {
        if (this.keysByCategory == null) {
            return null;
        }

        return this.keysByCategory.get(category);
    }

    /**
     * Returns the library's current identification data, with the sdkData token from the response
     * added. A null response returns the data unchanged. A response without sdkData returns null,
     * which callers treat as nothing to process.
     */
    private JSONObject updateIdentificationData(JSONObject response) throws MIBException {
        MIBLog.traceEnter("MIBTa");

        MIBLog.logInfo(
                "MIBTa",
                "Update the identification data"
                        + "  with response data of the last initialize call");
        // Checked first so that requireInBlueLib below is reached only when the library is ready.
        if (!MIBManager.isInBlueLibReady()) {
            throw new MIBException(MIBError.Name.MIB_SDK_NOT_INITIALIZED);
        }

        com.jallazo.inblue.sdk.lib.InBlueLibClient inBlueClient = MIBManager.requireInBlueLib();
        try {
            JSONObject identificationData =
                    new JSONObject(inBlueClient.getIdentificationData());

            if (response == null) {
                MIBLog.logDebug("MIBTa", "No app initialized performed, nothing to update");
                return identificationData;
            }

            if (!response.has("sdkData")) {
                MIBLog.logInfo("MIBTa", "No sdkData => no key to process");
                return null;
            }

            String token = response.getJSONObject("sdkData").getString("token");
            // An empty or null token fails the whole call instead of overwriting the stored token.
            if (MIBHelpers.isNullOrEmpty(token)) {
                throw new MIBException(MIBError.Name.INBLUE_SDK_TOKEN_EMPTY);
            } else {
                identificationData.put("token", token);
            }

            return identificationData;
        } catch (JSONException e) {
            throw new MIBException(MIBError.Name.JSON_PARSE_ERROR, e);
        }
    }

    public boolean isTaInstalled() {
        return this.taInstalled;
    }

    /**
     * Reports a final or intermediate installation outcome. For any status but RETRY, it stops the
     * watchdog, resets the attempt counters and in-progress flag, and settles a pending key
     * refresh. Every status, RETRY included, disables the installer and reaches the listener,
     * whose exceptions are logged and swallowed.
     */
    public void notifyInstallationEnded(InstallationStatus status, MIBException error) {
        MIBLog.traceEnter("MIBTa");

        MIBManager manager = MIBManager.getInstance();
        MIBListener listener = manager.getListener();
        if (status != InstallationStatus.RETRY) {
            this.stopStateObserver();
            this.userInitRetryPending = false;
            this.userInitRetryCount = 0;
            this.userInitInProgress = false;
            // During a key refresh, FAILED maps to KEY_REQUEST_FAIL with the error and
            // NO_KEY_TO_PROCESS maps to NO_AWAITING_KEY. SUCCESS and RETRY are not expected here
            // and are only logged.
            if (manager.isRefreshInProgress()) {
                if (status == InstallationStatus.FAILED) {
                    manager.notifyRefreshKeys(KeyRetryStatus.KEY_REQUEST_FAIL, error);
                } else if (status == InstallationStatus.NO_KEY_TO_PROCESS) {
                    manager.notifyRefreshKeys(KeyRetryStatus.NO_AWAITING_KEY, null);
                } else {
                    MIBLog.logError(
                            "MIBTa",
                            "In notifyInstallationFailed, unexpected installationStatus value: "
                                    + status);
                }
            }
            // The refresh flag is cleared on every non-RETRY end, whether or not a refresh was
            // running.
            manager.clearRefreshInProgress();
        }
        this.setEnabled(false);
        if (listener != null) {
            MIBListener.logOnTAInstallationEnded(status, error);
            try {
                listener.onTAInstallationEnded(status, error);
            } catch (Exception ex) {
                MIBLog.logError("MIBTa", "Client code exception", ex);
            }
        }
    }

    /**
     * Translates each InBlue state into installer actions, using the previous state to tell a
     * fresh start from a restart or a repeat. Most active states restart the watchdog, so it fires
     * only when the library stays in one state for stateObserverDelay. States arriving before the
     * library is ready are dropped without updating previousState or currentState.
     */
    public void onInBlueStateChanged(InBlueLib.State inBlueState) {
        MIBLog.traceEnter("MIBTa");

        final MIBManager manager = MIBManager.getInstance();
        if (!MIBManager.isInBlueLibReady()) {
            return;
        }
        final InBlueLib inBlueLib = MIBManager.requireInBlueLib();
        State newState = toMibState(inBlueState);
        // Shifting the states before the switch means every case compares against the state that
        // came just before this one.
        this.previousState = this.currentState;
        this.currentState = newState;
        MIBListener listener = manager.getListener();

        MIBLog.logInfo(
                "MIBTa",
                "Current state: "
                        + this.currentState.name()
                        + ", previous one: "
                        + this.previousState.name());

        switch (this.currentState) {
            case INITIALIZING:
                if (this.previousState == State.NOT_INITIALIZED) {
                    this.userInitInProgress = false;
                } else if (this.previousState == State.INITIALIZING) {
                    this.userInitInProgress = false;
                    return;
                } else if (this.previousState == State.TA_NOT_DEPLOYED) {
                    this.stopStateObserver();
                } else {
                    // From any other state this counts as a restart, so another attempt is
                    // scheduled after the 2000 delay, within the retry limit.
                    this.userInitInProgress = false;
                    this.triggerInitializeUser(false);
                }

                // Reports 0, then sets the base to 20 without reporting it. The next +5 step
                // reports 25, then 30, and so on up to maxProgress.
                if (listener != null) {
                    this.installProgress = 0;
                    this.advanceInstallProgress(0);
                    this.installProgress = 20;
                }
                break;
            case NOT_INITIALIZED:
                // not used
                break;
            case READY:
            case PUK_CODE_BLOCKED:
                // nothing to do
                break;
            // Marks the PIN phase, which blocks forceInstallTA, and starts error recording so a
            // later failure can report what went wrong here.
            case PIN_CODE_NOT_SET:
                this.userInitInProgress = true;
                ErrorStore.getInstance().startRecording();

                this.startStateObserver();

                if (listener != null) {
                    this.advanceInstallProgress(5);
                }
                break;
            // A blocked PIN reports maxProgress directly; the watchdog restarted here triggers the
            // next initialization attempt if nothing changes.
            case PIN_CODE_BLOCKED:
                this.startStateObserver();
                this.notifyInstalling(this.maxProgress);
                break;
            case TA_UPDATING:
                this.startStateObserver();
                if (listener != null) {
                    this.advanceInstallProgress(5);
                }
                break;
            case TA_NOT_DEPLOYED:
                this.userInitInProgress = false;
                // From TA_READY_FOR_INSTALLATION, or while an attempt is pending, the library fell
                // back to not deployed, so another delayed attempt is made. A repeat, or a start
                // from NOT_INITIALIZED, is ignored. Any other previous state ends the cycle as
                // NO_KEY_TO_PROCESS, which also clears the pending flag.
                if (this.previousState == State.TA_READY_FOR_INSTALLATION || userInitRetryPending) {
                    this.stopStateObserver();
                    this.triggerInitializeUser(false);
                } else if ((this.previousState == State.TA_NOT_DEPLOYED)
                        || (this.previousState == State.NOT_INITIALIZED)) {
                    // nothing to do
                } else {
                    this.notifyInstallationEnded(InstallationStatus.NO_KEY_TO_PROCESS, null);
                }
                break;
            case TA_PERSONALIZING:
                this.startStateObserver();
                break;
            case TA_FINALIZING:
                // READY before FINALIZING means this completion was already handled, so the whole
                // block is skipped.
                if (this.previousState == State.READY) {
                    MIBLog.logInfo("MIBTa", "TA READY state already processed => ignore");
                    break;
                }

                this.stopStateObserver();
                this.userInitInProgress = false;

                // Vehicles are reloaded before success is reported, so listeners that query
                // vehicles see the new keys.
                MIBVehicle.reloadVehicles();

                if (listener != null) {
                    // SUCCESS is reported only for a fresh install coming out of the PIN phase. It
                    // goes straight to the listener rather than through notifyInstallationEnded,
                    // after clearing errors recorded before this success.
                    if (this.previousState == State.PIN_CODE_NOT_SET) {
                        MIBListener.logOnTAInstalling(100);
                        try {
                            listener.onTAInstalling(100);
                        } catch (Exception ex) {
                            MIBLog.logError("MIBTa", "Client code exception", ex);
                        }
                        ErrorStore.getInstance()
                                .clear(); // remove other errors recorded before this success

                        MIBListener.logOnTAInstallationEnded(
                                InstallationStatus.SUCCESS, null);
                        try {
                            listener.onTAInstallationEnded(InstallationStatus.SUCCESS, null);
                        } catch (Exception ex) {
                            MIBLog.logError("MIBTa", "Client code exception", ex);
                        }
                    }
                }

                // Only the first completion marks the TA installed and sends the ready
                // notifications; later finalizes skip this.
                if (!this.taInstalled) {
                    // set the taInstalled flag to "true"
                    // send "OnTAReady" to the UI
                    this.taInstalled = true;
                    manager.notifyReadyToSendCommand(); // TA has been installed
                    this.notifyTAReady();
                }

                // add TA version in log context
                manager.addLogContext("TA_VERSION", manager.getTAVersion());

                // After 2000, a running key refresh requests keys for the current vehicle table;
                // otherwise the TA is refreshed if the network allows it.
                new DelayedAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (manager.isRefreshInProgress()) {
                                    manager.requestKeysForTable(MIBVehicle.vehicleTable);
                                } else {
                                    updateTAIfNetworkAvailable();
                                }
                            }
                        },
                        2000);
                break;
            // Restarts the watchdog and, after 3000, sets the PIN code with fixed arguments. A
            // repeated TA_INSTALLING cancels the previous PIN action so only one runs.
            case TA_INSTALLING:
                this.startStateObserver();
                final DelayedAction that = this.pinCodeAction;
                if (that != null) {
                    that.cancel();
                }

                this.pinCodeAction =
                        new DelayedAction(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        inBlueLib.setPinCode("000000", "000000");
                                    }
                                },
                                3000);
                break;
            // No action, but the value is kept as previousState, so a following TA_NOT_DEPLOYED
            // triggers another attempt.
            case TA_READY_FOR_INSTALLATION:
                break;
            default:
                MIBLog.logError("MIBTa", "Unknown MIB TA state");
                break;
        }
    }

}
