/*
 * A broadcast receiver that, when its alarm fires, decides whether to start the remote log service
 * and how to start it. onReceive sets up the shared secure settings. It then stops early if remote
 * logging is off, if background logging is off while the app is not in the foreground or the
 * device is locked, or if the service already runs. On API 26+ with the app in the background or
 * the device locked, it binds to the service; once connected, it starts the service in the
 * foreground, calls startForegroundNotification itself and unbinds. Otherwise it uses
 * startService. scheduleRestart picks a delay, stores the target time in settings and sets an
 * alarm that broadcasts back to this receiver. Every instance method reads the shared context
 * field, so it must be set by the constructor or onReceive first.
 */
package com.obvobex.sdk;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

/** Receives the restart alarm and starts the {@link MIBRemoteLogService} when needed.
  */
public final class MIBRemoteLogServiceRestarter extends BroadcastReceiver {

  public static String logTag = "MIBRemoteLogServiceRestarter";

  /**
   * Used only by the bind in onReceive; its callbacks read the context field that onReceive has
   * just set.
   */
  public ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    @RequiresApi(Build.VERSION_CODES.O)
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

      // Assumes the service returns its LocalBinder; any other binder type would throw
      // ClassCastException here.
      MIBRemoteLogService.LocalBinder binder = (MIBRemoteLogService.LocalBinder) iBinder;
      final MIBRemoteLogService remoteLogService = binder.getService();

      Intent rmtLogServiceIntent = new Intent(context, MIBRemoteLogService.class);

      MIBLog.logVerbose(getLogTag(), "in onServiceConnected: App is not running or is in background => start foreground service",false);

      // The start request goes first and flags the intent as a foreground start; the notification
      // is then shown right away instead of waiting for onStartCommand.
      startForegroundService(rmtLogServiceIntent);


      MIBLog.logVerbose(getLogTag(), "in onServiceConnected: do not wait for onStartCommand and launch startForeground",false);
      remoteLogService.startForegroundNotification();

