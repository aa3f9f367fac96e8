package com.obvobex.sdk;

import android.content.Context;
import android.util.Log;

/**
 * All state is static and shared across the process. Only init is synchronized, so level and the
 * sinks can be read and changed from any thread without locking.
 */
public class MIBLog {

    public static boolean fileLoggingEnabled;
    public static LogFile logWriter;
    public static boolean initialized;
    public static String logTag = "MIBLog";
    /**
     * The default ERROR lets only error messages through. A null level makes every log call throw
     * a NullPointerException from the switch in priorityOf.
     */
    public static Level level = Level.ERROR;

    /**
     * Only the first call with fileLoggingEnabled true takes effect. A call with false neither
     * sets initialized nor clears file logging, so a later call with true can still enable it.
     * After that, calls only print a debug line and change nothing.
     */
    public static synchronized void init(final Context context, final boolean fileLoggingEnabled) {
        if (initialized) {
            Log.d("/MIB/MIBLog", "Log already initialized");
        }
        if (fileLoggingEnabled && !initialized) {
            initialized = true;
            MIBLog.fileLoggingEnabled = true;
            // logWriter is set only here, and every logX method forwards remotely only when it is
            // non-null. Remote forwarding therefore stays off until file logging has been
            // initialized.
            logWriter = LogFile.getInstance();
            logWriter.open(context);
        }
    }

    public static Level getLevel() {
        return level;
    }

    public static void setLevel(final Level level) {
        MIBLog.level = level;
    }

    /**
     * Matching is exact and case-sensitive on the enum name, so "info" or null is rejected. ASSERT
     * has no branch and is rejected too. An unknown name is logged as an error before the throw.
     */
    public static Level levelFromName(final String name) throws MIBException {
        if (Level.VERBOSE.name().equals(name)) {
            return Level.VERBOSE;
        }
        if (Level.DEBUG.name().equals(name)) {
            return Level.DEBUG;
        }
        if (Level.INFO.name().equals(name)) {
            return Level.INFO;
        }
        if (Level.WARN.name().equals(name)) {
            return Level.WARN;
        }
        if (Level.ERROR.name().equals(name)) {
            return Level.ERROR;
        }
        if (Level.NONE.name().equals(name)) {
            return Level.NONE;
        }
        logError(logTag, "getLevelFromName: unknown enum name " + name);
        throw new MIBException(MIBError.Name.UNKOWN_LOG_LEVEL_NAME);
    }

    /**
     * Codes are the single letters used by android.util.Log. NONE has no code and cannot be
     * selected here. Lower-case or null input throws.
     */
    public static Level levelFromCode(final String code) throws MIBException {
        if ("V".equals(code)) {
            return Level.VERBOSE;
        }
        if ("D".equals(code)) {
            return Level.DEBUG;
        }
        if ("I".equals(code)) {
            return Level.INFO;
        }
        if ("W".equals(code)) {
            return Level.WARN;
        }
        if ("E".equals(code)) {
            return Level.ERROR;
        }
        if ("A".equals(code)) {
            return Level.ASSERT;
        }
        logError(logTag, "getLevelFromName: unknown code " + code);
        throw new MIBException(MIBError.Name.UNKOWN_LOG_LEVEL_NAME);
    }

    // Higher value means more verbose; ASSERT and NONE map to -1 and disable all output.
    public static int priorityOf(final Level level) {
        switch (level) {
            case VERBOSE:
                return 4;
            case DEBUG:
                return 3;
            case INFO:
                return 2;
            case WARN:
                return 1;
            case ERROR:
                return 0;
            case ASSERT:
            case NONE:
                return -1;
            // Reached only if a constant is added to Level without a case above.
            default:
                Log.e(MIBLog.tagFor(logTag), "Unknown level: " + level.name());
                return -1;
        }
    }

    /**
     * Example: "Ble" becomes "MIB/Ble/". This form is used only for logcat. Remote forwarding uses
     * "MIBSDK/" + tag, and the file gets the bare tag.
     */
    public static String tagFor(final String tag) {
        return String.format("MIB/%s/", tag);
    }

