/*
 * Holds one log record (timestamp, level name, tag and message) and converts it to and from a
 * single comma-separated line. The four-argument constructor builds a record from a numeric level
 * and turns line breaks in the message into spaces. toString writes the timestamp with the pattern
 * yyyy-MM-dd HH:mm:ss:SSS and removes commas from the other fields, so the string constructor can
 * split that line back into four fields. The level is stored as its name, and getType maps it back
 * to a bit-flag constant.
 */
package com.jallazo.inblue.utils.sdk.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFormat {
    public String _Message;
    public String _Tag;
    public String _type;
    public Date _TimeStamp;

    /**
     * Each level is a separate bit, so levels can be combined into one mask: LOG_ERROR |
     * LOG_WARNING = 0x3, which readLastLogs tests with a bitwise AND.
     */
    public static final int LOG_ERROR = 0x1;
    public static final int LOG_WARNING = 0x2;
    public static final int LOG_DEBUG = 0x4;
    public static final int LOG_INFO = 0x8;
    public static final int LOG_VERBOSE = 0x10;
    public static final int LOG_DEFAULT = LOG_VERBOSE;

    public static final String LOG_ERROR_STRING = "Error";
    public static final String LOG_WARNING_STRING = "Warning";
    public static final String LOG_DEBUG_STRING = "Debug";
    public static final String LOG_INFO_STRING = "Info";
    public static final String LOG_VERBOSE_STRING = "Verbose";
    public static final String LOG_DEFAULT_STRING = LOG_VERBOSE_STRING;

    /**
     * Any failure, such as the NullPointerException from a null message, is rethrown as
     * IllegalArgumentException, which every logging method in LogManager catches.
     */
    public LogFormat(Date timeStamp, int type, String tag, String message) throws IllegalArgumentException {
        try {
            this._TimeStamp = timeStamp;
            this._type = typeToString(type);
            this._Tag = tag;
            // Carriage returns and the platform line separator become spaces so the record
            // occupies exactly one line of the log file.
            this._Message = message.replaceAll("\r", " ").replaceAll(System.lineSeparator(), " ");
        } catch (Exception e) {
            throw new IllegalArgumentException("Error during Log formating, please verify your arguments");
        }
    }

    public LogFormat(String log) throws IllegalArgumentException {
        // keep trailing empty fields so an empty message still yields four parts
        String[] arg = log.split(",", -1);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        try {
            // A line with fewer than four fields, or a timestamp not matching the pattern, ends in
            // the catch; fields after the fourth are ignored.
            this._TimeStamp = formatter.parse(arg[0]);
            this._type = arg[1];
            this._Tag = arg[2];
            this._Message = arg[3].replaceAll("\r", " ").replaceAll(System.lineSeparator(), " ");
        } catch (ParseException | ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("LogFormat string is not well formated");
        }
    }

    /**
     * Any value other than the four flags tested here, LOG_VERBOSE included, yields the default
     * name, which is the verbose name.
     */
    private String typeToString(final int type) {
        String res = LOG_DEFAULT_STRING;
        if (type == LOG_ERROR) {
            res = LOG_ERROR_STRING;
        } else if (type == LOG_WARNING) {
            res = LOG_WARNING_STRING;
        } else if (type == LOG_DEBUG) {
            res = LOG_DEBUG_STRING;
        } else if (type == LOG_INFO) {
            res = LOG_INFO_STRING;
        }

        return res;
    }

    /**
     * An unrecognised name maps to LOG_DEFAULT, so a record read back with an unknown level is
     * treated as verbose by any mask.
     */
    private int typeToInt(final String type) {
        int res = LOG_DEFAULT;
        if (type.equals(LOG_ERROR_STRING)) {
            res = LOG_ERROR;
        } else if (type.equals(LOG_WARNING_STRING)) {
            res = LOG_WARNING;
        } else if (type.equals(LOG_DEBUG_STRING)) {
            res = LOG_DEBUG;
        } else if (type.equals(LOG_INFO_STRING)) {
            res = LOG_INFO;
        } else if (type.equals(LOG_VERBOSE_STRING)) {
            res = LOG_VERBOSE;
        }

        return res;
    }


    public String getMessage() {
        return this._Message;
    }

    public String getTag() {
        return this._Tag;
    }

    public Date getTimeStamp() {
        return this._TimeStamp;
    }

    public int getType() {
        return typeToInt(this._type);
    }

    public String getTypeString() {
        return this._type;
    }

    @Override
    public String toString() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        // Commas are stripped because the string constructor splits on them; a message "a,b" is
        // therefore stored and read back as "ab".
        String res = String.format("%s,%s,%s,%s", formatter.format(_TimeStamp), _type.replace(",", ""), _Tag.replace(",", ""), _Message.replace(",", ""));
        return res;
    }
}