      //unbind
      context.unbindService(this);

    }

    // This callback and the two after it only log, so in those cases the service is neither
    // started nor unbound here.
    @Override
    public void onNullBinding(ComponentName componentName) {
      MIBLog.logVerbose(getLogTag(), "Bind was null",false);
    }

    @Override
    public void onBindingDied(ComponentName componentName) {
      MIBLog.logVerbose(getLogTag(), "Binding has dead",false);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      MIBLog.logVerbose(getLogTag(), "MIBRemoteLogService is disconnected",false);
    }
  };

  public Context context;

  /** Retrieve the last restart time in the shared settings.
   * @return Last restart time in the shared settings
   */
  public static Long getLastRestartTime() {

    // Stays null when the read fails, so callers must handle a null result.
    Long restartTime = null;

    try{
      // Same key that scheduleRestart writes, so this holds the wall-clock millis of the pending
      // alarm.
      restartTime = MIBSharedSecureSettings.getLong("MIB_BKG_LOG_RESTART_TIME");
    }catch(MIBException e){
      MIBLog.logError(logTag, "Cannot read BKG_LOG_RESTART_TIME_KEY in shared settings", e,false);
    }

    return restartTime;

  }

  public static String getLogTag() {
    return logTag;
  }


  /**
   * Sets the static started flag to true before the start request, undoing the reset to false made
   * in onReceive.
   */
  @RequiresApi(Build.VERSION_CODES.O)
  private void startForegroundService(Intent rmtLogServiceIntent) {
    rmtLogServiceIntent.putExtra("MIB_BKG_LOG_START_FOREGROUND_SERVICE", true);
    MIBRemoteLogService.started = true;
    context.startForegroundService(rmtLogServiceIntent);
  }

  /** Check if the remote log service is running.
   */
  private boolean isServiceRunning() {

    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Matches on the service class name only; the first match ends the scan.
    for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if(MIBRemoteLogService.class.getName().equals(service.service.getClassName())) {
        MIBLog.logVerbose(logTag, "Service " + logTag + " is running.",false);
        return true;
      }
    }
    MIBLog.logVerbose(logTag, "Service MIBLogRemoteService isn't running.",false);
    return false;
  }

  /** @return relaunch delay for the {@link MIBRemoteLogService} server call.
   */
  public long getRestartDelay() {

    //are logs present ?
    boolean areLogs = false;

    // If the database check throws, areLogs stays false, so a locked device falls through to the
    // background delay.
    try{
      areLogs = LogDatabase.getInstance().hasLogs();
    }catch (MIBException e){
      MIBLog.logError(logTag, "Cannot check if there are logs in db", e,false);
    }

    boolean isDeviceLocked = MIBHelpers.isDeviceLocked(context);
    boolean appInForeground = MIBHelpers.isAppInForeground(context);
    int errorCount = MIBRemoteLogService.getErrorCount();

    // When unlocked, only foreground state matters. When locked, the foreground delay needs
    // foreground, pending logs and zero errors together. Example: locked, foreground, logs
    // present, errorCount 1 gives the background delay.
    if(!isDeviceLocked) {
      if(MIBHelpers.isAppInForeground(context)) {
        return MIBManager.Configuration.getDelayRemoteLogForeground();
      } else {
        return MIBManager.Configuration.getDelayRemoteLogBackground();
      }
    } else {
      if(appInForeground && areLogs && errorCount == 0) {
        return MIBManager.Configuration.getDelayRemoteLogForeground();
      } else {
        return MIBManager.Configuration.getDelayRemoteLogBackground();
      }
    }
  }

  /** Schedule the next run of the service.
   * Add the restart time in the shared settings.
   */
  public void scheduleRestart() {

    MIBLog.traceEnter(logTag);

    // Intent info
    Intent i = new Intent(context, MIBRemoteLogServiceRestarter.class);
    // The fixed request code with FLAG_CANCEL_CURRENT replaces any earlier pending restart, so at
    // most one is outstanding. FLAG_ONE_SHOT lets it fire once.
    PendingIntent pi =
        PendingIntent.getBroadcast(context, 666001, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

    // Compute computation info
    AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    long delay = getRestartDelay();
    // Example: now 1,000,000 ms and delay 30,000 ms give 1,030,000. That value is both stored and
    // used as the RTC trigger, which is in wall-clock millis.
    long restartTime = System.currentTimeMillis() + delay;

    //replace restartTime in shared settings
    try{
      MIBSharedSecureSettings.putLong("MIB_BKG_LOG_RESTART_TIME", restartTime);
    }catch(MIBException e){
      // A failed write still lets the alarm be set, so the stored restart time can then be older
      // than the real alarm.
      MIBLog.logError(logTag, "Failed to update settings for BKG_LOG_RESTART_TIME_KEY, with value "+delay,false);
    }

    MIBLog.logVerbose(logTag, "Schedule a new mib log server call in: " + delay + "ms.", false);


    // RTC_WAKEUP wakes the device. set() is inexact on API 19+, so the broadcast may arrive later
    // than restartTime.
    alm.set(AlarmManager.RTC_WAKEUP, restartTime, pi);


  }

  /**
   * Leaves context null until onReceive sets it; no instance method may be called before that.
   */
  public MIBRemoteLogServiceRestarter() {
  }

  public MIBRemoteLogServiceRestarter(Context context) {
    this.context = context;
  }

  /** Receive broadcast intent and perform checks before starting or not the {@link MIBRemoteLogService}
   * @param context
   * @param intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {

    MIBLog.logVerbose(logTag, "Restart Intent received",false);

    // Kept so the helper methods and serviceConnection, which run later or outside this call, can
    // reach it.
    this.context = context;
    //init the shared settings
    try{
      // Settings must be ready before the enable checks below. On failure the service is not
      // started and no new restart is scheduled here.
      MIBSharedSecureSettings.init(context);
    }catch (MIBException e){
      MIBLog.logError(logTag, "OnReceive, cannot get shared prefs", e);
      return;
    }

    //do not launch service if remote log are disabled
    //check the app condition
    if(!MIBManager.getInstance().isRemoteLogEnabled()){
      MIBLog.logVerbose(logTag, "Remote log is disabled => don't start the service",false);
      return;
    }

    //do not launch service if background is disabled
    // and app is in background or device is locked
    if(!MIBRemoteLogService.isBackgroundEnabled()
        && (!MIBHelpers.isAppInForeground(this.context) || MIBHelpers.isDeviceLocked(context))){

      MIBLog.logVerbose(logTag, "Background remote log is disabled => don't start the service",false);
      return;
    }

    //if the service already run => don't launch a new one
    if(isServiceRunning()){
      MIBLog.logVerbose(logTag, "Service already running => don't restart the service.",false);
      return;
    }

    MIBLog.logVerbose(logTag, "Trying to restart the log service.",false);

    //intent to launch the service
    Intent rmtLogServiceIntent = new Intent(context, MIBRemoteLogService.class);
    //reset started value in log service
    MIBRemoteLogService.started = false;

    // Below API 26, startService is always used with the foreground extra false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      if(!MIBHelpers.isAppInForeground(this.context)
          || MIBHelpers.isDeviceLocked(context)) {

        MIBLog.logVerbose(logTag, "App is not running or in background or device is locked => start foreground service",false);

        //try to bind RemoteLogService
        try {
          MIBLog.logVerbose(getLogTag(), "Bind service RemoteLogService",false);

          // BIND_AUTO_CREATE creates the service if needed; the real start happens later in
          // onServiceConnected.
          context.getApplicationContext().bindService(rmtLogServiceIntent,
              serviceConnection,
              Context.BIND_AUTO_CREATE);

        } catch (RuntimeException e) {
          //just in case bindService throw RuntimeException
          MIBLog.logVerbose(getLogTag(), "Fail to bind service RemoteLogService, try to start foreground service", false);

          //launch service
          MIBLog.logVerbose(logTag, "in onReceive: App is not running or is in background => start foreground service",false);

          // Fallback path: starts in the foreground without the immediate
          // startForegroundNotification call that the bind path makes.
          startForegroundService(rmtLogServiceIntent);
        }

      }else{
        // Foreground and unlocked on API 26+: a plain start with the extra false is enough.
        MIBLog.logVerbose(logTag, "App is in foreground => start background service",false);
        rmtLogServiceIntent.putExtra("MIB_BKG_LOG_START_FOREGROUND_SERVICE", false);
        context.startService(rmtLogServiceIntent);
      }

    } else {

      MIBLog.logVerbose(logTag, "Start service",false);
      rmtLogServiceIntent.putExtra("MIB_BKG_LOG_START_FOREGROUND_SERVICE", false);
      context.startService(rmtLogServiceIntent);
    }

  }
}
