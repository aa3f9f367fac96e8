// Stand-in for ActiveAndroid (com.michaelpardo:activeandroid, not served): Model rows in an SQLite database.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        initialize(new Configuration.Builder(context).create());
    }

    /** Opens the database once; the provider and the application may both ask. */
    public static synchronized void initialize(Configuration configuration) {
        if (helper == null) {
            // The name and version are fixed and onUpgrade is empty, while ActiveAndroid takes
            // both from the configuration and runs migration scripts on upgrade.
            helper = new SQLiteOpenHelper(configuration.context, "Application.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            tables.clear();
        }
        for (Class<? extends Model> modelClass : configuration.modelClasses) {
            tableName(modelClass);
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return helper.getWritableDatabase();
    }

    /** The table of a model class, created on first use from its @Column fields. */
    public static synchronized String tableName(Class<?> modelClass) {
        String name = modelClass.getAnnotation(Table.class).name();
        if (tables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.columns(modelClass)) {
                Class<?> type = field.getType();
                String affinity = type == String.class ? "TEXT"
                        : type == double.class || type == float.class ? "REAL" : "INTEGER";
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(affinity);
            }
            getDatabase().execSQL(sql.append(')').toString());
        }
        return name;
    }
}
