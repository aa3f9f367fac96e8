/*
 * Process-wide crash handler that logs the stack trace of any uncaught throwable, checks it for a
 * known pattern, and then hands off to the previously installed handler. install must be called to
 * chain it in. On a match, it calls MIBManager.destroyService with a task that uninstalls the TA
 * through MIBTa, passing the app data path kept in the static deviceInfo.
 */
package com.obvobex.sdk;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class MIBUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static Thread.UncaughtExceptionHandler defaultHandler;
    public static String deviceInfo;

    public MIBUncaughtExceptionHandler(Context context) {
        // deviceInfo holds the app data path rather than device details; checkDump passes it to
        // uninstallTA.
        MIBUncaughtExceptionHandler.deviceInfo = MIBHelpers.getAppDataPath(context);
        MIBLog.logDebug("MIBUncaughtExceptionHandler", "Set uncaught exception handler");
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Plain substring match of the whole dump against a fixed list of stack frame names.
     */
    private boolean isTaCorruption(String dump) {
        ArrayList<String> taCorruptionPatterns = new ArrayList<String>() {{
            add("com.gemalto.inblue.taadmin.TaAdmin.notifyProgress");
        }};

        for (String pattern : taCorruptionPatterns)
            if (dump.contains(pattern))
                return true;

        return false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // App has crashed
        MIBLog.logError("MIBUncaughtExceptionHandler", "App has crashed");
        StringWriter stackTrace = new StringWriter();

        // The finally block runs even if logging or checkDump throws. It hands the crash to the
        // saved handler, or kills the process when none was saved.
        try (PrintWriter printWriter = new PrintWriter(stackTrace)) {

            throwable.printStackTrace(printWriter);
            printWriter.close();
            String dump = stackTrace.toString();

            MIBLog.logError("MIBUncaughtExceptionHandler", "Crash: " + dump);

            // Check the dump
            checkDump(dump);

        } catch (Exception e) {
            MIBLog.logError("MIBUncaughtExceptionHandler", "Cannot create printWriter", e);
        } finally {
            // Now, call default handler
            if (defaultHandler != null)
                defaultHandler.uncaughtException(thread, throwable);
            else
                android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public static void install(Context context) {
        // The previous default handler is saved before replacement so uncaughtException can chain
        // to it.
        MIBUncaughtExceptionHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new MIBUncaughtExceptionHandler(context));
    }

    private void checkDump(String dump) {
        // MIBTa is fetched before the check and captured by the uninstall task.
        MIBTa mibTa = MIBTa.getInstance();
        if (isTaCorruption(dump)) {

            MIBLog.logWarn("MIBUncaughtExceptionHandler", "TA corruption detected in dump.");
            MIBManager.destroyService(new java.lang.Runnable(){
                public void run(){
                    mibTa.uninstallTA(MIBUncaughtExceptionHandler.getDeviceInfo()); } });

        }
    }
}
