/*
 * Wraps a Map so SQLiteEventStore can run its p step on a cursor it supplies, through its Function
 * interface.
 */
package app.transport.persistence;

import android.database.Cursor;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import java.util.Map;

public final class CursorMapFunction implements SQLiteEventStore.Function {
    public final Map map;

    public CursorMapFunction(Map map) {
        this.map = map;
    }

    @Override
    public final Object apply(Object cursor) {
        // Casts the argument to Cursor and passes it with the captured map; the function always
        // yields null.
        SQLiteEventStore.p(this.map, (Cursor) cursor);
        return null;
    }
}
