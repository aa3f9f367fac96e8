/*
 * Keeps SDK log records in a local SQLite table so they can be uploaded in batches. initialize
 * creates one process-wide instance and getInstance returns it. Every query first opens the
 * writable database lazily through openDatabase. Rows are inserted as NEW, fetchLogs reads the
 * oldest rows and marks them TO_SEND, and the returned LogBatch then either deletes all TO_SEND
 * rows or turns them back to NEW. Each SQL statement is compiled when needed and closed again in a
 * finally block, so the statement fields are null except during the call that uses them.
 */
package com.obvobex.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.util.AppUtils;

public class LogDatabase
{

    /**
     * Writable database handle, set by the first openDatabase call and reused by every later
     * query.
     */
    public SQLiteDatabase database;
    public DatabaseHelper openHelper;
    /**
     * Compiled statements for the reset, delete, insert, status and count queries. Each method
     * closes and clears its statement on exit, so every query is compiled again on each call.
     */
    public SQLiteStatement resetStatement;
    public SQLiteStatement deleteStatement;
    public SQLiteStatement insertStatement;
    public SQLiteStatement statusStatement;
    public SQLiteStatement countStatement;

    /**
     * Shared instance, set by initialize and cleared by close; getInstance throws while it is
     * null.
     */
    public static LogDatabase instance = null;
    public static String TAG = "MIBRemoteLogServiceDb";

    /**
     * The helper only describes the database; no file is opened until openDatabase calls
     * getWritableDatabase.
     */
    public LogDatabase(Context context)
    {
        this.openHelper = new DatabaseHelper(context);
    }

    public static String getTag()
    {
        return TAG;
    }

    public static void resetPendingLogs(Context context) throws MIBException
    {
        LogDatabase.markToSendAsNew(context);
    }

    public static void purgeSentLogs(Context context) throws MIBException
    {
        LogDatabase.deleteToSendLogs(context);
    }

    /**
     * A second call keeps the first instance and its Context, so a context passed later is
     * ignored.
     */
    public static synchronized void initialize(Context context)
    {
        if (LogDatabase.instance != null)
        {
            return;
        }

        MIBLog.logVerbose(LogDatabase.TAG, "Initialize remote log service db", false);
        LogDatabase.instance = new LogDatabase(context);
    }

    /**
     * Callers must run initialize first; the static helpers below do this themselves before
     * calling here.
     */
    public static synchronized LogDatabase getInstance() throws MIBException
    {
        if (LogDatabase.instance == null)
        {
            throw new MIBException(MIBError.Name.SQL_EXCEPTION, "Not initialized, call init first");
        }

        return LogDatabase.instance;
    }

    /**
     * Clearing the singleton lets a later initialize build a fresh instance with a new helper. Any
     * failure from the helper is wrapped as an SQL_EXCEPTION MIBException.
     */
    public synchronized void close() throws MIBException
    {
        if (this.openHelper == null)
        {
            return;
        }

        try
        {
            MIBLog.logVerbose(LogDatabase.TAG, "Close db", false);
            this.openHelper.close();
            LogDatabase.instance = null;
        }
        catch (Exception e)
        {
            throw new MIBException(MIBError.Name.SQL_EXCEPTION, e);
        }
    }

    /**
     * Puts every TO_SEND row back to NEW, with both status values written into the SQL text as
     * enum names. Example: after fetchLogs has marked ids 1 to 20 as TO_SEND, this call makes all
     * twenty NEW again.
     */
    public static void markToSendAsNew(Context context) throws MIBException
    {
        LogDatabase.initialize(context);
        LogDatabase database = LogDatabase.getInstance();

        database.openDatabase();

        try
        {
            if (database.resetStatement == null)
            {
                String queryFormat = "UPDATE %s SET %s = '%s' WHERE %s = '%s';";
                String query = String.format(queryFormat, LogDbSchema.TABLE_LOG, LogDbSchema.COL_LOG_STATUS, Status.NEW.name(), LogDbSchema.COL_LOG_STATUS, Status.TO_SEND.name());
                database.resetStatement = database.database.compileStatement(query);
            }
            database.resetStatement.execute();
        }
        catch (Exception e)
        {
            throw new MIBException(MIBError.Name.SQL_EXCEPTION, e);
        }
        finally
        {
            if (database.resetStatement != null)
            {
                database.resetStatement.close();
                database.resetStatement = null;
            }
        }
    }

