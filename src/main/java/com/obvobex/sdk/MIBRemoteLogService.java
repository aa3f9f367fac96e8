/*
 * Runs an Android service that sends stored log entries to a remote endpoint in batches. handleLog
 * passes every log to the client listener. When remote logging is on, it stores non-verbose
 * entries in LogDatabase and, while the app is in the foreground, schedules a service restart
 * through MIBRemoteLogServiceRestarter. Each start reloads the notification settings from
 * MIBSharedSecureSettings and may promote the service to the foreground. It then fetches up to 100
 * entries, builds a JSON payload and posts it. The response callbacks purge or reset the batch,
 * update a persisted error counter and stop the service, and onDestroy decides whether to schedule
 * another run.
 */
package com.obvobex.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MIBRemoteLogService extends Service {

    public static String tag = MIBRemoteLogService.class.getSimpleName();

    /**
     * These static notification settings are shared by every caller. storeSettings persists them
     * and loadSettings reads them back on each service start, so storage is the source of truth
     * between starts.
     */
    static public boolean backgroundEnabled = false;
    static public int iconId = -1;
    static public String channelTitle = null;
    static public String notificationTitle = null;
    static public String notificationMessage = null;
    public static boolean started = false;

    /**
     * Holds the most recent upload request, and each sendLogBatch call replaces it.
     */
    static public MIBRequestPostLogDna postRequest;


    /**
     * Sets the static notification fields and persists them so a later service start can read them
     * back. It also clears the upload error counter, so the counter restarts once background mode
     * is configured.
     */
    public static void enableBackgroundMode(Context context, int iconId, String channelTitle,
                                            String notificationTitle, String notificationMessage) {
        MIBLog.logVerbose(tag, "The remote log background mode is enabled", false);
        backgroundEnabled = true;
        MIBRemoteLogService.iconId = iconId;
        MIBRemoteLogService.channelTitle = channelTitle;
        MIBRemoteLogService.notificationTitle = notificationTitle;
        MIBRemoteLogService.notificationMessage = notificationMessage;
        storeSettings(context);
        resetErrorCount();
    }

    /**
     * Writes each field as a string: the icon id becomes its decimal text and the flag becomes
     * "true" or "false". MIBSharedSecureSettings is initialised first so this can run before
     * anything else sets it up. A failure on one key is logged and the remaining keys are skipped.
     */
    public static void storeSettings(Context context) {
        try {
            MIBSharedSecureSettings.init(context);

            MIBSharedSecureSettings.putString(
                    "MIB_BKG_LOG_SERVICE_NOTIFICATION_IS_ENABLED",
                    backgroundEnabled ? "true" : "false"
            );

            MIBSharedSecureSettings.putString(
                    "MIB_BKG_LOG_SERVICE_NOTIFICATION_ICON_ID",
                    "" + iconId
            );

            MIBSharedSecureSettings.putString(
                    "MIB_BKG_LOG_SERVICE_NOTIFICATION_CHANNEL_TITLE_ID",
                    channelTitle
            );

            MIBSharedSecureSettings.putString(
                    "MIB_BKG_LOG_SERVICE_NOTIFICATION_TITLE_ID",
                    notificationTitle
            );

            MIBSharedSecureSettings.putString(
                    "MIB_BKG_LOG_SERVICE_NOTIFICATION_MSG",
                    notificationMessage
            );
        } catch (MIBException e) {
            MIBLog.logError(tag, "Cannot store shared settings", e, false);
        }
    }

    /**
     * Reads the persisted flag rather than the static field, so it reflects the last storeSettings
     * call. A read failure or a missing value yields false.
     */
    public static boolean isBackgroundEnabled() {
        try {
            return "true".equals(
                    MIBSharedSecureSettings.getString("MIB_BKG_LOG_SERVICE_NOTIFICATION_IS_ENABLED")
            );
        } catch (MIBException e) {
            MIBLog.logError(tag, "Cannot read backgroundServiceIsEnabled from shared settings", e, false);
            return false;
        }
    }

    /**
     * Reads and then writes the count, so a stored 2 becomes 3. A failed read counts as 0, so the
     * stored value becomes 1.
     */
    public static void incrementErrorCount() {
        int count = getErrorCount() + 1;
        try {
            MIBSharedSecureSettings.putInt("REMOTE_LOG_ERR_CNT", count);
        } catch (MIBException e) {
            MIBLog.logError(tag, "Cannot increase remote log error count", false);
        }
    }

    public static void resetErrorCount() {
        try {
            MIBSharedSecureSettings.putInt("REMOTE_LOG_ERR_CNT", 0);
        } catch (MIBException e) {
            MIBLog.logError(tag, "Cannot reset remote log error count", false);
        }
    }

    /**
     * Returns 0 when the key is absent or reading fails.
     */
    public static int getErrorCount() {
        try {
            Integer val = MIBSharedSecureSettings.getInteger("REMOTE_LOG_ERR_CNT");
            return val != null ? val : 0;
        } catch (MIBException e) {
            MIBLog.logError(tag, "Cannot get remote log error count ", false);
        }
        return 0;
    }

    /**
     * When background mode is off, only the enabled flag is refreshed and the other fields keep
     * whatever values they already hold.
     */
    public void loadSettings() {
        try {
            backgroundEnabled = "true".equals(
                    MIBSharedSecureSettings.getString("MIB_BKG_LOG_SERVICE_NOTIFICATION_IS_ENABLED")
            );
            if (!backgroundEnabled) {
                return;
            }

            // A missing icon id leaves iconId unchanged, which is -1 unless it was set earlier in
            // this process.
            Integer val = MIBSharedSecureSettings.getInteger("MIB_BKG_LOG_SERVICE_NOTIFICATION_ICON_ID");
            if (val != null) {
                iconId = val;
            } else {
                MIBLog.logError(tag, "Icon resource Id not found in shared settings" +
                            "  => no icon displayed in notification", false);
            }
            channelTitle = MIBSharedSecureSettings.getString(
                    "MIB_BKG_LOG_SERVICE_NOTIFICATION_CHANNEL_TITLE_ID"
            );
            notificationTitle = MIBSharedSecureSettings.getString(
                    "MIB_BKG_LOG_SERVICE_NOTIFICATION_TITLE_ID"
            );
            notificationMessage = MIBSharedSecureSettings.getString(
                    "MIB_BKG_LOG_SERVICE_NOTIFICATION_MSG"
            );
        } catch (MIBException e) {
            MIBLog.logError(tag, "Cannot read shared settings", e, false);
        }
    }

    /**
     * Requires API 26 because NotificationChannel exists only from that level. It creates a
     * low-importance channel named by channelTitle, builds the notification from the freshly
     * loaded settings and promotes the service to the foreground under a fixed notification id. If
     * the notification manager is unavailable, the service stays a plain started service.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void startForegroundNotification() {
        MIBLog.logVerbose(tag, "Start a foreground service", false);

        loadSettings();

        final String CHANNEL_ID = "com.obvobex.sdk.MIB_NOTIF_CHANNEL";
        NotificationChannel channel = new NotificationChannel( CHANNEL_ID, channelTitle , NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            MIBLog.logError(tag, "Cannot get NOTIFICATION_SERVICE", false);
            return;
        }
        manager.createNotificationChannel(channel);
        Notification notification =
                new Notification.Builder(this, CHANNEL_ID)
                        .setSmallIcon(iconId)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .build();
        int notificationId = 6666003;
        startForeground(notificationId, notification);
    }

    /**
     * Opens LogDatabase for this context before asking the restarter to schedule the next start.
     */
    public static void scheduleRestart(Context context) {
        LogDatabase.initialize(context);
        MIBRemoteLogServiceRestarter restarter = new MIBRemoteLogServiceRestarter(context);
        restarter.scheduleRestart();
    }

    /**
     * Each log line enters here. A null context returns before anything else, so the listener is
     * skipped too. Otherwise the listener always sees the line, even when remote logging is off,
     * and its exceptions are caught so client code cannot break logging.
     */
    public static void handleLog(
            Context context, MIBLog.Level level, String tag, String msg, Throwable tr
    ) {
        if (context == null) {
            return;
        }

        MIBListener listener = MIBManager.getInstance().getListener();
        if (listener != null) {
            try {
                listener.onLog(level, tag, msg, tr);
            } catch (Exception e) {
                // prevent any exception caused by client's code
                MIBLog.logError(MIBRemoteLogService.tag, "Client code exception", e);
            }
        }

        if (!MIBManager.isRemoteLogEnabled()) {
            return;
        }

        // Any level other than VERBOSE is queued in the database with the current log context. If
        // the insert fails, the failure is logged and the scheduling below still runs.
        if (level != MIBLog.Level.VERBOSE) {
            // keep verbose logs only locally
            LogDatabase.initialize(context);
            JSONObject logContext = MIBManager.getInstance().getLogContext();
            try {
                LogDatabase.getInstance().insertLog(level, tag, msg, logContext, tr);
            } catch (MIBException e) {
                MIBLog.logError(MIBRemoteLogService.tag, "Fail to add log to db", e, false);
            }

            // Uploads are scheduled from here only while the app is in the foreground. In the
            // background, the service's own onDestroy decides about restarts.
            if (MIBHelpers.isAppInForeground(context)) {
                long delayRemoteLogForeground =  MIBManager.Configuration.getDelayRemoteLogForeground();
                long now = System.currentTimeMillis();
                Long lastScheduleTime = MIBRemoteLogServiceRestarter.getLastRestartTime();
                // Schedules again when no restart time is recorded, when the recorded time lies
                // more than the configured delay ahead, or when it is already past. For example,
                // with a delay of 5000 ms and a recorded time 2000 ms ahead, the difference of
                // 2000 is neither above 5000 nor negative, so the pending schedule is kept.
                if (lastScheduleTime == null ||
                        (lastScheduleTime - now) > delayRemoteLogForeground ||
                        (lastScheduleTime - now) < 0) {
                    // we schedule a new request only if we haven't one previously scheduled
                    MIBRemoteLogServiceRestarter restarter = new MIBRemoteLogServiceRestarter(context);
                    restarter.scheduleRestart();
                }
            }
        }
    }

    /**
     * The foreground notification is used only when background mode is enabled and the app is
     * hidden or the device is locked, and only on API 26 or later. Otherwise the service runs as a
     * plain started service. START_STICKY asks the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MIBLog.logVerbose(tag, "onStartCommand => id: " + startId, false);

        loadSettings();

        // Clearing the recorded restart time lets handleLog see no pending schedule and schedule
        // again.
        MIBSharedSecureSettings.remove("MIB_BKG_LOG_RESTART_TIME");

        if (backgroundEnabled && (
            !MIBHelpers.isAppInForeground(this) ||
            MIBHelpers.isDeviceLocked(this)
        )) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotification();
            }
        } else {
            MIBLog.logVerbose(tag, "Start a background service", false);
        }

        processLogRequest(intent);

        return START_STICKY;
    }

    /**
     * Binding reports enabled only when background mode is off, using the flag as it was last
     * loaded.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        binder.enabled = !backgroundEnabled;
        return binder;
    }

    /**
     * Each service instance has one binder, and getService hands a bound client the enclosing
     * service so the client can call it directly.
     */
    final public LocalBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {
        public boolean enabled = false;
        public MIBRemoteLogService getService() {
            return MIBRemoteLogService.this;
        }
    }

    /**
     * Fetches up to 100 entries and turns each one into a JSON object holding the timestamp, the
     * level, the app package name from the device info, a text line, and the entry's context as
     * meta.
     */
    public void processLogRequest(Intent intent) {
        MIBLog.logDebug(tag, "Processing push Log request", false);

        try {
            LogDatabase.initialize(this);

            LogDatabase.LogBatch logBatch = LogDatabase.getInstance().fetchLogs(100);
            JSONObject payload = new JSONObject();
            JSONArray lines = new JSONArray();
            JSONObject infos = MIBHelpers.getDeviceInfoJson(getBaseContext());
            for (LogDatabase.LogEntry logEntry: logBatch.getLogs()) {
                JSONObject lineData = new JSONObject();
                String detail = logEntry.getDetail();
                lineData.put("timestamp", logEntry.getTimestamp());
                lineData.put("level", logEntry.getLevel());
                lineData.put("app",infos.get("APP_PKG_NAME"));
                // The line holds the tag between slashes, then the message, then the detail only
                // when it is present. For example, tag Net, text timeout and detail 503 give
                // "/Net/ timeout / detail: 503".
                lineData.put(
                        "line", String.format(
                                "/%s/ %s%s",
                                logEntry.getTag(),
                                logEntry.getText(),
                                MIBHelpers.isNullOrEmpty(detail) ? "" : " / detail: " + detail
                        )
                );
                lineData.put("meta", logEntry.getContextInfo());
                lines.put(lineData);
            }

            // An empty batch stops the service at once. A non-empty batch stops it later from the
            // request callbacks. An exception here is only logged and does not stop the service.
            if (lines.length() != 0) {
                payload.put("lines", lines);
                sendLogBatch(logBatch, payload);
                MIBLog.logVerbose(tag, "Attempt to send all data to server", false);
            } else {
                MIBLog.logVerbose(tag, "No log lines to send. Stop the service", false);
                stopSelf();
            }
        } catch (MIBException eLog) {
            MIBLog.logError(tag, "Fail to process log", eLog, false);
        } catch (JSONException eJSON) {
            MIBLog.logError(tag, "Failed to create json", eJSON, false);
        }
    }

    /**
     * Posts the payload tagged with two extra version labels. On failure, the batch's entries go
     * back to pending and the error counter grows. On success, they are purged and the counter is
     * reset. Both paths call stopSelf, which leads to onDestroy and its restart decision.
     */
    public void sendLogBatch(
            final LogDatabase.LogBatch logBatch, JSONObject payload
    ) {
        ArrayList<String> extraVersions = new ArrayList<>();
        extraVersions.add("MIBSDK_ANDROID");
        extraVersions.add("MIBSDK_ANDROID_4.10.3-store");

        postRequest = new MIBRequestPostLogDna(this, extraVersions) {
            @Override
            public void onErrorResponse(MIBException error) {
                // Failure details are logged only when the log level is VERBOSE.
                if (MIBLog.getLevel() == MIBLog.Level.VERBOSE) {
                    MIBLog.logError("MIBRequestPostLogDna", "Failed to send logs", error, false);
                }
                incrementErrorCount();
                try {
                    logBatch.resetPendingLogs(MIBRemoteLogService.this.getBaseContext());
                } catch(MIBException e) {
                    if (MIBLog.getLevel() == MIBLog.Level.VERBOSE) {
                        MIBLog.logError("MIBRequestPostLogDna", "hasFailedToSend error", e, false);
                    }
                }
                MIBRemoteLogService.this.stopSelf();
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                MIBLog.logVerbose("MIBRequestPostLogDna", "Remote log successfully sent", false);
                try {
                    logBatch.purgeSentLogs(MIBRemoteLogService.this.getBaseContext());
                } catch (MIBException e) {
                    MIBLog.logError("MIBRequestPostLogDna", "isSuccessfullySent error", e, false);
                }
                resetErrorCount();
                MIBRemoteLogService.this.stopSelf();
            }
        };
        postRequest.launch(payload, false);
    }

    /**
     * Sets up the log context before any MIBLog call and writes through the platform Log directly.
     * If that setup fails, the method returns without the verbose message.
     */
    @Override
    public void onCreate() {
        final String fullTag = "/MIB/" + MIBRemoteLogService.tag;
        if (getBaseContext() != null) {
            try {
                MIBManager.getInstance().initLogContext(getBaseContext());
            } catch (MIBException e) {
                Log.e(fullTag, "onCreate: fail to initLog", e);
                return;
            }
        }
        if (MIBLog.getLevel() == MIBLog.Level.VERBOSE) {
            Log.v(fullTag, "Instantiate service");
        }
    }

    /**
     * Decides whether to run again. A restart is scheduled when the app is visible and the device
     * is unlocked, or when background mode, remote logging and pending logs all hold. The hasLogs
     * query runs only in background mode, so otherwise logsAreAwaited stays false. An exception
     * skips the database close, but super.onDestroy always runs in the finally block.
     */
    @Override
    public void onDestroy() {
        try {
            if (getBaseContext() != null) {
                MIBManager.getInstance().initLogContext(getBaseContext());
            }
            MIBLog.logVerbose(tag, "onDestroy", false);

            loadSettings();
            boolean logsAreAwaited = false;
            if (backgroundEnabled) {
                logsAreAwaited = LogDatabase.getInstance().hasLogs();
                if (!logsAreAwaited) {
                    MIBLog.logDebug(tag, "Has no log to send", false);
                }
            }
            boolean appIsInForeground = MIBHelpers.isAppInForeground(this) && !MIBHelpers.isDeviceLocked(this);
            boolean attemptASchedule = backgroundEnabled &&
                    MIBManager.isRemoteLogEnabled() &&
                    logsAreAwaited;

            // if the log service still has work to do, relaunch it
            if (appIsInForeground || attemptASchedule) {
                if (appIsInForeground) {
                    MIBLog.logVerbose(tag, "Since the app is in foreground, schedule a new attempt.", false);
                } else {
                    MIBLog.logVerbose(
                        tag,
                        "Since app is not in foreground and " +
                        "all logs aren't already, schedule a new attempt.",
                        false
                    );
                }
                MIBRemoteLogServiceRestarter restarter = new MIBRemoteLogServiceRestarter(this);
                restarter.scheduleRestart();
            } else {
                MIBLog.logVerbose(
                    tag,
                    "Since the app is down or in background or device is locked and " +
                    "no more logs are awaited or the background log is disabled, " +
                    "do not relaunch the log service.",
                    false
                );
            }
            LogDatabase.getInstance().close();
        } catch (MIBException e) {
            MIBLog.logError(tag, "Cannot check if has log to send", e, false);
        } finally {
            super.onDestroy();
        }
    }
}
