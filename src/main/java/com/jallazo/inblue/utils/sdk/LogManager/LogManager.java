/*
 * Static logger that mirrors messages to Logcat and appends each one as a CSV record to a log
 * file. init stores the Context, picks the log levels, deletes an oversized file and subscribes a
 * LogWriter to the shared subject. The level methods format a LogFormat and push its line into the
 * subject. The subject batches lines every 500 ms and hands each batch to LogWriter, which appends
 * it to the file. isLogEnabled also chooses the file location everywhere: the external cache
 * directory when true, internal app storage when false. readLastLogs reads the same file back and
 * filters it by level mask.
 */
package com.jallazo.inblue.utils.sdk.LogManager;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import app.support.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A very simple Logger helper class
 */
public class LogManager {
    public static final String LOG_FILE_NAME = "inBlue-logs.csv";
    public static final String TAG = "LogManager";
    /**
     * Maximum file size to save logs (in Kb)
     */
    public static final int FILE_SIZE_MAX = 5120;
    /**
     * Decides both whether messages also go to Logcat and which of the two file locations every
     * read, write, size and delete uses.
     */
    public static boolean isLogEnabled = false;
    /**
     * Per-level switches checked by d, e, i, v and w; only errors are recorded unless init or
     * setConfiguation changes them.
     */
    public static boolean _isWriteErrorEnabled = true;
    public static boolean _isWriteWarningEnabled = false;
    public static boolean _isWriteDebugEnabled = false;
    public static boolean _isWriteInfoEnabled = false;
    public static boolean _isWriteVerboseEnabled = false;
    /**
     * Stays null until init; every level method does nothing while it is null, and the file
     * helpers dereference it directly.
     */
    public static Context _context = null;
    /**
     * Logs are flushed to the file every 500 ms so they are not kept in memory.
     */
    public static final long BUFFER_PERIOD = 500;
    public static final TimeUnit BUFFER_TIME_UNIT = TimeUnit.MILLISECONDS;

    /**
     * toSerialized lets the level methods call onNext from several threads, with emissions passed
     * downstream one at a time.
     */
    public static Subject<String> logs = PublishSubject.<String>create().toSerialized();

    /**
     * When called before init with isLogEnabled true, init overwrites these flags with all true,
     * so call it afterwards to keep a narrower set.
     */
    public static void setConfiguation(boolean isWriteErrorEnabled, boolean isWriteWarningEnabled, boolean isWriteDebugEnabled, boolean isWriteInfoEnabled, boolean isWriteVerboseEnabled) {
        _isWriteErrorEnabled = isWriteErrorEnabled;
        _isWriteWarningEnabled = isWriteWarningEnabled;
        _isWriteDebugEnabled = isWriteDebugEnabled;
        _isWriteInfoEnabled = isWriteInfoEnabled;
        _isWriteVerboseEnabled = isWriteVerboseEnabled;
    }

    /**
     * The context and isLogEnabled must be set before getFileSize, which reads the file from the
     * directory they select.
     */
    public static void init(Context context, boolean isLogEnabled) {
        LogManager._context = context;
        LogManager.isLogEnabled = isLogEnabled;

        if (LogManager.isLogEnabled) {
            _isWriteErrorEnabled = true;
            _isWriteWarningEnabled = true;
            _isWriteDebugEnabled = true;
            _isWriteInfoEnabled = true;
            _isWriteVerboseEnabled = true;
        }

        // Sizes are whole kilobytes: a 5,243,904-byte file is 5121 KB and is deleted, while one of
        // exactly 5120 KB is kept.
        if (getFileSize() > FILE_SIZE_MAX) {
            removeFile();
        }

        initLogWriter();
    }