    /**
     * Deletes every row whose status is TO_SEND, which includes rows marked by any earlier
     * fetchLogs, not only the latest batch.
     */
    public static void deleteToSendLogs(Context context) throws MIBException
    {
        LogDatabase.initialize(context);
        LogDatabase database = LogDatabase.getInstance();

        database.openDatabase();

        try
        {
            if (database.deleteStatement == null)
            {
                String qureyFormat = "DELETE FROM %s WHERE %s = '%s';";
                String query = String.format(qureyFormat, LogDbSchema.TABLE_LOG, LogDbSchema.COL_LOG_STATUS, Status.TO_SEND.name());
                database.deleteStatement = database.database.compileStatement(query);
            }
            database.deleteStatement.execute();
        }
        catch (Exception e)
        {
            throw new MIBException(MIBError.Name.SQL_EXCEPTION, e);
        }
        finally
        {
            if (database.deleteStatement != null)
            {
                database.deleteStatement.close();
                database.deleteStatement = null;
            }
        }
    }

    /**
     * Stores one record with status NEW and the current time in milliseconds since the epoch.
     * Every column is NOT NULL, so a missing throwable or context is stored as an empty string.
     * bindString rejects null, so a null tag or text ends in an SQL_EXCEPTION MIBException
     * instead.
     */
    public synchronized void insertLog(MIBLog.Level level, String tag, String text, JSONObject contextInfo, Throwable throwable) throws MIBException
    {
        this.openDatabase();

        try
        {
            if (this.insertStatement == null)
            {
                String queryFormat = "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?);";
                String query = String.format(queryFormat,
                        LogDbSchema.TABLE_LOG,
                        LogDbSchema.COL_LOG_TIMESTAMP, LogDbSchema.COL_LOG_LEVEL, LogDbSchema.COL_LOG_TAG, LogDbSchema.COL_LOG_TEXT, LogDbSchema.COL_LOG_DETAIL, LogDbSchema.COL_CTX_INFO, LogDbSchema.COL_LOG_STATUS);
                this.insertStatement = this.database.compileStatement(query);
            }

            // Bind indexes 1 to 7 follow the column order of the INSERT text above, so changing
            // one list requires changing the other.
            this.insertStatement.bindLong(1, new Date().getTime());
            this.insertStatement.bindString(2, level.name());
            this.insertStatement.bindString(3, tag);
            this.insertStatement.bindString(4, text);
            this.insertStatement.bindString(5, throwable != null ? throwable.toString() : "");
            this.insertStatement.bindString(6, contextInfo != null ? contextInfo.toString() : "");
            this.insertStatement.bindString(7, Status.NEW.name());

            this.insertStatement.executeInsert();
        }
        catch (Exception e)
        {
            throw new MIBException(MIBError.Name.SQL_EXCEPTION, e);
        }
        finally
        {
            if (this.insertStatement != null)
            {
                this.insertStatement.close();
                this.insertStatement = null;
            }
        }
    }

    /**
     * Throws if the helper is null and returns at once if a handle is already held. Otherwise it
     * opens the database, which runs DatabaseHelper.onCreate on first use.
     */
    private void openDatabase() throws MIBException
    {
        if (this.openHelper == null)
        {
            MIBLog.logError(LogDatabase.TAG, "Cannot open database", false);
            throw new MIBException(MIBError.Name.SQL_EXCEPTION, "Cannot open database");
        }

        if (this.database != null)
        {
            return;
        }

        try
        {
            MIBLog.logVerbose(LogDatabase.TAG, "Open db", false);
            this.database = this.openHelper.getWritableDatabase();
        }
        catch (Exception e)
        {
            throw new MIBException(MIBError.Name.SQL_EXCEPTION, e);
        }
    }

    /**
     * Counts all rows whatever their status, so rows already marked TO_SEND keep this returning
     * true until they are deleted.
     */
    public synchronized boolean hasLogs() throws MIBException
    {
        this.openDatabase();

        try
        {
            long count = 0;
            if (countStatement == null)
            {
                String queryFormat = "SELECT COUNT(1) FROM %s";
                String query = String.format(queryFormat, LogDbSchema.TABLE_LOG);
                countStatement = database.compileStatement(query);
            }

            count = this.countStatement.simpleQueryForLong();
            return count != 0;
        }
        catch (Exception e)
        {
            throw new MIBException(MIBError.Name.SQL_EXCEPTION, e);
        }
        finally
        {
            if (countStatement != null)
            {
                countStatement.close();
                countStatement = null;
            }
        }
    }

