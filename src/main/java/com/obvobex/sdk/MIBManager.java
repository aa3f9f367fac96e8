/*
 * Coordinates the SDK through one lazily created manager: an init overload checks its arguments,
 * then initialize either replays the ready callbacks or wipes state and runs startInit, which sets
 * up logging, waits for a push token, creates the InBlue lib and waits for its onInitSuccess.
 * tryToSendOnInitEnded then sends onInitLibEnded, followed by onReadyToSendCommand once the TA is
 * installed. initializeUser sends an app-initialize request for a key user; refreshKeys,
 * scheduleKeyRetry and onVehicleTableUpdated report key progress through notifyRefreshKeys. Flags
 * such as initLibEndedSent, readyToSendSent and refreshInProgress keep callbacks once-only, and
 * destroyService tears the running parts down so retryInit can start over.
 */
package com.obvobex.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallazo.inblue.sdk.InBlueLib;
import com.jallazo.inblue.sdk.InBlueLibListener;
import com.jallazo.inblue.sdk.Vehicle;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is split between instance fields and static ones, and static helpers such as
 * tryToSendOnInitEnded and requireInBlueLib reach the object through getInstance, so only the
 * singleton is seen by them; an object made with new would be ignored by those paths.
 */
public class MIBManager {
    public static final String TAG = "MIBManager";
    /**
     * Created on the first getInstance call; destroyService does not clear it, so the same object,
     * with its InBlue lib and inblueInitialized flag, survives a retryInit.
     */
    private static MIBManager instance = null;
    private Context context;
    /**
     * Current key user, changed only through setCurrentKeyUserId; requestAppInitialize and
     * requestKeysForTable read it, and retryInitializeUser replays it.
     */
    private String keyUserId;

    private InBlueLib inBlueLib;
    private MIBListener listener;
    /**
     * Built by the custom initializeUser only when a customUserId is given;
     * requestAppInitializeCustom returns early while it is null, and resetStaticState clears it.
     */
    private MIBRequestAppInitializeCustom appInitRequester;

    /**
     * Parameters of the last custom initializeUser call, kept so retryInitializeUser can replay
     * them; resetStaticState leaves them untouched.
     */
    private String customUserId = null;
    private JSONObject customJson;
    private Map<String, String> customHeaders;
    /**
     * Seconds, not milliseconds: the custom initializeUser multiplies it by 1000 when building the
     * request, so the default 60 becomes 60000 ms.
     */
    private int timeoutSeconds = 60;

    /**
     * Set by startInit and cleared by destroyService and resetStaticState; requestAppInitialize,
     * requestAppInitializeCustom and retryInit refuse to run while it is false.
     */
    private boolean initialized = false;
    /**
     * Set to true only by inBlueListener.onInitSuccess, and no teardown path in this class resets
     * it, so after a retryInit initInBlue takes its reuse branch instead of creating a new InBlue
     * lib.
     */
    private boolean inblueInitialized = false;
    private boolean refreshInProgress = false;
    /**
     * Static guard that makes onInitLibEnded go out once per init; reset by startInit, retryInit
     * and resetStaticState, and set by both the error and the success path of
     * tryToSendOnInitEnded.
     */
    private static boolean initLibEndedSent;
    /**
     * Guard for onReadyToSendCommand, reset only by resetStaticState, so that callback fires once
     * per full init.
     */
    private boolean readyToSendSent;
    private boolean keysRequested;
    /**
     * Passed to InBlueLib.init; startInit turns it on when the persisted level is VERBOSE or
     * DEBUG.
     */
    private static boolean inblueLogEnabled;
    /**
     * Remembered so the retry paths in requestAppInitialize and retryInitializeUser install with
     * the same choice as the call they repeat.
     */
    private boolean forceInstallTA;

    /**
     * Counts consecutive HTTP 500 answers to the app-initialize request; besides resetStaticState,
     * only the synchronized helpers near the end of the class touch it.
     */
    private int initRetryCount = 0;

    /**
     * Level that applyLogConfiguration maps onto the InBlue lib flags; it is separate from the
     * persisted MIB_LOG_LEVEL setting and returns to VERBOSE in resetStaticState.
     */
    private static MIBLog.Level logLevel = MIBLog.Level.VERBOSE;
    /**
     * Static JSON of key/value pairs filled by addLogContext; it is never reset here, so values
     * from a previous init stay until the same key is written again.
     */
    private static JSONObject logContext;
    /**
     * Static so it survives destroyService; resetStaticState clears it, which makes getSessionId
     * create a new UUID for each full init.
     */
    private static String sessionId;
    /**
     * Both observers are cancelled by tryToSendOnInitEnded when an error is reported, so a failed
     * init stops polling.
     */
    private TimedObserver<Boolean> initObserver;
    private TimedObserver<String> pushIdObserver;
    /**
     * Push token cached from Firebase Messaging by getPushId; it is not cleared on reset, so a
     * later init in the same process finds it at once.
     */
    private String pushId;
    /**
     * Pending 30 s wait armed by scheduleKeyRetry; onVehicleTableUpdated restarts it and
     * cancelKeyRetry cancels it.
     */
    private DelayedAction retryTimer;
    private Date initDate;
    /**
     * Token given to an FS-mode init; its presence is what hasFsToken reports and what selects the
     * FS branches in the key refresh methods.
     */
    private String fsToken;
    /**
     * Static user token set through setMibFsUserToken and separate from fsToken; when non-empty,
     * refreshKeys skips the key-availability check entirely.
     */
    private static String fsUserToken;
    /**
     * Only read and written through Configuration in this class, and resetStaticState does not
     * touch it, so a value set once holds across inits.
     */
    private static boolean runCommandAfterSync = true;

    /**
     * Synchronized so two threads calling it at first use cannot create two instances.
     */
    public static synchronized MIBManager getInstance() {
        if (instance == null) {
            instance = new MIBManager();
        }
        return instance;
    }

    /**
     * Enables the inblue log and sets the log level used to configure the inblue lib.
     *
     * @param level : Log Level
     */
    public static void enableLogging(MIBLog.Level level) {
        MIBLog.traceEnter(TAG);
        // A full init runs resetStaticState first, which puts both values back to false and
        // VERBOSE, so values set here before init are replaced; startInit calls this again only
        // for a VERBOSE or DEBUG persisted level. The InBlue lib reads the level only in
        // applyLogConfiguration when initInBlue creates it.
        inblueLogEnabled = true;
        logLevel = level;
    }