    public static void traceEnter(final String tag) {
        // Index 0 of the stack is traceEnter itself and index 1 is its direct caller. The stack is
        // captured before logVerbose checks the level, so the cost is paid even when VERBOSE
        // output is off. Passing false keeps trace lines out of remote forwarding.
        final Throwable currentThread = new Throwable().fillInStackTrace();
        final StackTraceElement[] stackTraceElements = currentThread.getStackTrace();
        if (stackTraceElements.length <= 1) {
            return;
        }
        logVerbose(tag, new StringBuilder().append("--> enter: ")
                .append(stackTraceElements[1].getClassName())
                .append(".")
                .append(stackTraceElements[1].getMethodName())
                .append(":")
                .append(stackTraceElements[1].getLineNumber()).toString(), false);
    }

    /**
     * Null or empty input yields "". Anything over 1024 characters keeps its first 1024 plus
     * "...", so a 1500-character message becomes 1027 characters. Logcat, remote and file all
     * receive this truncated text.
     */
    public static String truncate(final String msg) {
        if (MIBHelpers.isNullOrEmpty(msg)) {
            return "";
        }
        if (msg.length() > 1024) {
            return msg.substring(0, 1024) + "...";
        } else {
            return msg;
        }
    }

    /**
     * Declared from most to least verbose. Filtering is decided by priorityOf, not by ordinal, and
     * ASSERT and NONE both silence all output.
     */
    public enum Level {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        ASSERT,
        NONE
    }

    /**
     * Log an error message
     *
     * @param tag the tag to query logs
     * @param errorMessage the error message
     */
    public static void logError(final String tag, final String errorMessage) {
        logError(tag, errorMessage, true);
    }

    /**
     * Log an error message
     *
     * @param tag the tag to query logs
     * @param message the error message
     * @param logRemotely the flag to control if this log should be logged remotely
     */
    public static void logError(final String tag, final String message, final boolean logRemotely) {
        // Passes for VERBOSE through ERROR. Only ASSERT and NONE, both priority -1, suppress
        // errors.
        if (priorityOf(level) < priorityOf(Level.ERROR)) {
            return;
        }

        final String msg = truncate(message);
        Log.e(tagFor(tag), msg);
        if (logRemotely && logWriter != null) {
            RemoteLogForwarder.forward(logWriter.context, Level.ERROR, "MIBSDK/" + tag, msg, null);
        }
        if (fileLoggingEnabled) {
            LogFile.getInstance().write(android.util.Log.ERROR, tag, msg, null);
        }
    }

    /**
     * Log an error message
     *
     * @param tag the tag to query logs
     * @param message the error message
     * @param throwable the throwable to log
     */
    public static void logError(final String tag, final String message, final Throwable throwable) {
        logError(tag, message, throwable, true);
    }

    /**
     * Log an error message
     *
     * @param tag the tag to query logs
     * @param message the error message
     * @param throwable the throwable to log
     * @param logRemotely the flag to control if this log should be logged remotely
     */
    public static void logError(final String tag, final String message, final Throwable throwable,
                                final boolean logRemotely) {
        if (priorityOf(level) < priorityOf(Level.ERROR)) {
            return;
        }
        final String msg = truncate(message);
        Log.e(tagFor(tag), msg, throwable);
        if (logRemotely && logWriter != null) {
            RemoteLogForwarder.forward(logWriter.context, Level.ERROR, "MIBSDK/" + tag, msg, throwable);
        }
        if (fileLoggingEnabled) {
            LogFile.getInstance().write(android.util.Log.ERROR, tag, msg, throwable);
        }
    }

    /**
     * Log a warning message
     *
     * @param tag the tag to query logs
     * @param message the warning message
     * @param throwable the throwable to log
     */
    public static void logWarn(final String tag, final String message, final Throwable throwable) {
        logWarn(tag, message, throwable, true);
    }

    /**
     * Log a warning message
     *
     * @param tag the tag to query logs
     * @param message the warning message
     */
    public static void logWarn(final String tag, final String message) {
        logWarn(tag, message, true);
    }

    /**
     * Log a warning message
     *
     * @param tag the tag to query logs
     * @param message the warning message
     * @param logRemote the flag to control if this message should be logged remotely
     */
    public static void logWarn(final String tag, final String message, final boolean logRemote) {
        // Passes when the level is WARN or more verbose.
        if (priorityOf(level) < priorityOf(Level.WARN)) {
            return;
        }

        final String msg = truncate(message);
        Log.w(tagFor(tag), msg);
        if (logRemote && logWriter != null) {
            RemoteLogForwarder.forward(logWriter.context, Level.WARN, "MIBSDK/" + tag, msg, null);
        }
        if (fileLoggingEnabled) {
            LogFile.getInstance().write(android.util.Log.WARN, tag, msg, null);
        }
    }

