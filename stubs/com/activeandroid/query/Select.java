// Stand-in for ActiveAndroid (com.michaelpardo:activeandroid, not served): SELECT over a model's table.
package com.activeandroid.query;

import android.database.Cursor;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import java.util.ArrayList;
import java.util.List;

public final class Select {

    public <T extends Model> From<T> from(Class<T> modelClass) {
        return new From<>(modelClass);
    }

    public static final class From<T extends Model> {
        private final Class<T> modelClass;
        private String orderBy;
        private String limit;

        From(Class<T> modelClass) {
            this.modelClass = modelClass;
        }

        public From<T> orderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public From<T> limit(int limit) {
            this.limit = String.valueOf(limit);
            return this;
        }

        public List<T> execute() {
            List<T> rows = new ArrayList<>();
            try (Cursor cursor = ActiveAndroid.getDatabase().query(
                    ActiveAndroid.tableName(modelClass), null, null, null, null, null, orderBy, limit)) {
                while (cursor.moveToNext()) {
                    rows.add(Model.load(modelClass, cursor));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return rows;
        }
    }
}