    /**
     * Static so it works with or without an instance; the runnable runs synchronously after all
     * teardown, which retryInit relies on to start a fresh init.
     */
    public static void destroyService(Runnable runnable) {
        MIBLog.traceEnter(TAG);
        MIBLog.logDebug(TAG, "Call method destroyService");
        if (instance != null) {
            instance.initialized = false;
            // Clearing the listener makes tryToSendOnInitEnded, notifyUserInitEnded and
            // notifyRefreshKeys drop results from work still in flight.
            instance.listener = null;
            // inBlueLib and inblueInitialized are kept and only scanning stops, so initInBlue can
            // reuse the lib on the next init.
            if (instance.inBlueLib != null) {
                instance.inBlueLib.stopScan();
            }
        }
        // Cancels pending observers and delayed actions, including the push-id and InBlue init
        // observers and any key retry timer.
        TimedObserver.cancelAll();
        MIBVehicle.stopObservers();
        MIBVehicle.clearVehicles();
        MIBBleManager.getInstance().stopBleObserver();
        DelayedAction.cancelAll();

        MIBTa.resetInstance();
        MIBVehicleTimeSynchroManager.reset();
        MIBVehicleTimeSynchroInblueMock.reset();
        ErrorStore.getInstance().clear();
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Reads Android's ANDROID_ID through the content resolver; initLogContext stores it as
     * MIB_APP_ON_DEVICE_ID.
     */
    public String getUniqueAppOnDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getIbAppInstallationId() {
        try {
            // Serves the id from secure settings when already cached; otherwise it needs the
            // InBlue lib initialized, parses its identification data as JSON and caches
            // appInstallationId for later calls.
            String ibAppInstallationId = MIBSharedSecureSettings.getString("IB_APP_INSTALLATION_ID");
            if (ibAppInstallationId != null) {
                return ibAppInstallationId;
            }
            // Before onInitSuccess this returns null without caching, so initLogContext gets null
            // on a first launch and onInitSuccess adds the id later.
            if (!inblueInitialized) {
                MIBLog.logWarn(TAG, "App installation id not yet available. Must wait the full sdk initialization to get it");
                return null;
            }
            JSONObject json = new JSONObject(inBlueLib.getIdentificationData());
            String appInstallationId = json.getString("appInstallationId");
            MIBSharedSecureSettings.putString("IB_APP_INSTALLATION_ID", appInstallationId);
            return appInstallationId;
        } catch (Exception e) {
            MIBLog.logError(TAG, "App installation id not yet available. Must wait the full initialization to get it", e);
            return null;
        }
    }

    public String getEnvUrl() {
        return MIBEnv.getInstance().getEnvUrl();
    }

    public String getTAVersion() {
        // Null while no InBlue lib exists; isInBlueLibReady also logs a warning in that case.
        if (!isInBlueLibReady()) {
            return null;
        }
        return requireInBlueLib().getTaVersion();
    }


    /**
     * Static tuning entry points that mostly forward to the class owning each value; units differ,
     * with the time synchronization network timeout and TA installation timeout in seconds and the
     * delays in milliseconds, while the two remote-log delays are persisted in secure settings
     * instead.
     */
    public static class Configuration {

        public static void setVehicleTimeSynchronizationNetworkTimeOut(int seconds) {
            MIBLog.logInfo(TAG, "setVehicleTimeSynchronizationNetworkTimeOut: " + seconds + "s");
            // Seconds; onInitSuccess hands the current value to the InBlue lib when it
            // initializes.
            MIBVehicleTimeSynchroManager.setNetworkTimeout(seconds);
        }

        public static int getVehicleTimeSynchronizationNetworkTimeOut() {
            return MIBVehicleTimeSynchroManager.getNetworkTimeout();
        }

        public static void setVehicleOutOfRangeDelay(int milliseconds) {
            MIBLog.traceEnter(TAG);
            MIBLog.logInfo(TAG, "setVehicleOutOfRangeDelay: " + milliseconds + "ms");
            MIBVehicle.outOfRangeDelay = milliseconds;
        }

        public static int getVehicleOutOfRangeDelay() {
            return MIBVehicle.outOfRangeDelay;
        }

        public static void setCommandVehicleTimeOut(int milliseconds) {
            MIBLog.traceEnter(TAG);
            MIBLog.logInfo(TAG, "setCommandVehicleTimeOut: " + milliseconds);
            MIBCommand.setCommandTimeout(milliseconds);
        }

        public static int getCommandVehicleTimeOut() {
            return MIBCommand.getCommandTimeout();
        }

        public static void setCommandVehicleMaxRetry(int retryMax) {
            MIBLog.traceEnter(TAG);
            MIBLog.logInfo(TAG, "SetCommandVehicleMaxRetry: " + retryMax);
            MIBCommand.setMaxTries(retryMax);
        }

        public static int getCommandVehicleMaxRetry() {
            return MIBCommand.getMaxTries();
        }

        public static boolean getRunCommandAfterMandatorySynchronization() {
            // Kept only in a static field of this class; it is not persisted.
            return runCommandAfterSync;
        }

        public static void setRunCommandAfterMandatorySynchronization(boolean isRun) {
            MIBLog.logInfo(TAG, "set runCommandAfterMandatorySynchronization: " + isRun);
            runCommandAfterSync = isRun;
        }

        public static void setMaxDelayToRefreshSyncDataCache(int delayInMilliseconds) {
            MIBLog.logInfo(TAG, "setMaxDelayToRefreshSyncDataCache: " + delayInMilliseconds + "ms");
            MIBSyncData.setMaxAge(delayInMilliseconds);
        }

        public static int getMaxDelayToRefreshSyncDataCache() {
            return MIBSyncData.getMaxAge();
        }

        public static void setRequestDataVehicleMaxRetry(int count) {
            MIBLog.traceEnter(TAG);
            MIBLog.logInfo(TAG, "setRequestDataVehicleMaxRetry: " + count);
            MIBCommand.setDataRequestMaxTries(count);
        }

        public static int getRequestDataVehicleMaxRetry() {
            return MIBCommand.getDataRequestMaxTries();
        }

        public static int getVehicleTimeSynchronizationRetryDelay() {
            // Fixed at 360000 ms, with no setter.
            return 360000;
        }

        public static int getTaInstallationTimeOut() {
            MIBLog.traceEnter(TAG);
            // The TA installation timeout is the state-observer delay of the MIBTa instance.
            return MIBTa.getInstance().getStateObserverDelay();
        }

        public static void setTaInstallationTimeOut(int seconds) {
            MIBLog.traceEnter(TAG);
            MIBLog.logInfo(TAG, "setTaInstallationTimeOut: " + seconds);
            MIBTa.getInstance().setStateObserverDelay(seconds);
        }

        public static long getDelayRemoteLogBackground() {
            Long delay = null;
            try {
                // Stored with putInt by the setter below and read back with getLong under the same
                // key.
                delay = MIBSharedSecureSettings.getLong("DELAY_FOR_SENDING_REMOTE_LOG_LONG_WAIT");
            } catch (MIBException e) {
                MIBLog.logError(TAG, "Cannot get DELAY_FOR_SENDING_REMOTE_LOG_LONG_WAIT_KEY settings", e);
            }

            // Falls back to 300000 ms when nothing is stored or the read fails; the foreground
            // getter does the same with 30000 ms.
            return delay == null ? 300000L : delay;
        }

        public static void setDelayRemoteLogBackground(int milliseconds) throws MIBException {
            MIBLog.logInfo(TAG, "setDelayRemoteLogWhenAppNotRunning: " + milliseconds + "ms");
            // Persisted, so it outlives the process; a storage failure is thrown to the caller as
            // MIBException.
            MIBSharedSecureSettings.putInt("DELAY_FOR_SENDING_REMOTE_LOG_LONG_WAIT", milliseconds);
        }

        public static long getDelayRemoteLogForeground() {
            Long delay = null;
            try {
                delay = MIBSharedSecureSettings.getLong("DELAY_FOR_SENDING_REMOTE_LOG_SHORT_WAIT");
            } catch (MIBException e) {
                MIBLog.logDebug(TAG, "Cannot get DELAY_FOR_SENDING_REMOTE_LOG_SHORT_WAIT_KEY settings, use default value 30000ms");

            }

            return delay == null ? 30000L : delay;
        }

        public static void setDelayRemoteLogForeground(int milliseconds) throws MIBException {
            MIBLog.logInfo(TAG, "setDelayRemoteLogWhenAppRunning: " + milliseconds + "ms");
            MIBSharedSecureSettings.putInt("DELAY_FOR_SENDING_REMOTE_LOG_SHORT_WAIT", milliseconds);
        }

        public static int getDelayWaitForVehicleReady() {
            return MIBCommand.getVehicleReadyTimeout();
        }

        public static void setDelayWaitForVehicleReady(int milliseconds) {
            MIBLog.traceEnter(TAG);
            MIBLog.logInfo(TAG, "setDelayWaitForVehicleReady: " + milliseconds);
            MIBCommand.setVehicleReadyTimeout(milliseconds);
        }

    }

    /**
     * Method used to initialize the MIB sdk in FS mode.
     * Method to be call before any other mib method.
     * (use MIBListener.onInitLibEnded to know when you can send commands).
     *
     * @param listener         : MIBListener to receive callbacks
     * @param activity         : Activity or base context
     * @param fsToken          : token provided on FS mode
     * @param mibEnvironment   : environment
     * @param level            : MIBLog level for debug
     * @param isLogFileEnabled : is log file enabled
     * @throws MIBException: throws exception if the token is null or equals to "".
     */
    @Deprecated
    public void init(MIBListener listener, Context activity, String fsToken, MIBEnv.MIBEnvironment mibEnvironment,
                     MIBLog.Level level, boolean isLogFileEnabled) throws MIBException {
        if (MIBHelpers.isNullOrEmpty(fsToken)) {
            throw new MIBException(MIBError.Name.TOKEN_EMPTY);
        }

        // Delegates to the twelve-argument FS overload, which checks the token again, with remote
        // logging and background mode off and no notification texts; the null icon name becomes -1
        // there, so initialize uses the app icon.
        init(listener, activity, fsToken, mibEnvironment, level, isLogFileEnabled, false, false, null, null, null, null);
    }

    /**
     * Method used to initialize the MIB sdk in FS mode.
     * Method to be call before any other mib method.
     * (use MIBListener.onInitLibEnded to know when you can send commands).
     *
     * @param listener           : MIBListener to receive callbacks
     * @param activity           : Activity or base context
     * @param fsToken            : token provided on FS mode
     * @param mibEnvironment     : environment
     * @param level              : MIBLog level for debug
     * @param isLogFileEnabled   : is log file enabled
     * @param isRemoteLogEnabled : is the remote log service enabled
     * @throws MIBException: throws exception if the token is null or equals to "".
     */
    @Deprecated
    public void init(MIBListener listener, Context activity, String fsToken, MIBEnv.MIBEnvironment mibEnvironment,
                     MIBLog.Level level, boolean isLogFileEnabled, boolean isRemoteLogEnabled) throws MIBException {
        if (MIBHelpers.isNullOrEmpty(fsToken)) {
            throw new MIBException(MIBError.Name.TOKEN_EMPTY);
        }

        // Same as above but keeps the caller's remote-log choice; background mode stays off.
        init(listener, activity, fsToken, mibEnvironment, level, isLogFileEnabled, isRemoteLogEnabled, false, null, null, null, null);
    }

    /**
     * Method used to initialize the MIB sdk in SP mode.
     * Method to be call before any other mib method.
     * (use MIBListener.onInitLibEnded to know when you can send commands).
     *
     * @param listener           : MIBListener to receive callbacks
     * @param activity           : Activity or base context
     * @param spCode             : Service Provider code
     * @param appPushName        : App Push Name
     * @param mibEnvironment     : environment
     * @param level              : MIBLog level for debug
     * @param isLogFileEnabled   : is log file enabled
     * @param isRemoteLogEnabled : is the remote log service enabled
     * @throws MIBException: throws exception if one of the parameters is null or equals to "".
     */
    public void init(MIBListener listener, Context activity, String spCode, String appPushName, MIBEnv.MIBEnvironment mibEnvironment,
                     MIBLog.Level level, boolean isLogFileEnabled, boolean isRemoteLogEnabled) throws MIBException {
        // Both values are required in SP mode; spCode is checked first, so when both are empty the
        // error is SPCODE_EMPTY.
        if (MIBHelpers.isNullOrEmpty(spCode)) {
            throw new MIBException(MIBError.Name.SPCODE_EMPTY);
        }
        if (MIBHelpers.isNullOrEmpty(appPushName)) {
            throw new MIBException(MIBError.Name.APP_PUSH_NAME_EMPTY);
        }

        // A null fsToken selects the SP branch in startInit, and -1 for the icon tells initialize
        // to use the app icon.
        initialize(listener, activity, null, spCode, appPushName, mibEnvironment, level, isLogFileEnabled,
            isRemoteLogEnabled, false, -1, null, null, null);
    }

    /**
     * Method used to initialize the MIB sdk in FS mode.
     * Method to be call before any other mib method.
     * (use MIBListener.onInitLibEnded to know when you can send commands).
     *
     * @param listener                     : MIBListener to receive callbacks
     * @param activity                     : Activity or base context
     * @param fsToken                      : token provided on FS mode
     * @param mibEnvironment               : environment
     * @param level                        : MIBLog level for debug
     * @param isLogFileEnabled             : is log file enabled
     * @param isRemoteLogEnabled           : is the remote log service enabled
     * @param isRemoteLogBackgroundEnabled : is the remote log background mode enabled
     * @param serviceForegroundIcon        : drawable name of the remote logging service notification icon, if null or empty the app icon is used
     * @param serviceChannelTitle          : title of the notification channel
     * @param serviceNotificationTitle     : title of the notification
     * @param serviceNotificationText      : text of the notification
     *
     * @throws MIBException: throws exception if the token is null or equals to "".
     */
    @Deprecated
    public void init(MIBListener listener, Context activity, String fsToken, MIBEnv.MIBEnvironment mibEnvironment,
                     MIBLog.Level level, boolean isLogFileEnabled, boolean isRemoteLogEnabled, boolean isRemoteLogBackgroundEnabled,
                     String serviceForegroundIcon, String serviceChannelTitle, String serviceNotificationTitle, String serviceNotificationText) throws MIBException {
        if (MIBHelpers.isNullOrEmpty(fsToken)) {
            throw new MIBException(MIBError.Name.TOKEN_EMPTY);
        }

        // An icon name is resolved to a drawable id here; a null or empty name becomes -1, which
        // initialize replaces with the app icon.
        initialize(listener, activity, fsToken, null, null, mibEnvironment, level, isLogFileEnabled,
            isRemoteLogEnabled, isRemoteLogBackgroundEnabled,
            !MIBHelpers.isNullOrEmpty(serviceForegroundIcon) ? MIBHelpers.getDrawableResourceId(activity, serviceForegroundIcon) : -1,
            serviceChannelTitle, serviceNotificationTitle, serviceNotificationText);
    }

    /**
     * Method used to initialize the MIB sdk in SP mode.
     * Method to be call before any other mib method.
     * (use MIBListener.onInitLibEnded to know when you can send commands).
     *
     * @param listener                     : MIBListener to receive callbacks
     * @param activity                     : Activity or base context
     * @param spCode                       : Service Provider code
     * @param appPushName                  : App Push Name
     * @param mibEnvironment               : environment
     * @param level                        : MIBLog level for debug
     * @param isLogFileEnabled             : is log file enabled
     * @param isRemoteLogEnabled           : is the remote log service enabled
     * @param isRemoteLogBackgroundEnabled : is the remote log background mode enabled
     * @param serviceForegroundIcon        : drawable name of the remote logging service notification icon, if null or empty the app icon is used
     * @param serviceChannelTitle          : title of the notification channel
     * @param serviceNotificationTitle     : title of the notification
     * @param serviceNotificationText      : text of the notification
     *
     * @throws MIBException: throws exception if one of the parameters is null or equals to "".
     */
    public void init(MIBListener listener, Context activity, String spCode, String appPushName, MIBEnv.MIBEnvironment mibEnvironment,
                     MIBLog.Level level, boolean isLogFileEnabled, boolean isRemoteLogEnabled, boolean isRemoteLogBackgroundEnabled,
                     String serviceForegroundIcon, String serviceChannelTitle, String serviceNotificationTitle, String serviceNotificationText) throws MIBException {
        if (MIBHelpers.isNullOrEmpty(spCode)) {
            throw new MIBException(MIBError.Name.SPCODE_EMPTY);
        }
        if (MIBHelpers.isNullOrEmpty(appPushName)) {
            throw new MIBException(MIBError.Name.APP_PUSH_NAME_EMPTY);
        }

        initialize(listener, activity, null, spCode, appPushName, mibEnvironment, level, isLogFileEnabled,
            isRemoteLogEnabled, isRemoteLogBackgroundEnabled,
            !MIBHelpers.isNullOrEmpty(serviceForegroundIcon) ? MIBHelpers.getDrawableResourceId(activity, serviceForegroundIcon) : -1,
            serviceChannelTitle, serviceNotificationTitle, serviceNotificationText);
    }

    /**
     * Shared body of every init overload; it either runs a light restart or a full one that ends
     * in startInit.
     */
    private void initialize(MIBListener listener, Context activity, String fsToken, String spCode, String appPushName,
                            MIBEnv.MIBEnvironment mibEnvironment, MIBLog.Level level, boolean isLogFileEnabled,
                            boolean isRemoteLogEnabled, boolean isRemoteLogBackgroundEnabled, int serviceForegroundIcon, String serviceChannelTitle,
                            String serviceNotificationTitle, String serviceNotificationText) throws MIBException {
        // Light path, taken only when a previous init completed and the TA is installed:
        // onInitLibEnded and onReadyToSendCommand go straight to the given listener, bypassing the
        // once-only flags, and the method returns without storing that listener, so later
        // callbacks keep going to the one saved by the full init.
        if (isInitialized() && isTAInstalled()) {
            MIBLog.logInfo(TAG, "The sdk is already initialized, perform a light initialization.");
            MIBVehicle.reset();
            // With a null listener only the vehicle reset happens; no TA notification or vehicle
            // refresh follows.
            if (listener != null) {
                try {
                    listener.onInitLibEnded(null);
                } catch (Exception e) {
                    MIBLog.logError(TAG, "Client code exception", e);
                }
                MIBListener.logOnInitLibEnded(null);

                MIBTa ta = MIBTa.getInstance();
                ta.notifyTAReady();

                // Vehicles are rebuilt from the InBlue lib's current list right after
                // MIBVehicle.reset.
                MIBVehicle.updateFromVehicleViews(inBlueLib.getVehicleViewList());
                ta.updateTAIfNetworkAvailable();

                try {
                    listener.onReadyToSendCommand();
                } catch (Exception e) {
                    MIBLog.logError(TAG, "Client code exception", e);
                }
                MIBListener.logOnReadyToSendCommand();
            }
            return;
        }

        // Full path: the manager and the command, vehicle and BLE singletons are reset before
        // anything is read. resetStaticState also nulls sessionId, so the getSessionId call below
        // creates a new UUID that replaces SESSION_ID in the static log context.
        resetStaticState();
        MIBCommand.reset();
        MIBVehicle.reset();
        MIBBleManager.resetInstance();

        // A null mibEnvironment throws NullPointerException here, before storage is set up.
        addLogContext("MIB_ENV", mibEnvironment.name());
        addLogContext("SESSION_ID", getSessionId());
        // Set Secure storage
        MIBSharedSecureSettings.init(activity);
        // initialize the remote log service
        if (serviceForegroundIcon == -1) {
            MIBLog.logDebug(TAG, "Use app icon as notification icon");
            serviceForegroundIcon = MIBHelpers.getAppIconResourceId(activity);
        }

        MIBLog.logInfo(TAG, "Call method init:  token=" + fsToken + ", mibEnvironment="
                + mibEnvironment + ", MIBLog.Level=" + level
                + ", isMIBLogFileEnabled=" + isLogFileEnabled + ", isRemoteLogEnabled=" + isRemoteLogBackgroundEnabled);
        // These three writes go to secure settings, which is why MIBSharedSecureSettings.init must
        // run first; initLogContext then reads the level and the file flag back from storage.
        setLogVerbosity(level);
        setLogFileEnabled(isLogFileEnabled);
        setRemoteLogEnabled(isRemoteLogEnabled);
        if (!isRemoteLogEnabled) {
            MIBLog.logInfo(TAG, "The remote log service is disabled");
        }

        // Background mode needs remote logging on; with only the background flag set it is logged
        // as disabled and no service setup happens.
        if (isRemoteLogEnabled && isRemoteLogBackgroundEnabled) {
            MIBRemoteLogService.enableBackgroundMode(activity, serviceForegroundIcon, serviceChannelTitle,
                serviceNotificationTitle, serviceNotificationText);
        } else if (isRemoteLogBackgroundEnabled) {
            MIBLog.logInfo(TAG, "The remote log background mode is disabled.");
        }

        startInit(listener, activity, fsToken, spCode, appPushName, mibEnvironment);
    }

    /**
     * Method to reinit the app and SDK.
     *
     * @throws MIBException: throws exception is method is called before init.
     */
    public void retryInit() throws MIBException {
        MIBLog.logInfo(TAG, "Call method retryInit");
        final MIBEnv mibEnv = MIBEnv.getInstance();

        // Throws unless an init has reached startInit and no teardown has run since.
        if (!initialized) {
            throw new MIBException(MIBError.Name.CALL_INIT_MIB_BEFORE,
                    "retryInit cannot be call if init wasn't called before.");
        }

        // destroyService clears the listener, keep it for the new init
        final MIBListener currentListener = listener;
        // destroyService runs this runnable synchronously at its end, so the new initialize starts
        // only after observers, timers and singletons are torn down.
        destroyService(new Runnable() {
            @Override
            public void run() {
                initialized = false;
                initLibEndedSent = false;
                try {
                    // Arguments are evaluated before initialize calls resetStaticState, so the
                    // stored context and fsToken still reach startInit even though the fields are
                    // nulled; notification settings come back from MIBRemoteLogService's static
                    // fields, not from the original call.
                    initialize(currentListener, context, fsToken, mibEnv.getSpCode(), mibEnv.getAppPushName(), mibEnv.getEnvironment(),
                        getLogVerbosity(), isLogFileEnabled(), isRemoteLogEnabled(), MIBRemoteLogService.backgroundEnabled, MIBRemoteLogService.iconId,
                        MIBRemoteLogService.channelTitle, MIBRemoteLogService.notificationTitle, MIBRemoteLogService.notificationMessage);
                } catch (MIBException e) {
                    // Reaches the client only if startInit already stored the listener; a failure
                    // earlier in initialize finds a null listener and is only logged at debug
                    // level.
                    sendInitEnded(e);
                }
            }
        });
    }

    private void startInit(MIBListener listener, Context context, String fsToken, String spCode, String appPushName, MIBEnv.MIBEnvironment mibEnvironment) throws MIBException {
        // Runs before the argument checks so the log context is in place even for the errors
        // thrown below; its setup happens once per manager.
        initLogContext(context);

        MIBLog.traceEnter(TAG);
        if (listener == null) {
            throw new MIBException(MIBError.Name.OBVOBEX_LISTENER_NULL);
        }
        if (context == null) {
            throw new MIBException(MIBError.Name.BASE_CONTEXT_NULL);
        }

        // Called before the initialized flag is set, so if it throws the manager stays
        // uninitialized and a new init can be tried.
        SecurityHelper.checkDeviceSecure(context);
        initLibEndedSent = false;
        if (initialized) {
            MIBLog.logInfo(TAG, "Init call already performed, do nothing. Use retry init, if you want to force the reinitialization.");
            return;
        }
        initialized = true;

        this.fsToken = fsToken;
        MIBRemoteLogService.scheduleRestart(context);

        // Must run before storeSdkVersion: it compares against the version stored by the previous
        // run, which the next line overwrites with the current one.
        clearTaIfSdkChanged(context);
        MIBHelpers.storeSdkVersion();
        resetInitRetryCount();

        // Read back from storage, so this is the level initialize has just written.
        MIBLog.Level logLevel = getLogVerbosity();
        if (logLevel == MIBLog.Level.VERBOSE || logLevel == MIBLog.Level.DEBUG) {
            inblueLogEnabled = true;
            enableLogging(logLevel);
        }
        this.listener = listener;
        this.context = context;
        initDate = new Date();
        MIBHelpers.logDeviceInfo(this.context);
        MIBUncaughtExceptionHandler.install(this.context);

        MIBLog.logInfo(TAG, "Inblue log enabled: " + inblueLogEnabled);

        final MIBEnv env = MIBEnv.getInstance();

        MIBVehicle.restoreVehicles();
        // FS mode waits for MIBEnv.initialize before polling for the push id, and its failure ends
        // init with that error; SP mode only stores credentials and starts polling at once.
        if (!MIBHelpers.isNullOrEmpty(fsToken)) {
            env.initialize(this.context, fsToken, mibEnvironment, new MIBAction() {
                @Override
                public void execute() throws MIBException {
                    observeForPushIdIsSet();
                }
            }, new MIBCallback<MIBException>() {
                @Override
                public void onResult(MIBException error) {
                    sendInitEnded(error);
                }
            });
        } else {
            env.setCredentials(spCode, appPushName, mibEnvironment);
            observeForPushIdIsSet();
        }
    }

    private void initInBlue() {
        // Reuse branch: the manager outlived a teardown with its InBlue lib already initialized,
        // so no new lib is created; the TA is told it is ready and onInitLibEnded is attempted
        // directly, which succeeds only if MIBEnv is initialized.
        if (inblueInitialized) {
            MIBLog.logDebug(TAG, "The inblue sdk is already initialized. It means it's not the case where the app is relaunched but the case where the activity initializing the MIB sdk is restarted. => do not initialize inblue lib.");
            MIBTa.getInstance().notifyTAReady();
            tryToSendOnInitEnded(null);
            MIBVehicle.updateFromVehicleViews(inBlueLib.getVehicleViewList());
            MIBTa.getInstance().updateTAIfNetworkAvailable();
        } else {
            inblueInitialized = false;
            // The lib is assigned before applyLogConfiguration and the init call, since both reach
            // it through isInBlueLibReady and requireInBlueLib.
            inBlueLib = new InBlueLib(inBlueListener);

            applyLogConfiguration();

            MIBEnv env = MIBEnv.getInstance();
            MIBLog.logInfo(TAG, "Initialize InBlueLib");
            // The timeout observer starts before InBlueLib.init so it also covers an onInitSuccess
            // that never arrives.
            observeForInblueInit();
            if (isInBlueLibReady()) {
                requireInBlueLib().init(context, env.getSpCode(), env.getInBlueEnvironment(), inblueLogEnabled);
            }
        }
    }

    private void logPushIdReceived() {
        // Step between the push-id wait and the InBlue start; every path that obtains a push id
        // comes through here.
        MIBLog.logInfo(TAG, "Push id received: " + getPushId());
        initInBlue();
    }

    public void markKeysRequested() {
        keysRequested = true;
    }

    @Deprecated
    public void initializeUser(String keyUserId) {
        MIBLog.traceEnter(TAG);
        MIBLog.logInfo(TAG, "Call method initializeUser: keyUserId=" + keyUserId);
        initializeUser(keyUserId, false);
    }

    public void setLogVerbosity(MIBLog.Level level) {
        // Persists the level name so it survives restarts; a null level throws
        // NullPointerException, because only MIBException is caught.
        try {
            MIBSharedSecureSettings.putString("MIB_LOG_LEVEL", level.name());
        } catch (MIBException e) {
            MIBLog.logError(TAG, "Cannot set MIBLogLevel value in shared settings", e, false);
        }
    }

    public MIBLog.Level getLogVerbosity() {
        try {
            // Defaults to DEBUG when nothing is stored or storage fails; levelFromName maps a
            // stored name back to its level.
            String levelName = MIBSharedSecureSettings.getString("MIB_LOG_LEVEL");
            return levelName == null ? MIBLog.Level.DEBUG : MIBLog.levelFromName(levelName);
        } catch (MIBException e) {
            MIBLog.logError(TAG, "Cannot get MIBLogLevel value in shared settings", e, false);
            return MIBLog.Level.DEBUG;
        }
    }

    public MIBVehicleTable getAllVehicles() {
        return MIBVehicle.vehicleTable.copy();
    }

    public String getSessionId() {
        // Lazily creates a random UUID that stays the same until resetStaticState clears it at the
        // next full init.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public static synchronized boolean isInBlueLibReady() {
        // Reads the singleton without creating it, unlike requireInBlueLib; each negative answer
        // logs a warning, so guard calls made before init leave a warning every time.
        MIBManager manager = instance;
        boolean isReady = manager != null && manager.inBlueLib != null;
        if (!isReady) {
            MIBLog.logWarn(TAG, "InBlue lib instance is null");
        }
        return isReady;
    }

    public static synchronized InBlueLib requireInBlueLib() {
        // Goes through getInstance, so it creates the singleton if needed, then throws an
        // unchecked RuntimeException rather than returning null.
        InBlueLib inBlueLibLocalRef = MIBManager.getInstance().inBlueLib;
        if (inBlueLibLocalRef == null) {
            throw new RuntimeException("Keyless SDK not initialized, wait for onInitLibEnded before processing any action");
        }
        return inBlueLibLocalRef;
    }

    private void applyLogConfiguration() {
        MIBLog.traceEnter(TAG);
        if (!isInBlueLibReady()) {
            return;
        }

        InBlueLib inBlueLibLocalRef = requireInBlueLib();
        // Uses the static logLevel set by enableLogging, not the persisted verbosity. Each step
        // down clears more of the five flags: VERBOSE sets all five, DEBUG all but the last, INFO
        // clears the third and fifth, WARN keeps only the first two, and ERROR and NONE keep only
        // the first.
        switch (logLevel) {
            case VERBOSE:
                inBlueLibLocalRef.setLogConfiguration(true, true, true, true, true);
                break;
            case DEBUG:
                inBlueLibLocalRef.setLogConfiguration(true, true, true, true, false);
                break;
            case INFO:
                inBlueLibLocalRef.setLogConfiguration(true, true, false, true, false);
                break;
            case WARN:
                inBlueLibLocalRef.setLogConfiguration(true, true, false, false, false);
                break;
            case ERROR:
            case NONE:
                inBlueLibLocalRef.setLogConfiguration(true, false, false, false, false);
                break;
            default:
                MIBLog.logError(TAG, "unknown level: " + logLevel);
                break;
        }
    }

    private void observeForPushIdIsSet() {
        MIBLog.traceEnter(TAG);
        MIBLog.logDebug(TAG, "Launch observeForPushIdIsSet");
        // Fast path when the token is already cached, for example from an earlier init in the same
        // process; no observer is created then.
        if (getPushId() != null) {
            logPushIdReceived();
            return;
        }

        // The observer polls getPushId, which starts a token request on each call while the cache
        // is empty; the first value seen moves init on to the InBlue step.
        pushIdObserver = new TimedObserver<String>(5 * 1000, 500) { //5 seconds to get the push token
            @Override
            protected String fetchValue() {
                MIBLog.logDebug(TAG, "Read push Id value: " + getPushId());
                return getPushId();
            }

            @Override
            void onValueChanged(String pushId) {
                logPushIdReceived();
            }

            @Override
            void onExpired() {
                // On expiry the cache is checked once more, so a token that arrived after the last
                // poll still continues init instead of failing with PUSH_ID_TIMEOUT.
                if (getPushId() == null) {
                    sendInitEnded(new MIBException(MIBError.Name.PUSH_ID_TIMEOUT));
                } else {
                    MIBLog.logInfo(TAG, "Get push id stored in cache");
                    logPushIdReceived();
                }
            }
        };
        pushIdObserver.start();
    }

    private void observeForInblueInit() {
        MIBLog.logDebug(TAG, "Launch observeForInblueOnInitSuccess");
        // Built like the push-id observer but with 30 * 1000 instead of 5 * 1000, giving the
        // InBlue lib a longer wait; it polls inblueInitialized, which onInitSuccess sets.
        initObserver = new TimedObserver<Boolean>(30 * 1000, 500) {
            @Override
            protected Boolean fetchValue() {
                return inblueInitialized;
            }

            @Override
            void onValueChanged(final Boolean initSuccess) {
                // onInitSuccess also calls sendInitEnded, so this is a second attempt;
                // initLibEndedSent makes whichever comes later do nothing.
                sendInitEnded(null);
            }

            @Override
            void onExpired() {
                // On timeout the error store is reloaded to find errors recorded by the InBlue
                // listener, and the more specific cause wins: a detected debugger first, then a
                // wrong app signature, and INBLUE_INIT_TIMEOUT only when neither was recorded.
                ErrorStore store = ErrorStore.getInstance();
                store.refresh();
                store.load();
                final ErrorRecord debuggerRecord = store.findError(MIBError.Name.DEBUGGER_DETECTED);
                final ErrorRecord signatureRecord = store.findError(MIBError.Name.WRONG_APP_SIGNATURE);
                // Cleared after reading so these records do not decide the outcome of a later
                // init.
                store.clear();

                if (debuggerRecord != null) {
                    sendInitEnded(new MIBException(debuggerRecord.getName()));
                } else if (signatureRecord != null) {
                    sendInitEnded(new MIBException(signatureRecord.getName()));
                } else {
                    sendInitEnded(new MIBException(MIBError.Name.INBLUE_INIT_TIMEOUT));
                }
            }
        };
        initObserver.start();
    }

    public static void sendInitEnded(MIBException error) {
        // Public static entry point used by the init observers, retryInit, the FS environment
        // callback and the InBlue listener.
        tryToSendOnInitEnded(error);
    }

    /**
     * Call client callback OnInitEnded.
     * Send the OnInitEnded callback only if
     * - an error occurred during init (in this case, do not check if error is null or not, the error must be returned)
     * - or inblue sdk has been initialized and MIBEnv sdk has been initialized.
     */
    public static void tryToSendOnInitEnded(MIBException error) {
        MIBLog.traceEnter(TAG);
        MIBLog.logDebug(TAG, "tryToSendOnInitEnded, error: " + ((error == null) ? "null" : error.toString()));

        MIBManager mibManager = MIBManager.getInstance();
        MIBListener mibListener = mibManager.listener;
        // With no listener nothing is sent and initLibEndedSent stays false, so a later call, once
        // a listener is stored, can still send.
        if (mibListener != null) {
            if (!initLibEndedSent) {
                // Errors are sent at once whatever state init is in; both observers are cancelled
                // first so neither can report a second result.
                if (error != null) {
                    if (mibManager.pushIdObserver != null) {
                        mibManager.pushIdObserver.cancel();
                    }

                    // Set before calling the client so a re-entrant or later call, such as the
                    // init observer expiring, is dropped.
                    initLibEndedSent = true;
                    if (mibManager.initObserver != null) {
                        mibManager.initObserver.cancel();
                    }

                    MIBListener.logOnInitLibEnded(error);
                    try {
                        mibListener.onInitLibEnded(error);
                    } catch (Exception e) {
                        MIBLog.logError(TAG, "Client code exception", e);
                    }
                } else {
                    // A null error only counts when both parts are done, MIBEnv initialized and
                    // inblueInitialized set; if either is missing nothing is sent and the flag
                    // stays false for the next attempt from onInitSuccess or the init observer.
                    if (MIBEnv.getInstance().isInitialized()) {
                        if (mibManager.inblueInitialized) {
                            mibManager.notifyLibInitEnded();
                        }
                    }
                }
            } else {
                MIBLog.logDebug(TAG, "tryToSendOnInitEnded / _isOnInitSuccessSent already sent,nothing to do => quit the method");
            }
        } else {
            MIBLog.logDebug(TAG, "tryToSendOnInitEnded / listener null, nothing to do => quit the method");
        }
    }

    private void notifyLibInitEnded() {
        // Flag first so client code run from the callback cannot cause a second onInitLibEnded;
        // the BLE observer starts even when no listener is set.
        initLibEndedSent = true;
        MIBBleManager.getInstance().startBleObserver();
        if (listener != null) {
            MIBListener.logOnInitLibEnded(null);
            try {
                listener.onInitLibEnded(null);
            } catch (Exception e) {
                MIBLog.logError(TAG, "Client code exception", e);
            }
            // onReadyToSendCommand follows only when the TA is already installed; otherwise it
            // waits for a later notifyReadyToSendCommand call.
            notifyReadyToSendCommand();
        }
    }

    public void initLogContext(Context context) throws MIBException {
        // Runs once per manager: contextInitialized is not reset by resetStaticState or
        // destroyService, so later inits skip the MIBLog.init and level setting done here.
        if (contextInitialized) {
            return;
        }

        contextInitialized = true;
        MIBLog.traceEnter(TAG);
        // Storage must be ready before the install id, the file flag and the level are read below.
        MIBSharedSecureSettings.init(context);

        addLogContext("SESSION_ID", getSessionId());
        addLogContext("MIB_APP_ON_DEVICE_ID", getUniqueAppOnDeviceId(context));
        // Usually null on a first launch because the InBlue lib is not yet initialized;
        // onInitSuccess adds it later.
        addLogContext("IB_APP_INSTALLATION_ID", getIbAppInstallationId());

        MIBLog.init(context, isLogFileEnabled());
        MIBLog.setLevel(getLogVerbosity());

        addLogContextFromContext("APP_VERSION", context);
        addLogContextFromContext("APP_VERSION_CODE", context);
        addLogContextFromContext("ANDROID_VERSION", context);
        addLogContextFromContext("OS_API_LEVEL", context);
        addLogContextFromContext("DEVICE", context);
        addLogContextFromContext("MANUFACTURER", context);
        addLogContextFromContext("MODEL", context);

        // Copies LAST_KEY_USER from secure settings into the log context when stored; a missing or
        // empty value is skipped.
        addRemoteLogKey("LAST_KEY_USER");
    }

    /**
     * Guards initLogContext so its setup runs only once.
     */
    private boolean contextInitialized = false;

    /**
     * Method used to do a setup on the TA App, and create/update the key user link.
     * The result is sent on MIBListener.onInitializeUserEnded(keyUserId, error).
     *
     * @param keyUserId      : the key user Id, the user id of your account.
     * @param forceInstallTA : boolean used to inform the sdk to force install TA.
     */
    @Deprecated
    public void initializeUser(String keyUserId, boolean forceInstallTA) {
        MIBLog.traceEnter(TAG);
        MIBLog.logInfo(TAG, "Call method initializeUser: keyUserId=" + keyUserId + ", forceInstallTA=" + forceInstallTA);
        // Records the user in the log context and makes it the current key user before the request
        // is built.
        addLogContext("LAST_KEY_USER", keyUserId);
        setCurrentKeyUserId(keyUserId);

        final MIBTa ta = MIBTa.getInstance();
        // Captured as finals for the callback, so a later call with other values does not change
        // what this response does; the fields set below are what retries read.
        final boolean forceInstall = forceInstallTA;
        final String userId = keyUserId;
        ta.resetInstallParams();

        this.forceInstallTA = forceInstallTA;
        try {
            // No error callback: requestAppInitialize already reports failures to the listener and
            // handles HTTP 500 retries itself.
            requestAppInitialize(
                    userId,
                    new MIBCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject json) {
                            try {
                                // On success requestAppInitialize has already sent
                                // onInitializeUserEnded without error; if the forced install then
                                // throws, the listener gets a second onInitializeUserEnded
                                // carrying that error. The install is skipped while a user init is
                                // already running in the TA.
                                if (forceInstall && !ta.isUserInitInProgress()) {
                                    MIBTa.getInstance().forceInstallTA(json);
                                }
                            } catch (MIBException e) {
                                notifyUserInitEnded(userId, e);
                            }
                        }
                    },
                    null);
        } catch (MIBException e) {
            // Synchronous failures, such as an uninitialized SDK or no key user, are reported
            // through the same listener callback instead of being thrown.
            notifyUserInitEnded(keyUserId, e);
        }
    }

    /**
     * Method used to do a setup on the TA App, and create/update the key user link with a custom app initialize request.
     * The result is sent on MIBListener.onInitializeUserEnded(keyUserId, error).
     *
     * @param customUserId        : id used to build the custom app initialize request, no request is built if null.
     * @param headers             : headers added to the custom request
     * @param body                : body added to the custom request
     * @param keyUserId           : the key user Id, the user id of your account.
     * @param forceInstallTA      : boolean used to inform the sdk to force install TA.
     * @param addMibTraceIdsToBody: boolean used to add the trace ids in the body of the request.
     * @param timeout             : time-out in second of app initialize custom
     */
    public void initializeUser(String customUserId, Map<String, String> headers, JSONObject body, String keyUserId, boolean forceInstallTA, boolean addMibTraceIdsToBody, final int timeout) {
        MIBLog.traceEnter(TAG);
        MIBLog.logInfo(TAG, "Call method initializeUser: customUserId=" + keyUserId + ", forceInstallTA=" + forceInstallTA + ", addMibTraceIdsToBody= " + addMibTraceIdsToBody + ", timeout= " + timeout);
        addLogContext("LAST_KEY_USER", keyUserId);

        // Saved before the request so retryInitializeUser can replay the same custom call.
        this.customUserId = customUserId;
        this.customHeaders = headers;
        this.customJson = body;
        this.timeoutSeconds = timeout;
        setCurrentKeyUserId(keyUserId);


        MIBTa.getInstance().resetInstallParams();

        // With a null customUserId no requester is built; one from an earlier call is reused, and
        // if none exists requestAppInitializeCustom only logs an error and the listener hears
        // nothing. The timeout turns into milliseconds, e.g. 30 becomes 30000.
        if (customUserId != null) {
            appInitRequester = new MIBRequestAppInitializeCustom(context, customUserId, addMibTraceIdsToBody, timeout * 1000);
        }
        this.forceInstallTA = forceInstallTA;
        try {
            requestAppInitializeCustom(
                this.getKeyUserId(),
                headers,
                body,
                new MIBCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json) {
                        MIBTa ta = MIBTa.getInstance();
                        try {
                            // Reads the field at response time, unlike the FS overload, so a newer
                            // initializeUser call changes whether this response forces the
                            // install.
                            if (MIBManager.this.forceInstallTA && !ta.isUserInitInProgress()) {
                                ta.forceInstallTA(json);
                            }
                        } catch (MIBException e) {
                            notifyUserInitEnded(getKeyUserId(), e);
                        }
                    }
                },
                null
            );
        } catch (MIBException e) {
            notifyUserInitEnded(keyUserId, e);
        }
    }
    /**
     * Method to try to reinstall TA App with the parameters of the last initializeUser call.
     */
    public void retryInitializeUser() {
        MIBLog.traceEnter(TAG);
        MIBLog.logInfo(TAG, "Call retryInitializeUser");
        MIBTa.getInstance().resetInstallParams();
        // The mode comes from hasFsToken: FS replays the two-argument call, otherwise the custom
        // one with its saved headers, body and timeout, with addMibTraceIdsToBody passed as false.
        if(hasFsToken()){
            initializeUser(this.keyUserId, this.forceInstallTA);
        }else{
            initializeUser(this.customUserId, this.customHeaders,this.customJson,this.keyUserId,this.forceInstallTA,false,this.timeoutSeconds);
        }
    }

    private void notifyUserInitEnded(String keyUserId, MIBException error) {
        // Any error disables the TA, which makes isTaInstallingOrGoingToInstall return false; the
        // listener call is wrapped so client exceptions are only logged.
        if (error != null) {
            MIBTa.getInstance().setEnabled(false);
        }
        if (listener != null) {
            try {
                listener.onInitializeUserEnded(keyUserId, error);
            } catch (Exception e) {
                MIBLog.logError(TAG, "Client code exception", e);
            }
            MIBListener.logOnInitializeUserEnded(keyUserId, error);
        }
    }

    /**
     * Notifies the listener of the refresh keys status with the received, awaited and planned keys.
     *
     * @param status refresh keys status
     * @param error  error of the refresh, or null
     */
    public void notifyRefreshKeys(final MIBTa.KeyRetryStatus status, MIBException error) {
        MIBLog.traceEnter(TAG);
        final MIBTa ta = MIBTa.getInstance();
        MIBLog.logInfo(TAG, "Refresh keys: " + status.name());
        if (error != null) {
            MIBLog.logError(TAG, "Refresh keys", error);
        }

        // The four final outcomes clear refreshInProgress so refreshKeys can run again;
        // TRY_TO_REQUEST_AWAITED_KEYS and WAIT_FOR_OTHER_KEYS leave it set while the refresh
        // continues.
        switch (status) {
            case NO_AWAITING_KEY:
            case NO_KEY_RECEIVED_TIME_OUT:
            case KEY_REQUEST_FAIL:
            case NO_NETWORK:
                clearRefreshInProgress();
                break;
            default:
                break;
        }
        ArrayList<MIBKey> receivedKeys = new ArrayList<>();
        ArrayList<MIBKey> awaitingKeys = new ArrayList<>();
        ArrayList<MIBKey> plannedKeys = new ArrayList<>();

        // FS mode reports the three TA key categories; other modes report one key per known
        // vehicle as received and send empty awaited and planned lists.
        if(this.hasFsToken()) {
            receivedKeys = ta.getKeysByCategory(MIBTa.KeyCategory.RECEIVED);
            awaitingKeys = ta.getKeysByCategory(MIBTa.KeyCategory.AWAITED);
            plannedKeys = ta.getKeysByCategory(MIBTa.KeyCategory.PLANNED);
        }else{
            MIBVehicleTable vt = this.getAllVehicles();
            for ( MIBVehicle mv: vt.getValues()) {
                receivedKeys.add(mv.getMibKey());
            }
        }

        if (listener != null) {
            // Logged before the client call so the log holds the event even if the client throws.
            MIBListener.logOnRefreshKeys(status, receivedKeys, awaitingKeys, plannedKeys, error);
            try {
                listener.onRefreshKeys(status, receivedKeys, awaitingKeys, plannedKeys, error);
            } catch (Exception e) {
                MIBLog.logError(TAG, "Client code exception", e);
            }
        }
    }

    public void notifyReadyToSendCommand() {
        // Once per full init, since readyToSendSent is reset only by resetStaticState; both
        // conditions must hold, TA installed and onInitLibEnded already sent, so a call that comes
        // too early just does nothing.
        if (readyToSendSent) {
            return;
        }
        if (isTAInstalled() && initLibEndedSent) {
            readyToSendSent = true;
            MIBListener.logOnReadyToSendCommand();
            try {
                listener.onReadyToSendCommand();
            } catch (Exception e) {
                MIBLog.logError(TAG, "Client code exception", e);
            }
        }
    }

    public boolean isBLEEnabledOnMobile() {
        return MIBBleManager.getInstance().isBluetoothEnabled();
    }

    public boolean isBleScanStarted() {
        return MIBBleManager.getInstance().isScanStarted();
    }

    /**
     * Start ble foreground scan
     */
    public void startBleScan() throws MIBException {
        MIBLog.traceEnter(TAG);
        MIBLog.logDebug(TAG, "Call startBleScan");
        // Scanning is handled by MIBBleManager; these wrappers only add logging.
        MIBBleManager.getInstance().startScan();
    }

    /**
     * Stop ble foreground scan
     */
    public void stopBleScan() throws MIBException {
        MIBLog.traceEnter(TAG);
        MIBLog.logDebug(TAG, "Call stopBleScan");
        MIBBleManager.getInstance().stopScan();
    }

    /**
     * Refreshes the vehicle keys: in FS mode installs or updates the TA, otherwise requests the server for available keys.
     *
     * @return true, if this method do the call to the server, false if another request has been launched.
     */
    public boolean refreshKeys() {
        MIBLog.traceEnter(TAG);
        MIBLog.logInfo(TAG, "Call method refreshKeys");

        MIBTa ta = MIBTa.getInstance();
        // A non-empty FS user token short-circuits: the TA is installed or updated directly,
        // refreshInProgress is not touched, and true is returned.
        if (!MIBHelpers.isNullOrEmpty(getFsUserToken())) {
            MIBLog.logInfo(TAG, "FS detected, do not check key availabilities");
            if(ta.isTaInstalled()) {
                MIBLog.logInfo(TAG,"TA already installed. Try to update it.");
                ta.updateTAIfNetworkAvailable();
            }else{
                MIBLog.logInfo(TAG,"TA not installed. Try to install it.");
                ta.installTA();
            }
            return true;
        }
        MIBLog.logInfo(TAG, "Requesting server for available keys...");
        // Only one refresh at a time; the flag is cleared when notifyRefreshKeys receives a final
        // status.
        if (isRefreshInProgress()) {
            MIBLog.logInfo(TAG, "A refresh key request is already running => abort this one");
            return false;
        }
        this.markRefreshInProgress();
        // Four cases from TA installed and hasFsToken: installed with FS checks the server for
        // awaited keys, installed without FS reports TRY_TO_REQUEST_AWAITED_KEYS and starts the
        // retry wait, not installed with FS checks keys before installing, and not installed
        // without FS installs at once. That last case sends no status, so refreshInProgress stays
        // set until a later final status.
        if( ta.isTaInstalled() ){
            if(this.hasFsToken()) {
                MIBLog.logInfo(TAG,"TA already installed, request for keys if available");
                this.requestKeysForTable(MIBVehicle.vehicleTable);
            } else {
                MIBLog.logInfo(TAG, "TA already installed, call server to receive keys if at least one is available");
                notifyRefreshKeys(MIBTa.KeyRetryStatus.TRY_TO_REQUEST_AWAITED_KEYS, null);
                scheduleKeyRetry();
            }
        }else {
            if(this.hasFsToken()) {
                MIBLog.logInfo(TAG,"TA not installed, check if there are available keys then request for ta installation");
                requestKeysForInstall();
            }else {
                MIBLog.logInfo(TAG,"TA not installed, try to install it.");
                ta.installTA();
            }
        }

        return true;
    }

    private void markRefreshInProgress() {
        MIBLog.traceEnter(TAG);
        refreshInProgress = true;
    }

    public void clearRefreshInProgress() {
        MIBLog.traceEnter(TAG);
        refreshInProgress = false;
    }

    public boolean isRefreshInProgress() {
        return refreshInProgress;
    }

    /***
     * Method used by MIB SDK to start the process of receiving keys if available.
     */
    public void scheduleKeyRetry() {
        MIBLog.traceEnter(TAG);
        MIBTa ta = MIBTa.getInstance();
        // Without a TA this only starts an install. With no network the refresh ends at once with
        // NO_NETWORK; otherwise a 30000 ms timer is armed and the TA update starts, and if no
        // vehicle-table update cancels the timer first, NO_KEY_RECEIVED_TIME_OUT ends the refresh.
        if (!ta.isTaInstalled()) {
            ta.installTA();
        } else {
            if (!MIBHelpers.isNetworkAvailable(getContext())) {
                notifyRefreshKeys(MIBTa.KeyRetryStatus.NO_NETWORK, null);
                // Cleared so cancelKeyRetry and onVehicleTableUpdated find no pending wait.
                retryTimer = null;
            } else {
                retryTimer = new DelayedAction(new Runnable() {
                    @Override
                    public void run() {
                        notifyRefreshKeys(MIBTa.KeyRetryStatus.NO_KEY_RECEIVED_TIME_OUT, null);
                        retryTimer = null;
                    }
                }, 30000L);
                MIBTa.getInstance().updateTAIfNetworkAvailable();
            }
        }
    }

    /***
     * Uninstalls the TA and relaunches the application.
     * @param activity activity class used to start the application again.
     */
    public void reinitializeTA(Class<?> activity) {
        MIBLog.traceEnter(TAG);
        MIBLog.logInfo(TAG, "Call method reinitializeTA: activityClass=" + activity.getName());
        MIBLog.logInfo(TAG, "Reinitialize the TA and the inblue lib");
        // Uses the context stored by startInit, so it needs a prior init; the TA is uninstalled
        // from the app data path before the app is relaunched with the given activity class.
        String dataPath = MIBHelpers.getAppDataPath(context);
        MIBTa.getInstance().uninstallTA(dataPath);
        MIBHelpers.relaunchApp(context, activity);
    }

    /**
     * Checks the keys awaiting installation for the given vehicle table and notifies the refresh keys status.
     *
     * @param vt vehicle table to check
     */
    public void requestKeysForTable(MIBVehicleTable vt) {
        MIBLog.traceEnter(TAG);
        // Three outcomes of the server check: awaited keys report TRY_TO_REQUEST_AWAITED_KEYS and
        // start the retry wait, none report NO_AWAITING_KEY and update the TA, and a request error
        // reports KEY_REQUEST_FAIL with the error, which also clears refreshInProgress.
        MIBCallback<MIBException> callback = new MIBCallback<MIBException>() {
            @Override
            public void onResult(MIBException error) {
                notifyRefreshKeys(MIBTa.KeyRetryStatus.KEY_REQUEST_FAIL, error);
            }
        };
        MIBRunnableTask awaitingKeysRunnable = new MIBRunnableTask() {
            @Override
            public void run() {
                notifyRefreshKeys(MIBTa.KeyRetryStatus.TRY_TO_REQUEST_AWAITED_KEYS, null);
                scheduleKeyRetry();
            }
        };

        MIBRunnableTask noAwaitingKeysRunnable = new MIBRunnableTask() {
            @Override
            public void run() {
                notifyRefreshKeys(MIBTa.KeyRetryStatus.NO_AWAITING_KEY, null);
                MIBTa.getInstance().updateTAIfNetworkAvailable();
            }
        };
        MIBKey.checkKeysAwaitingInstallation(null, getKeyUserId(), vt, awaitingKeysRunnable, noAwaitingKeysRunnable, callback);
    }

    /**
     * Checks the keys awaiting installation and installs the TA if there are some.
     */
    public void requestKeysForInstall() {
        MIBLog.traceEnter(TAG);
        MIBCallback<MIBException> callback = new MIBCallback<MIBException>() {
            @Override
            public void onResult(MIBException error) {
                notifyRefreshKeys(MIBTa.KeyRetryStatus.KEY_REQUEST_FAIL, error);
            }
        };
        // Awaited keys start a TA install without sending any status, so refreshInProgress stays
        // set until a later final status; no keys or a failed request end the refresh.
        MIBRunnableTask awaitingKeysRunnable = new MIBRunnableTask() {
            @Override
            public void run() {
                MIBTa.getInstance().installTA();
            }
        };
        MIBRunnableTask noAwaitingKeysRunnable = new MIBRunnableTask() {
            @Override
            public void run() {
                notifyRefreshKeys(MIBTa.KeyRetryStatus.NO_AWAITING_KEY, null);
            }
        };
        MIBKey.checkKeysAwaitingInstallation(null, keyUserId, MIBVehicle.vehicleTable, awaitingKeysRunnable, noAwaitingKeysRunnable, callback);
    }

    /**
     * Cancels the pending key retry timer.
     */
    public void cancelKeyRetry() {
        MIBLog.traceEnter(TAG);
        // The field keeps the cancelled timer; only scheduleKeyRetry's own paths set it to null.
        if (retryTimer != null) {
            retryTimer.cancel();
        }
    }

    public void onVehicleTableUpdated(MIBVehicleTable vt) {
        MIBLog.traceEnter(TAG);
        MIBTa ta = MIBTa.getInstance();
        // Keys are classified first so hasAwaitedKeys reflects this table. Outside FS mode, or
        // when nothing is awaited, the wait ends with NO_AWAITING_KEY; otherwise the 30 s timer
        // starts over and WAIT_FOR_OTHER_KEYS keeps the refresh open.
        ta.classifyKeys(vt, null);
        if (!hasFsToken() || !ta.hasAwaitedKeys()) {
            cancelKeyRetry();
            notifyRefreshKeys(MIBTa.KeyRetryStatus.NO_AWAITING_KEY, null);

        } else {
            if (retryTimer != null) {
                retryTimer.restart();
            }
            notifyRefreshKeys(MIBTa.KeyRetryStatus.WAIT_FOR_OTHER_KEYS, null);
        }
    }

    public void requestAppInitialize(String keyUserId, final MIBCallback<JSONObject> callback, final MIBCallback<MIBException> errorCallback) throws MIBException {
        MIBLog.traceEnter(TAG);
        // Needs a completed startInit, since the request is built with the stored context.
        if (!initialized) {
            throw new MIBException(MIBError.Name.MIB_SDK_NOT_INITIALIZED);
        }

        // Resolve keyUserId
        setCurrentKeyUserId(keyUserId == null ? this.getKeyUserId() : keyUserId);

        // Check preconditions
        if (this.getKeyUserId() == null) {
            // A null argument keeps the current user; when both are null the call fails with
            // KEY_USER_NULL before any request is made.
            throw new MIBException(MIBError.Name.KEY_USER_NULL);
        }

        // Local requester that shadows the appInitRequester field; it uses the keyUserId field,
        // which the resolution above has just set.
        MIBRequestAppInitialize appInitRequester = new MIBRequestAppInitialize(context, this.keyUserId) {
            @Override
            public void onResponse(JSONObject json) {
                MIBManager.this.resetInitRetryCount();
                if (MIBManager.this.getListener() != null) {
                    MIBManager.this.notifyUserInitEnded(MIBManager.this.getKeyUserId(), null);
                }
                if (callback != null) {
                    callback.onResult(json);
                }
            }

            @Override
            public void onErrorResponse(MIBException error) {
                boolean doGiveUp = true;
                // Only HTTP 500 from the API is retried, up to three times with a 1000 ms delay,
                // by calling the FS initializeUser again. Example: four 500 answers in a row give
                // counts 1, 2 and 3, each retried, then 4, which gives up, resets the counter and
                // reports the error. Any other error gives up at once.
                if (error instanceof MIBExceptionApi && ((MIBExceptionApi) error).getHttpCode() == 500) {
                    MIBManager.this.incrementRetryCount();
                    int tryCount = MIBManager.this.getRetryCountValue();
                    if (tryCount <= 3) {

                        doGiveUp = false;
                        MIBLog.logInfo(TAG, "App initialized has failed: retry " + tryCount + "/3");

                        new DelayedAction(new Runnable() {
                            @Override
                            public void run() {
                                MIBManager.this.initializeUser(MIBManager.this.getKeyUserId(), MIBManager.this.forceInstallTA);
                            }
                        }, 1000L);
                    } else {
                        MIBLog.logError(TAG, "Max retry count of app initialized query is reached => give up");
                    }
                }
                if (doGiveUp) {
                    MIBManager.this.resetInitRetryCount();
                    if (MIBManager.this.getListener() != null) {
                        MIBManager.this.notifyUserInitEnded(MIBManager.this.getKeyUserId(), error);
                    }
                    if (errorCallback != null) {
                        errorCallback.onResult(error);
                    }
                }
            }
        };
        appInitRequester.launch(60000, 3);
    }

    /**
     * Sends the custom app initialize request built by initializeUser for the current key user.
     *
     * @param keyUserId     key user id, the current one is used if null
     * @param headers       headers added to the request, if not null
     * @param body          body added to the request, if not null
     * @param callback      if successful
     * @param errorCallback if failed
     * @throws MIBException if the sdk is not initialized or there is no key user
     */
    public void requestAppInitializeCustom(
        String keyUserId,
        Map<String, String> headers,
        JSONObject body,
        final MIBCallback<JSONObject> callback,
        final MIBCallback<MIBException> errorCallback
    ) throws MIBException {
        MIBLog.traceEnter(TAG);
        if (!initialized) {
            throw new MIBException(MIBError.Name.MIB_SDK_NOT_INITIALIZED);
        }

        // Resolve keyUserId
        setCurrentKeyUserId(keyUserId == null ? this.getKeyUserId() : keyUserId);

        // Check preconditions
        if (this.getKeyUserId() == null) {
            throw new MIBException(MIBError.Name.KEY_USER_NULL);
        }

        // Returns with only a log entry when initializeUser built no custom requester; no callback
        // or listener is notified.
        if(appInitRequester == null){
            MIBLog.logError(TAG, "_requestAppInitializeCustom is null");
            return;
        }

        // initialize request header and body
        if(headers != null) appInitRequester.setHeaders(headers);
        // Null headers or body leave the requester's existing ones in place, since the setters are
        // not called.
        if(body != null) appInitRequester.setBody(body);

        // Captured so both callbacks report the user this request was made for, even if the
        // current user changes before the answer.
        final String currentKeyUserId = this.getKeyUserId();

        appInitRequester.execute(new MIBCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                resetInitRetryCount();
                if (getListener() != null) {
                    notifyUserInitEnded(currentKeyUserId, null);
                }
                if (callback != null) {
                    callback.onResult(json);
                }
            }
        }, new MIBCallback<MIBException>() {
            @Override
            public void onResult(MIBException error) {
                // No retry here, unlike requestAppInitialize: any error resets the counter and is
                // reported at once.
                resetInitRetryCount();
                if (getListener() != null) {
                    notifyUserInitEnded(currentKeyUserId, error);
                }
                if (errorCallback != null) {
                    errorCallback.onResult(error);
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public MIBListener getListener() {
        return listener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isReadyToSendCommand() {
        // True when no command is pending in MIBCommand; independent of whether
        // onReadyToSendCommand has been sent.
        return !MIBCommand.getInstance().isCommandPending();
    }

    public boolean isTAInstalled() {
        return MIBTa.getInstance().isTaInstalled();
    }

    public boolean isTaInstallingOrGoingToInstall() {
        // Reports MIBTa's enabled flag, which notifyUserInitEnded turns off after a failed user
        // init.
        return MIBTa.getInstance().isEnabled();
    }

    public boolean isKeysRequested() {
        return keysRequested;
    }

    public Boolean hasFsToken() {
        // Boxed but never null: true only for an FS-mode init, and false again after
        // resetStaticState.
        return fsToken != null;
    }

    public Date getInitDate() {
        return initDate;
    }

    public String getIdentificationData() {
        // Null with a warning until onInitSuccess has run.
        if (!inblueInitialized) {
            MIBLog.logWarn(TAG, "Identification data not yet available. Must wait the full sdk initialization to get it");
            return null;
        }
        return inBlueLib.getIdentificationData();
    }

    public String getKeyUserId() {
        return keyUserId;
    }

    private void setCurrentKeyUserId(String keyUserId) {
        MIBLog.traceEnter(TAG);
        // No-op when both are null; the log line appears only on a real change, e.g. from a to b
        // or from a to null, not from a to a. Null is accepted and clears the user.
        if (keyUserId == null && this.keyUserId == null) {
            return;
        }
        if (keyUserId == null || !keyUserId.equals(this.keyUserId)) {
            MIBLog.logInfo(TAG, "Set currentKeyUserId to " + keyUserId);
        }
        this.keyUserId = keyUserId;
    }

    public String getPushId() {
        if (pushId != null) {
            return pushId;
        }

        // Starts an asynchronous Firebase Messaging token request and returns the cache straight
        // away, so the first call returns null; the success listener fills pushId, and the polling
        // in observeForPushIdIsSet sees it on a later call.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                pushId = token;
            }
        });

        return pushId;
    }

    public String getSpCode() {
        return MIBEnv.getInstance().getSpCode();
    }

    public String getPlatformId() {
        return MIBEnv.getInstance().getPlatformId();
    }

    public static String getInblueSDKVersion() {
        return com.jallazo.inblue.sdk.lib.InBlueLibBase.getVersion();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Synchronized on the manager so the increment, read and reset in the retry path cannot
     * interleave.
     */
    private synchronized void resetInitRetryCount() {
        MIBLog.traceEnter(TAG);
        MIBLog.logDebug(TAG, "resetCountRetryInitializeUserIfServerError");
        initRetryCount = 0;
    }

    private synchronized void incrementRetryCount() {
        MIBLog.traceEnter(TAG);
        initRetryCount++;
    }

    private synchronized int getRetryCountValue() {
        return initRetryCount;
    }

    public static boolean isRemoteLogEnabled() {
        boolean isRemoteLogEnabled = false;
        try {
            // A missing flag and a read failure both count as disabled.
            Boolean isRemoteLogEnabledFlag = MIBSharedSecureSettings.getBoolean("IS_REMOTE_LOG_ENABLED");
            if (isRemoteLogEnabledFlag != null && isRemoteLogEnabledFlag) {
                isRemoteLogEnabled = true;
            }
            return isRemoteLogEnabled;
        } catch (MIBException e) {
            MIBLog.logError(TAG, "Cannot get IS_REMOTE_LOG_ENABLED key in shared settings", false);
            return false;
        }
    }

    public static void setRemoteLogEnabled(boolean isRemoteLogEnabled) {
        try {
            // Persisted, so retryInit reads back the value written by the last init.
            MIBSharedSecureSettings.putBoolean("IS_REMOTE_LOG_ENABLED", isRemoteLogEnabled);
        } catch (MIBException e) {
            MIBLog.logError(TAG, "failed to add IS_REMOTE_LOG_ENABLED in shared settings", false);
        }
    }

    private void resetStaticState() {
        // Clears instance and static state for a full init. It leaves inBlueLib,
        // inblueInitialized, pushId, contextInitialized, logContext and the custom user parameters
        // alone, which lets initInBlue reuse the lib and observeForPushIdIsSet reuse the token.
        Log.d("/MIB/MIBManager/", "initialize static variables");
        context = null;
        refreshInProgress = false;
        keysRequested = false;
        pushIdObserver = null;
        initObserver = null;
        initialized = false;
        keyUserId = null;
        retryTimer = null;
        fsToken = null;
        initDate = null;
        initRetryCount = 0;
        fsUserToken = null;
        sessionId = null;
        initLibEndedSent = false;
        inblueLogEnabled = false;
        logLevel = MIBLog.Level.VERBOSE;
        forceInstallTA = false;
        appInitRequester = null;
        readyToSendSent = false;
        listener = null;
    }

    public void enableMockTimeSynchronization(boolean activate, boolean allowDownloadInSyncDelay, MIBVehicleTimeSynchroInblueMock.Error error) {
        MIBVehicleTimeSynchroInblueMock.configure(activate, allowDownloadInSyncDelay, error);
    }

    public String getMibSDKVersion() {
        // Same literal that clearTaIfSdkChanged compares the stored version against.
        return "4.10.3-store";
    }

    private void setLogFileEnabled(boolean isLogFileEnabled) {
        try {
            MIBSharedSecureSettings.putBoolean("is_log_file_enabled", isLogFileEnabled);
        } catch (MIBException e) {
            MIBLog.logError(TAG, "Cannot set isLogFileEnabled value in shared settings", e, false);
        }
    }

    public boolean isLogFileEnabled() {
        boolean isLogFileEnabled = false;
        try {
            // A missing value means disabled; a read failure is logged and also returns false.
            Boolean isLogFileEnabledFlag = MIBSharedSecureSettings.getBoolean("is_log_file_enabled");
            if (isLogFileEnabledFlag != null) {
                isLogFileEnabled = isLogFileEnabledFlag;
            }
        } catch (MIBException e) {
            MIBLog.logError(TAG, "Cannot get isLogFileEnabled value in shared settings", e, false);
            return false;
        }

        return isLogFileEnabled;
    }

    public static void setMibFsUserToken(String mibFsUserToken) {
        // Static and not persisted; resetStaticState clears it, so a value set before a full init
        // is lost.
        fsUserToken = mibFsUserToken;
    }

    public static String getFsUserToken() {
        return fsUserToken;
    }

    public synchronized void addLogContext(String key, String value) {
        // Null values are skipped, so context keys appear only once their values are known; a
        // repeated key replaces the earlier value in the JSONObject.
        if (value == null) {
            MIBLog.logVerbose(TAG, "Don't add '" + key + "' to log context because value is not yet available");
            return;
        }

        if (logContext == null) {
            logContext = new JSONObject();
        }

        try {
            logContext.put(key, value);
        } catch (JSONException e) {
            MIBLog.logError(TAG, "Cannot add context info", e);
        }
    }

    public synchronized JSONObject getLogContext() {
        // Returns the shared object itself, or null before the first addLogContext call.
        return logContext;
    }

    private void clearTaIfSdkChanged(Context pContext) {
        // Acts only after an app update; a stored version equal to the current literal means
        // nothing to do, while a different or missing one goes to the compatibility check.
        boolean hasAppUpdated = MIBHelpers.hasAppUpdated(pContext);
        if (!hasAppUpdated) {
            return;
        }

        String previousSDKVersion = MIBHelpers.getStoredSdkVersion();
        if (previousSDKVersion != null) {
            if (!previousSDKVersion.equals("4.10.3-store")) {
                MIBLog.logInfo(TAG, "App has been upgraded and mib sdk is upgraded from " + previousSDKVersion + " to 4.10.3-store");
                clearTaIfPreviousSdkIncompatible(pContext);
            } else {
                MIBLog.logInfo(TAG, "App has been upgraded, but mib sdk version hasn't changed.");
            }
        } else if (previousSDKVersion == null) {
            MIBLog.logInfo(TAG, "App has been upgraded and mib sdk version has changed");
            clearTaIfPreviousSdkIncompatible(pContext);
        }
    }

    private void clearTaIfPreviousSdkIncompatible(Context pContext) {
        boolean hasAppUpdated = MIBHelpers.hasAppUpdated(pContext);
        if (!hasAppUpdated) {
            return;
        }

        boolean shouldClearTa = false;
        String previousSDKVersion = MIBHelpers.getStoredSdkVersion();
        // By stored version: above 4.1.0 and below 4.6.0 clears, from 4.6.0 to below 4.10.0
        // clears, 4.10.0 and later keeps the TA, and 4.1.0 or lower or no stored version clears.
        // Example: 4.6.0 is above 4.1.0, not below 4.6.0, but below 4.10.0, so it is cleared;
        // 4.10.0 keeps it.
        if (previousSDKVersion != null && MIBHelpers.compareVersions(previousSDKVersion, "4.1.0") > 0) {
            if (MIBHelpers.compareVersions(previousSDKVersion, "4.6.0") < 0) {
                MIBLog.logInfo(TAG, "Previous version is not 'single sdk', delete TA");
                shouldClearTa = true;
            } else if (MIBHelpers.compareVersions(previousSDKVersion, "4.10.0") < 0) {
                MIBLog.logInfo(TAG, "Previous version is GTO sdk, delete TA");
                shouldClearTa = true;
            }
        } else {
            MIBLog.logInfo(TAG, "Previous version is V3 or V4 32bits only, delete TA");
            shouldClearTa = true;
        }

        // Clearing uninstalls the TA from the app data path and wipes MIBEnv's secure preferences,
        // so the next init starts both from scratch.
        if (shouldClearTa) {
            String dataPath = MIBHelpers.getAppDataPath(pContext);
            MIBTa.getInstance().uninstallTA(dataPath);

            MIBEnv.getInstance().clearSecurePrefs();
        }
    }

    private void addLogContextFromContext(String key, Context pContext) {
        MIBLog.traceEnter(TAG);

        // Reads one entry of the device-info map as a String; empty values are skipped.
        String v = (String) MIBHelpers.getDeviceInfo(pContext).get(key);
        if (!MIBHelpers.isNullOrEmpty(v)) {
            addLogContext(key, v);
        }
    }

    private void addRemoteLogKey(String key) {
        MIBLog.traceEnter(TAG);

        try {
            String v = MIBSharedSecureSettings.getString(key);
            if (MIBHelpers.isNullOrEmpty(v)) {
                MIBLog.logDebug(TAG, "Cannot add key '" + key + "' to remote log context, value is not yet available");
                return;
            }

            addLogContext(key, v);
        } catch (MIBException e) {
            MIBLog.logError(TAG, "Cannot read shared settings to feed log context", e);
        }
    }

    // region Inblue specific
    private final InBlueLibListener inBlueListener = new InBlueLibListener() {
        @Override
        public void onError(com.jallazo.inblue.sdk.InBlueLib.Error inblueError) {
            MIBLog.traceEnter(TAG);
            MIBLog.logInfo(TAG, "Inblue sdk event info: " + inblueError.name());

            // These seven events are only logged at debug level: they are not recorded in the
            // error store and do not reach the listener.
            switch (inblueError) {
                case BLUETOOTH_NOT_ENABLED:
                case GEOLOCATION_NOT_ENABLED:
                case INVALID_KEY_INFO:
                case INVALID_KEY_LINK:
                case MOBILE_IN_ROOMEO_MODE:
                case EMPTY_APP_METADATA:
                case KEY_LOADING_FAILURE:
                    MIBLog.logDebug(TAG, "onError: ignore " + inblueError.name());
                    return;
                default:
            }

            MIBError error = new MIBError(inblueError);
            // Recorded so the init observer can, on timeout, report DEBUGGER_DETECTED or
            // WRONG_APP_SIGNATURE instead of a plain timeout.
            ErrorStore.getInstance().record(error.getName());
            boolean handleThrow = true;

            if (listener != null) {
                MIBListener.logOnError(new MIBException(error.getName()));
            }

            // Registration, time and synchronization errors go to MIBCommand.handleError instead
            // of the listener's onError; every other recorded error reaches onError.
            switch (inblueError) {
                case INVALID_SMARTPHONE_REGISTRATION:
                case SMARTPHONE_REGISTRATION_TOO_OLD:
                case SMARTPHONE_TABLET_UNKNOWN:
                case SYNCHRO_CAN_NOT_RELIABLE_SEQUENCE:
                case CX_DATA_REQUEST_FAIL:
                case CX_DATA_REQUEST_NO_RESPONSE:
                case MOBILE_TABLET_TIME_INVALID:
                case SYNCHRO_CAN_NOT_LOOKING_FOR_RKE:
                case SYNCHRO_CAN_NOT_COMPUTE_SHIFT:
                    handleThrow = false;
                    MIBCommand.getInstance().handleError(error);
                    break;
                default:
            }

            if (handleThrow) {
                MIBException exception = new MIBException(error.getName());
                if (listener != null) {
                    MIBListener.logOnError(exception);
                    try {
                        listener.onError(exception);
                    } catch (Exception e) {
                        MIBLog.logError(TAG, "Client code exception", e);
                    }
                }
            }
        }

        @Override
        public void onInitSuccess() {
            MIBLog.traceEnter(TAG);
            // Set first because getIbAppInstallationId below returns null until this flag is true,
            // and the init observer polls it.
            inblueInitialized = true;
            MIBLog.logInfo(TAG, "InBlue initialized");

            MIBLog.logInfo(TAG, "TA Version: " + getTAVersion());
            addLogContext("TA_VERSION", getTAVersion());

            MIBLog.logInfo(TAG, "INBLUE SDK Version: " + getInblueSDKVersion());
            addLogContext("INBLUE_VERSION", MIBManager.getInblueSDKVersion());
            addLogContext("IB_APP_INSTALLATION_ID", getIbAppInstallationId());

            MIBLog.logDebug(TAG, "Inblue current state: " + inBlueLib.getCurrentState());

            // Applies the configured synchronization network timeout to the newly initialized lib.
            inBlueLib.setSynchronizationNetworkRequestTimeout(MIBVehicleTimeSynchroManager.getNetworkTimeout());

            // Sends onInitLibEnded only when MIBEnv is also initialized; otherwise that attempt
            // waits for a later call.
            sendInitEnded(null);
        }

        @Override
        public void onKeyLoading(com.jallazo.inblue.sdk.InBlueLib.KeyStatus inblueKeyStatus) {
            MIBLog.logInfo(TAG, "onKeyLoading " + inblueKeyStatus);
            // Only FINISH_LOADING refreshes the vehicle list from the lib; other key statuses are
            // just logged.
            if (inblueKeyStatus == InBlueLib.KeyStatus.FINISH_LOADING) {
                MIBLog.logDebug(TAG, "### InBlueLib.KeyStatus.FINISH_LOADING => update list");
                if (isInBlueLibReady()) {
                    List<VehicleView> vehicleViewList = requireInBlueLib().getVehicleViewList();
                    MIBLog.logDebug(TAG, "### InBlueLib.KeyStatus.FINISH_LOADING listSize = " + vehicleViewList.size());
                    MIBVehicle.updateFromVehicleViews(vehicleViewList);
                }
            }
        }

        @Override
        public void onPinCodeRequested(Vehicle vehicle) {
            MIBLog.traceEnter(TAG);
            MIBLog.logInfo(TAG, "onPinCodeRequested");
            MIBLog.logInfo(TAG, "Vehicle : " + vehicle.getVirtualKey().toString());
            // The code is presented by the SDK itself as soon as the lib exists; the client is not
            // asked.
            if (isInBlueLibReady()) {
                // answer with a default pin code
                requireInBlueLib().presentPinCode(vehicle, "000000");
            }
        }

        @Override
        public void onStateHasChanged(InBlueLib.State state) {
            MIBLog.traceEnter(TAG);
            // TA state changes are handled by MIBTa.
            MIBTa.getInstance().onInBlueStateChanged(state);
        }

        @Override
        public void onUpdate(List<? extends Vehicle> list) {
            MIBLog.traceEnter(TAG);

            // Vehicle updates are passed straight to MIBVehicle.
            MIBVehicle.updateFromVehicles(list);
        }
    };
    // endregion

}