    /**
     * Log a warning message
     *
     * @param tag the tag to query logs
     * @param message the warning message
     * @param throwable the throwable to log
     * @param logRemote the flag to control if this message should be logged remotely
     */
    public static void logWarn(final String tag, final String message, final Throwable throwable,
                               final boolean logRemote) {
        if (priorityOf(level) < priorityOf(Level.WARN)) {
            return;
        }
        final String msg = truncate(message);
        Log.w(tagFor(tag), msg, throwable);
        if (logRemote && logWriter != null) {
            RemoteLogForwarder.forward(logWriter.context, Level.WARN, "MIBSDK/" + tag, msg, throwable);
        }
        if (fileLoggingEnabled) {
            LogFile.getInstance().write(android.util.Log.WARN, tag, msg, throwable);
        }
    }

    /**
     * Log a info message
     *
     * @param tag the tag to query logs
     * @param message to be logged
     */
    public static void logInfo(final String tag, final String message) {
        logInfo(tag, message, true);
    }

    /**
     * Log a info message
     *
     * @param tag the tag to query logs
     * @param message to be logged
     * @param logRemotely the flag to control if this message should be logged remotely
     */
    public static void logInfo(final String tag, final String message, final boolean logRemotely) {
        if (priorityOf(level) < priorityOf(Level.INFO)) {
            return;
        }
        final String msg = truncate(message);
        Log.i(tagFor(tag), msg);

        if (logRemotely && logWriter != null) {
            RemoteLogForwarder.forward(logWriter.context, Level.INFO, "MIBSDK/" + tag, msg, null);
        }
        if (fileLoggingEnabled) {
            LogFile.getInstance().write(android.util.Log.INFO, tag, msg, null);
        }
    }

    /**
     * Log a debug message
     *
     * @param tag the tag to query logs
     * @param message to be logged
     */
    public static void logDebug(final String tag, final String message) {
        logDebug(tag, message, true);
    }

    /**
     * Log a debug message
     *
     * @param tag the tag to query logs
     * @param message  to be logged
     * @param logRemotely the flag to control if this message should be logged remotely
     */
    public static void logDebug(final String tag, final String message, final boolean logRemotely) {
        if (priorityOf(level) < priorityOf(Level.DEBUG)) {
            return;
        }
        final String msg = truncate(message);
        Log.d(tagFor(tag), msg);
        if (logRemotely && logWriter != null) {
            RemoteLogForwarder.forward(logWriter.context, Level.DEBUG, "MIBSDK/" + tag, msg, null);
        }

        if (fileLoggingEnabled) {
            LogFile.getInstance().write(android.util.Log.DEBUG, tag, msg, null);
        }
    }

    /**
     * Log a debug message
     *
     * @param tag the tag to query logs
     * @param message to be logged
     * @param throwable the throwable to log
     */
    public static void logDebug(final String tag, final String message, final Throwable throwable) {
        // This overload has no remote flag and forwards whenever logWriter is set.
        if (priorityOf(level) < priorityOf(Level.DEBUG)) {
            return;
        }
        final String msg = truncate(message);
        Log.d(tagFor(tag), msg, throwable);
        if (logWriter != null) {
            RemoteLogForwarder.forward(logWriter.context, Level.DEBUG, "MIBSDK/" + tag, msg, throwable);
        }
        if (fileLoggingEnabled) {
            LogFile.getInstance().write(android.util.Log.DEBUG, tag, msg, throwable);
        }
    }

    /**
     * Log a verbose message
     *
     * @param tag the tag to query logs
     * @param message the verbose message
     */
    public static void logVerbose(final String tag, final String message) {
        logVerbose(tag, message, true);
    }

    /**
     * Log a verbose message
     *
     * @param tag the tag to query logs
     * @param message the verbose message
     * @param logRemote the flag to control if this message should be logged remotely
     */
    public static void logVerbose(final String tag, final String message, final boolean logRemote) {
        if (priorityOf(level) < priorityOf(Level.VERBOSE)) {
            return;
        }
        final String msg = truncate(message);
        Log.v(tagFor(tag), msg.toString());
        if (logRemote && logWriter != null) {
            RemoteLogForwarder.forward(logWriter.context, Level.VERBOSE, "MIBSDK/" + tag, msg,
                    null);
        }

        if (fileLoggingEnabled) {
            LogFile.getInstance().write(android.util.Log.VERBOSE, tag, msg, null);
        }
    }

}
