/*
 * Installs a process-wide uncaught exception handler that appends the stack trace of a crash
 * touching this library's package to a private app file. It then hands the crash on to the handler
 * that was the default before it. register and unregister swap it in and out through the static
 * instance. On a later run, hasCrashReport checks for the file, and getCrashReport reads it line
 * by line and deletes it.
 */
package fr.pelderio.sop.vk.internal;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class VirtualKeyCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "vkcrash";
    public static final String FILE_NAME = "virtualkey_crash";

    public static VirtualKeyCrashHandler sInstance = null;

    public final Context mContext;
    public final Thread.UncaughtExceptionHandler mLegacyExceptionHandler;

    public VirtualKeyCrashHandler(final Context context, final Thread.UncaughtExceptionHandler previousHandler) {
        mContext = context;
        mLegacyExceptionHandler = previousHandler;
    }

    /**
     * The file is deleted even when reading fails, so a report can be fetched once; with no file
     * the open throws, is logged, and an empty array comes back.
     */
    public static String[] getCrashReport(final Context context) {
        final List<String> lines = new ArrayList<>();
        try {
            InputStream inputStream = context.openFileInput(FILE_NAME);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = bufferedReader.readLine();
            while (line != null) {
                lines.add(line);
                line = bufferedReader.readLine();
            }
        } catch (final IOException exception) {
            Log.e(TAG, "Exception in crash handler:" + exception);
        }
        context.deleteFile(FILE_NAME);
        return lines.toArray(new String[0]);
    }

    /**
     * Only checks that the file exists; an empty file still counts.
     */
    public static boolean hasCrashReport(final Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        return file.exists();
    }

    /**
     * A second call does nothing, so the captured previous handler is never this one; holding the
     * application context keeps the static field from pinning a shorter-lived context.
     */
    public static void register(final Context context) {
        if (sInstance == null) {
            Log.i(TAG, "Register VK handler exception, legacy one is still called by this new one");
            sInstance = new VirtualKeyCrashHandler(context.getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(sInstance);
        }
    }

    /**
     * Restores the handler that was the default at registration, even if another was installed
     * since.
     */
    private void selfUnregister() {
        Thread.setDefaultUncaughtExceptionHandler(mLegacyExceptionHandler);
    }

    /**
     * Looks only at the thrown object's own frames, not those of its causes; one frame whose class
     * name starts with the library package is enough.
     */
    public static boolean shouldReportError(final Throwable exception) {
        for (StackTraceElement element : exception.getStackTrace()) {
            if (element.getClassName().startsWith("fr.pelderio.sop.vk."))
                return true;
        }
        return false;
    }

    public static void unregister() {
        if (sInstance != null) {
            Log.i(TAG, "Unregister VK handler exception, legacy one is now the only one called");
            sInstance.selfUnregister();
            sInstance = null;
        }
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable exception) {
        Log.e(TAG, "Process exception");
        if (shouldReportError(exception)) {
            Log.e(TAG, "Exception is from us!");
            try {
                // MODE_APPEND keeps earlier traces, so several crashes before the next read end up
                // in one report.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(FILE_NAME, Context.MODE_APPEND));
                exception.printStackTrace(new PrintWriter(outputStreamWriter, true));
                outputStreamWriter.close();
            } catch (final IOException writeException) {
                Log.e(TAG, "Exception in crash handler:" + writeException);
            }
        }
        // Chaining to the previous handler keeps the platform's usual crash handling; when there
        // was none, nothing else is called.
        if (mLegacyExceptionHandler != null)
            mLegacyExceptionHandler.uncaughtException(thread, exception);
    }
}
