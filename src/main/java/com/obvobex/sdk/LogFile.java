/*
 * Writes timestamped log lines to a text file in the app's external files directory. getInstance
 * returns one shared object. open must succeed before write does anything, because until then the
 * writer stays null and write returns at once.
 */
package com.obvobex.sdk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.support.util.AppUtils;

public class LogFile
{
    public static LogFile instance = null;

    public Context context;

    public PrintWriter writer;

    public static synchronized LogFile getInstance ()
    {
        if (LogFile.instance == null)
        {
            LogFile.instance = new LogFile();
        }

        return LogFile.instance;
    }

    /**
     * Errors, including a missing external files directory, are only reported through
     * android.util.Log and leave the writer unset.
     */
    public void open (Context context)
    {
        this.context = context;

        try
        {
            File folder = this.context.getExternalFilesDir(null);
            if (folder == null)
            {
                Log.e("MIBLogFile", "No external files dir defined");
                return;
            }
            if (!folder.exists())
            {
                folder.mkdir();
            }

            File file = new File(folder.getPath() + File.separator + "MIBLog.txt");

            // if file is more than 5Mo, delete previous log
            long fileSizeInB = file.length();
            // Integer division rounds down to whole mebibytes. For example, 5,767,168 bytes gives
            // 5 and the file is appended to, while 6,291,456 bytes gives 6 and the file is
            // truncated.
            long fileSizeInMb = fileSizeInB / (1024 * 1024);
            boolean append = fileSizeInMb <= 5;

            if (!append)
            {
                Log.d("MIBLogFile", "Log file size (" + file.length() + " Mo) is exceeding 5 Mo => clean it");
            }

            FileWriter fileWriter = new FileWriter(file, append);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            this.writer = new PrintWriter(bufferedWriter);
        }
        catch (Exception e)
        {
            Log.e("/MIB/MIBLogFile", AppUtils.newBuilderWithString("Cannot create MIBLog file: ").append(e.toString()).toString(), e);
        }
    }

    /**
     * Maps android.util.Log priorities to one letter; any other value is returned as its decimal
     * number.
     */
    public static String levelName (int level)
    {
        switch (level)
        {
            case Log.VERBOSE:
                return "V";
            case Log.INFO:
                return "I";
            case Log.DEBUG:
                return "D";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
        }
        return String.valueOf(level);
    }

    /**
     * Each line reads timestamp/level/tag/message and is followed by the stack trace when tr is
     * given. The writer is flushed on every call, so each line reaches the file at once.
     */
    public void write (int level, String tag, Object message, Throwable tr)
    {
        if (this.writer == null)
        {
            return;
        }

        // SimpleDateFormat is not thread-safe, so a new one is built per call rather than shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        String timestamp = simpleDateFormat.format(new Date());

        try
        {
            this.writer.printf("%s/%s/%s/%s\n", timestamp, LogFile.levelName(level), tag, message);
            if (tr != null)
            {
                tr.printStackTrace(this.writer);
            }

            this.writer.flush();
        }
        catch (Exception e)
        {
            Log.e("/MIB/MIBLogFile", AppUtils.newBuilderWithString("Error while writing into file: ").append(e.toString()).toString());
        }
    }
}