    /**
     * Same pattern as e, i, v and w: check the level flag and context, optionally print to Logcat,
     * then queue the formatted record; a failed format is printed and dropped.
     */
    public static void d(final String tag, final String message) {
        if (_isWriteDebugEnabled && _context != null) {
            if (LogManager.isLogEnabled) {
                Log.d(tag, message);
            }
            try {
                Date date = new Date();
                LogFormat log = new LogFormat(date, LogFormat.LOG_DEBUG, tag, message);
                write(log.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public static void e(final String tag, final String message) {
        if (_isWriteErrorEnabled && _context != null) {
            if (LogManager.isLogEnabled) {
                Log.e(tag, message);
            }

            try {
                Date date = new Date();
                LogFormat log = new LogFormat(date, LogFormat.LOG_ERROR, tag, message);
                write(log.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The throwable reaches only Logcat; the file record holds just the message.
     */
    public static void e(final String tag, final String message, Throwable exception) {
        if (_isWriteErrorEnabled && _context != null) {
            if (LogManager.isLogEnabled) {
                Log.e(tag, message, exception);
            }
            try {
                Date date = new Date();
                LogFormat log = new LogFormat(date, LogFormat.LOG_ERROR, tag, message);
                write(log.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getFileSize() {
        int fileSize = 0;
        if (isLogEnabled) {
            fileSize = getVisibleFileSize(LOG_FILE_NAME);
        } else {
            fileSize = getHiddenFileSize(LOG_FILE_NAME);
        }
        return fileSize;
    }

    public static int getHiddenFileSize(String filename) {
        File file = _context.getFilesDir();
        File fileTemp = new File(file, filename);

        // Integer division truncates, and a missing file has length 0, so anything under 1024
        // bytes reports 0.
        return Integer.parseInt(String.valueOf(fileTemp.length() / 1024));
    }

    public static int getVisibleFileSize(String filename) {
        File file = _context.getExternalCacheDir();
        File fileTemp = new File(file, filename);

        return Integer.parseInt(String.valueOf(fileTemp.length() / 1024));
    }

    public static void i(final String tag, final String message) {
        if (_isWriteInfoEnabled && _context != null) {
            if (LogManager.isLogEnabled) {
                Log.i(tag, message);
            }

            try {
                Date date = new Date();
                LogFormat log = new LogFormat(date, LogFormat.LOG_INFO, tag, message);
                write(log.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The timed buffer collects every line pushed during each 500 ms window into one list.
     * LogWriter receives that list off the logging thread, and the list can be empty when nothing
     * was logged. Without this subscription, lines sent to the PublishSubject are lost.
     */
    public static void initLogWriter() {
        logs
                .buffer(BUFFER_PERIOD, BUFFER_TIME_UNIT)
                .subscribeOn(Schedulers.io())
                .subscribe(new LogWriter());
    }

    /**
     * Returns null when the file does not exist; the caller owns and must close the reader.
     */
    public static BufferedReader readFromHiddenFile(String filename) {
        BufferedReader fileReader = null;
        try {
            FileInputStream fis = _context.openFileInput(filename);
            InputStreamReader isr = new InputStreamReader(fis);
            fileReader = new BufferedReader(isr);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fileReader;
    }

    public static BufferedReader readFromVisibleFile(String filename) {
        BufferedReader fileReader = null;

        File file = _context.getExternalCacheDir();
        File fileTemp = new File(file, filename);

        try {
            fileReader = new BufferedReader(new FileReader(fileTemp));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fileReader;
    }

    /**
     * Reads the whole file, keeps records whose level matches the logType mask, and returns the
     * last 'lines' of them. With 10 matches and lines = 3, subList(7, 10) returns the newest
     * three; with lines above 10 the start clamps to 0. Lines still buffered in the subject are
     * not yet in the file.
     */
    public static List<LogFormat> readLastLogs(int lines, int logType) {
        List<LogFormat> tags = new ArrayList<>();
        List<LogFormat> res = new ArrayList<>();

        BufferedReader lireBuff = null;

        if (isLogEnabled) {
            lireBuff = readFromVisibleFile(LOG_FILE_NAME);
        } else {
            lireBuff = readFromHiddenFile(LOG_FILE_NAME);
        }

        try {
            String ligne;

            // a missing log file leaves the reader null and falls through to NO_LOGS
            while (lireBuff != null && (ligne = lireBuff.readLine()) != null) {
                try {
                    LogFormat log = new LogFormat(ligne);
                    // Lines that fail to parse are skipped by the catch below and do not stop the
                    // read.
                    if ((log.getType() & logType) != 0) {
                        tags.add(log);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (lireBuff != null) {
                lireBuff.close();
            }

            if (tags.size() > 0) {
                // The result is a view backed by the tags list, not a separate copy.
                res = tags.subList(Math.max(tags.size() - lines, 0), tags.size());
            } else {
                // When nothing matches, callers receive one placeholder info record with the
                // message NO_LOGS instead of an empty list.
                res.add(new LogFormat(new Date(), LogFormat.LOG_INFO, "readLastLogs", "NO_LOGS"));
            }
        } catch (IOException e) {
            // An IOException while reading leaves res as the empty list created above.
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Deletes whichever file the current isLogEnabled value points to; the file in the other
     * location is left untouched.
     */
    public static void removeFile() {
        if (isLogEnabled) {
            removeVisibleFile(LOG_FILE_NAME);
        } else {
            removeHiddenFile(LOG_FILE_NAME);
        }
    }

    public static void removeHiddenFile(String filename) {
        File file = _context.getFilesDir();
        File fileTemp = new File(file, filename);

        // The result of delete is ignored, so a missing file is not an error.
        fileTemp.delete();
    }

    public static void removeVisibleFile(String filename) {
        File file = _context.getExternalCacheDir();

        File fileTemp = new File(file, filename);

        fileTemp.delete();
    }

    public static void v(final String tag, final String message) {
        if (_isWriteVerboseEnabled && _context != null) {
            if (LogManager.isLogEnabled) {
                Log.v(tag, message);
            }
            try {
                Date date = new Date();
                LogFormat log = new LogFormat(date, LogFormat.LOG_VERBOSE, tag, message);
                write(log.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public static void w(final String tag, final String message) {
        if (_isWriteWarningEnabled && _context != null) {
            if (LogManager.isLogEnabled) {
                Log.w(tag, message);
            }

            try {
                Date date = new Date();
                LogFormat log = new LogFormat(date, LogFormat.LOG_WARNING, tag, message);
                write(log.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public static void write(final String message) {
        // Appending the line separator keeps one record per line, which readLastLogs depends on
        // when it reads with readLine.
        logs.onNext(AppUtils.newBuilderWithString(message).append(System.lineSeparator()).toString());
    }

    /**
     * Starts a new thread on each call and appends in MODE_APPEND; null or empty data is skipped.
     */
    public static void writeToHiddenFile(final String filename, final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (data != null && !data.equals("")) {
                    try {
                        FileOutputStream fos = _context.openFileOutput(filename, Context.MODE_APPEND);
                        fos.write(data.getBytes());
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread and appends the whole batch through one stream that
     * try-with-resources closes; write errors go to Logcat only.
     */
    public static void writeToHiddenFile(final String filename, final List<String> data) {
        if (data != null && !data.isEmpty()) {
            try (FileOutputStream fos = _context.openFileOutput(filename, Context.MODE_APPEND)) {
                for (String nextLog : data) {
                    fos.write(nextLog.getBytes());
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public static void writeToVisibleFile(final String filename, final List<String> data) {
        if (data != null && !data.isEmpty()) {
            File file = _context.getExternalCacheDir();

            File fileTemp = new File(file, filename);

            // The true flag opens the file in append mode so each batch is added after the earlier
            // ones.
            try (FileOutputStream fos = new FileOutputStream(fileTemp, true)) {
                for (String nextLog : data) {
                    fos.write(nextLog.getBytes());
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * The private constructor means only LogManager can create a writer, which it does in
     * initLogWriter.
     */
    public static class LogWriter implements Observer<List<String>> {
        private LogWriter() {
        }

        @Override
        public void onComplete() {
            Log.i(TAG, "LogWriter onComplete()");
        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, AppUtils.newBuilderWithString("LogWriter onError(), ").append(e.getMessage()).toString(), e);
        }

        @Override
        public void onNext(List<String> logs) {
            // The location is chosen for each batch at flush time, so toggling isLogEnabled
            // redirects later batches to the other file.
            if (LogManager.isLogEnabled) {
                writeToVisibleFile(LOG_FILE_NAME, logs);
            } else {
                writeToHiddenFile(LOG_FILE_NAME, logs);
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            Log.i(TAG, "LogWriter onSubscribe()");
        }
    }
}