    /**
     * Sets the status of every row whose id is at or below lastId, not only the rows of one batch.
     * Ids come from an AUTOINCREMENT key, so lower ids belong to older rows.
     */
    private void markStatus(int lastId, Status status) throws MIBException
    {
        this.openDatabase();

        try
        {
            if (this.statusStatement == null)
            {
                String queryFormat = "UPDATE %s SET %s = ? WHERE %s <= ? ;";
                String query = String.format(queryFormat, LogDbSchema.TABLE_LOG, LogDbSchema.COL_LOG_STATUS, LogDbSchema.COL_LOG_ID);
                this.statusStatement = this.database.compileStatement(query);
            }

            this.statusStatement.bindString(1, status.name());
            this.statusStatement.bindLong(2, lastId);

            this.statusStatement.execute();
        }
        catch (Exception e)
        {
            throw new MIBException(MIBError.Name.SQL_EXCEPTION, e);
        }
        finally
        {
            if (this.statusStatement != null)
            {
                this.statusStatement.close();
                this.statusStatement = null;
            }
        }
    }

    /**
     * Reads up to size rows in ascending id order with no filter on status, so rows already marked
     * TO_SEND are read again until they are purged. Example: with size 3 and ids 4, 7, 9 and 12
     * stored, the batch holds 4, 7 and 9. lastId is 9, so markStatus sets ids up to 9 to TO_SEND
     * while 12 stays NEW. An empty table returns an empty batch and changes nothing.
     */
    public synchronized LogBatch fetchLogs(int size) throws MIBException
    {
        this.openDatabase();
        LogBatch logBatch = new LogBatch();

        Cursor cursor = null;

        try
        {
            // The limit is formatted into the SQL text with %d rather than bound as a parameter.
            String queryFormat = "SELECT %s, %s, %s, %s, %s, %s, %s, %s FROM %s ORDER BY %s ASC LIMIT %d ;";
            String query = String.format(queryFormat,
                    LogDbSchema.COL_LOG_ID,
                    LogDbSchema.COL_LOG_TIMESTAMP,
                    LogDbSchema.COL_LOG_LEVEL,
                    LogDbSchema.COL_LOG_TAG,
                    LogDbSchema.COL_LOG_TEXT,
                    LogDbSchema.COL_LOG_DETAIL,
                    LogDbSchema.COL_CTX_INFO,
                    LogDbSchema.COL_LOG_STATUS,
                    LogDbSchema.TABLE_LOG,
                    LogDbSchema.COL_LOG_ID,
                    size);

            cursor = this.database.rawQuery(query, null);


            // Returning here skips markStatus, which could not run because lastId would have no
            // value when there are no rows.
            if (cursor == null || !cursor.moveToFirst())
            {
                return logBatch;
            }

            int lastId;
            do
            {
                LogEntry logEntry = new LogEntry();
                // Column indexes follow the SELECT list order. The stored status at index 7 is
                // selected but never copied.
                logEntry.id = cursor.getInt(0);
                logEntry.timestamp = cursor.getLong(1);
                logEntry.level = cursor.getString(2);
                logEntry.tag = cursor.getString(3);
                logEntry.text = cursor.getString(4);
                logEntry.detail = cursor.getString(5);
                logEntry.contextInfo = cursor.getString(6);
                // Entry status reflects the markStatus update that runs after the loop, not the
                // value read from the row.
                logEntry.status = Status.TO_SEND.name();

                lastId = logEntry.id;
                logBatch.logs.add(logEntry);

            }
            while (cursor.moveToNext());

            // Runs only after all rows are copied. If it fails, a MIBException is thrown and the
            // batch is not returned.
            this.markStatus(lastId, Status.TO_SEND);
        }
        catch (Exception e)
        {
            throw new MIBException(MIBError.Name.SQL_EXCEPTION, e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return logBatch;
    }

    /**
     * Stored in the status column through name(), so renaming a constant would leave existing rows
     * unmatched by the queries above.
     */
    public enum Status
    {
        TO_SEND,
        NEW,
    }

    /**
     * Table and column names shared by the DDL in DatabaseHelper and by every query in the outer
     * class.
     */
    private static class LogDbSchema
    {

        private static final String TABLE_LOG = "MIB_LOG";

        private static final String COL_LOG_ID = "MIB_LOG_ID";
        private static final String COL_LOG_TIMESTAMP = "MIB_LOG_TIMESTAMP";
        private static final String COL_LOG_LEVEL = "MIB_LOG_LEVEL";
        private static final String COL_LOG_TAG = "MIB_LOG_TAG";
        private static final String COL_LOG_TEXT = "MIB_LOG_TEXT";
        private static final String COL_LOG_DETAIL = "MIB_LOG_DETAIL";
        private static final String COL_CTX_INFO = "MIB_CTX_INFO";
        private static final String COL_LOG_STATUS = "MIB_LOG_STATUS";

    }

    /**
     * Plain copy of one row, with level, status and context info kept as their stored text.
     */
    public static class LogEntry
    {
        public int id;
        public long timestamp;
        public String level;
        public String tag;
        public String text;
        public String detail;
        public String status;

        public String contextInfo;

        /**
         * Parses the stored context text on each call. Text that is not a JSON object is logged as
         * an error and null is returned.
         */
        public JSONObject getContextInfo()
        {
            JSONObject json = null;
            try
            {
                json = new JSONObject(this.contextInfo);
            }
            catch (JSONException e)
            {
                MIBLog.logError(LogDatabase.getTag(), AppUtils.appendTwoStrings(AppUtils.newBuilderWithString("Cannot parse json '"), this.contextInfo, "'"), e, false);
            }
            return json;
        }

        public String getDetail()
        {
            return this.detail;
        }

        public int getId()
        {
            return this.id;
        }

        public String getLevel()
        {
            return this.level;
        }

        public String getStatus()
        {
            return this.status;
        }

        public String getTag()
        {
            return this.tag;
        }

        public String getText()
        {
            return this.text;
        }

        public long getTimestamp()
        {
            return this.timestamp;
        }

        /**
         * org.json drops a key whose value is null, so ctxInfo is absent when the context fails to
         * parse. Any exception stops the filling, and the partly built object is still returned.
         */
        public JSONObject toJson()
        {
            JSONObject json = new JSONObject();
            try
            {
                json.put("id", this.getId());
                json.put("timestamp", this.getTimestamp());
                json.put("level", this.getLevel());
                json.put("tag", this.getTag());
                json.put("text", this.getText());
                json.put("detail", this.getDetail());
                json.put("ctxInfo", this.getContextInfo());
                json.put("status", this.getStatus());
            }
            catch (Exception e)
            {
                // do nothing
            }

            return json;
        }

        @NonNull
        @Override
        public String toString()
        {
            return this.toJson().toString();
        }
    }

    /**
     * Result of fetchLogs. Its two methods act on all TO_SEND rows in the database, not only on
     * the entries in this list.
     */
    public static class LogBatch
    {
        public ArrayList<LogEntry> logs;

        /**
         * Package-private, so only code in this package, such as fetchLogs, creates batches.
         */
        LogBatch()
        {
            this.logs = new ArrayList<LogEntry>();
        }

        public ArrayList<LogEntry> getLogs()
        {
            return this.logs;
        }

        public void resetPendingLogs(Context context) throws MIBException
        {
            LogDatabase.resetPendingLogs(context);
        }

        public void purgeSentLogs(Context context) throws MIBException
        {
            LogDatabase.purgeSentLogs(context);
        }
    }

    /**
     * Creates and versions the database file named MIB_LOG, which holds one table of the same
     * name.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper
    {
        private static final int DATABASE_VERSION = 1;

        public DatabaseHelper(@Nullable Context context)
        {
            super(context, "MIB_LOG", null, DATABASE_VERSION);
        }

        /**
         * The id is an AUTOINCREMENT primary key, so ids keep increasing and fetchLogs can order
         * by them. The index on the status column serves the UPDATE and DELETE queries that filter
         * by status.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            MIBLog.logVerbose(LogDatabase.getTag(), "Create log table", false);
            db.execSQL("create table " + LogDbSchema.TABLE_LOG + "(" +
                    LogDbSchema.COL_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    LogDbSchema.COL_LOG_TIMESTAMP + " INTEGER NOT NULL, " +
                    LogDbSchema.COL_LOG_LEVEL + " TEXT NOT NULL, " +
                    LogDbSchema.COL_LOG_TAG + " TEXT NOT NULL, " +
                    LogDbSchema.COL_LOG_TEXT + " TEXT NOT NULL, " +
                    LogDbSchema.COL_LOG_DETAIL + " TEXT NOT NULL, " +
                    LogDbSchema.COL_CTX_INFO + " TEXT NOT NULL, " +
                    LogDbSchema.COL_LOG_STATUS + " TEXT NOT NULL " +
                    ");");

            String statusIndexFormat = "CREATE INDEX %s_Idx ON %s (%s);";
            String statusIndexQuery = String.format(statusIndexFormat, LogDbSchema.COL_LOG_STATUS, LogDbSchema.TABLE_LOG, LogDbSchema.COL_LOG_STATUS);
            MIBLog.logVerbose(LogDatabase.getTag(), "Create log table index", false);
            db.execSQL(statusIndexQuery);
        }

        /**
         * Any version change drops the table, with all stored logs, and rebuilds it through
         * onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            MIBLog.logVerbose(LogDatabase.getTag(), "Database version has changed, drop the table " + LogDbSchema.TABLE_LOG, false);
            String queryFormat = "DROP TABLE IF EXISTS %s;";
            String query = String.format(queryFormat, LogDbSchema.TABLE_LOG);
            db.execSQL(query);
            this.onCreate(db);
        }
    }
}
