/*
 * Carries one SQL string so SQLiteEventStore can apply its s step to a database passed to this
 * Function.
 */
package app.transport.persistence;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class SqlStringFunction implements SQLiteEventStore.Function {
    public final String sql;

    public SqlStringFunction(String sql) {
        this.sql = sql;
    }

    @Override
    public final Object apply(Object database) {
        // The argument must be an SQLiteDatabase, or the cast throws ClassCastException; the
        // result is always null.
        SQLiteEventStore.s(this.sql, (SQLiteDatabase) database);
        return null;
    }
}
