/*
 * Implements the Room database that holds the VirtualKey and sessiondata tables at schema version
 * 10. createOpenHelper wires a RoomOpenHelper whose delegate builds the tables on a fresh database
 * and drops them when Room recreates it. After a migration, the delegate compares the live schema
 * with the expected columns and fails on any mismatch. The same two table names feed the
 * invalidation tracker, clearAllTables empties both in one transaction, and the DAO is created
 * lazily once and then shared.
 */
package fr.pelderio.sop.vk.internal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VirtualKeyDb_Impl extends VirtualKeyDb {
  // Volatile so that the unsynchronised first read in virtualKeyDao sees a DAO fully built by
  // another thread.
  public volatile VirtualKeyDao _virtualKeyDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 10 is the schema version. The hash strings passed after the delegate are what
    // RoomOpenHelper checks against the identity hash stored in room_master_table when it opens an
    // existing database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Integer columns are NOT NULL, while TEXT and BLOB columns allow null. These definitions
        // must stay in step with the column lists in validateMigration, or any migrated database
        // will fail that check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VirtualKey` (`id` INTEGER NOT NULL, `rev` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `token` TEXT, `jti` TEXT, `carId` TEXT, `rightId` TEXT, `nbf` INTEGER NOT NULL, `exp` INTEGER NOT NULL, `endRight` INTEGER NOT NULL, `carPublicKeyJwk` TEXT, `userKeyId` INTEGER NOT NULL, `identityKeyStartTime` INTEGER NOT NULL, `identityKeyPeriod` INTEGER NOT NULL, `identityKeys` BLOB, `identityKeyFirst` BLOB, `logToken` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sessiondata` (`vkId` INTEGER NOT NULL, `state` INTEGER NOT NULL, `spSeqCounter` INTEGER NOT NULL, `carSeqCounter` INTEGER NOT NULL, `btAddress` TEXT, PRIMARY KEY(`vkId`))");
        // The master table keeps one row, id 42, holding the schema identity hash. That hash must
        // equal the first hash passed to RoomOpenHelper below, or opening is rejected as a schema
        // change.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5bcf756e2f269df580f4c52d69739e6a\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not dropped here, because createAllTables rewrites its row with
        // INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `VirtualKey`");
        _db.execSQL("DROP TABLE IF EXISTS `sessiondata`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // The callback list may be null when none were registered. Callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is recorded and the invalidation tracker attached before user
        // callbacks run, so a callback that queries already has change tracking in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migrations run. Neither table here is an
        // FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives the name, the SQL type affinity, whether it is NOT NULL, and its
        // primary-key position: 1 marks id as the only key column and 0 marks a non-key column.
        final HashMap<String, TableInfo.Column> _columnsVirtualKey = new HashMap<String, TableInfo.Column>(19);
        _columnsVirtualKey.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVirtualKey.put("rev", new TableInfo.Column("rev", "INTEGER", true, 0));
        _columnsVirtualKey.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsVirtualKey.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsVirtualKey.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsVirtualKey.put("jti", new TableInfo.Column("jti", "TEXT", false, 0));
        _columnsVirtualKey.put("carId", new TableInfo.Column("carId", "TEXT", false, 0));
        _columnsVirtualKey.put("rightId", new TableInfo.Column("rightId", "TEXT", false, 0));
        _columnsVirtualKey.put("nbf", new TableInfo.Column("nbf", "INTEGER", true, 0));
        _columnsVirtualKey.put("exp", new TableInfo.Column("exp", "INTEGER", true, 0));
        _columnsVirtualKey.put("endRight", new TableInfo.Column("endRight", "INTEGER", true, 0));
        _columnsVirtualKey.put("carPublicKeyJwk", new TableInfo.Column("carPublicKeyJwk", "TEXT", false, 0));
        _columnsVirtualKey.put("userKeyId", new TableInfo.Column("userKeyId", "INTEGER", true, 0));
        _columnsVirtualKey.put("identityKeyStartTime", new TableInfo.Column("identityKeyStartTime", "INTEGER", true, 0));
        _columnsVirtualKey.put("identityKeyPeriod", new TableInfo.Column("identityKeyPeriod", "INTEGER", true, 0));
        _columnsVirtualKey.put("identityKeys", new TableInfo.Column("identityKeys", "BLOB", false, 0));
        _columnsVirtualKey.put("identityKeyFirst", new TableInfo.Column("identityKeyFirst", "BLOB", false, 0));
        _columnsVirtualKey.put("logToken", new TableInfo.Column("logToken", "TEXT", false, 0));
        _columnsVirtualKey.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVirtualKey = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVirtualKey = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVirtualKey = new TableInfo("VirtualKey", _columnsVirtualKey, _foreignKeysVirtualKey, _indicesVirtualKey);
        final TableInfo _existingVirtualKey = TableInfo.read(_db, "VirtualKey");
        // TableInfo equality compares name, columns, foreign keys and indices. An extra, missing
        // or changed column, for example flags left nullable, throws here and stops the database
        // from opening.
        if (! _infoVirtualKey.equals(_existingVirtualKey)) {
          throw new IllegalStateException("Migration didn't properly handle VirtualKey(fr.pelderio.sop.vk.VirtualKey).\n"
                  + " Expected:\n" + _infoVirtualKey + "\n"
                  + " Found:\n" + _existingVirtualKey);
        }
        final HashMap<String, TableInfo.Column> _columnsSessiondata = new HashMap<String, TableInfo.Column>(5);
        _columnsSessiondata.put("vkId", new TableInfo.Column("vkId", "INTEGER", true, 1));
        _columnsSessiondata.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsSessiondata.put("spSeqCounter", new TableInfo.Column("spSeqCounter", "INTEGER", true, 0));
        _columnsSessiondata.put("carSeqCounter", new TableInfo.Column("carSeqCounter", "INTEGER", true, 0));
        _columnsSessiondata.put("btAddress", new TableInfo.Column("btAddress", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessiondata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSessiondata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessiondata = new TableInfo("sessiondata", _columnsSessiondata, _foreignKeysSessiondata, _indicesSessiondata);
        final TableInfo _existingSessiondata = TableInfo.read(_db, "sessiondata");
        if (! _infoSessiondata.equals(_existingSessiondata)) {
          throw new IllegalStateException("Migration didn't properly handle sessiondata(fr.pelderio.sop.vk.internal.VirtualKeySessionSw.SessionData).\n"
                  + " Expected:\n" + _infoSessiondata + "\n"
                  + " Found:\n" + _existingSessiondata);
        }
      }
    }, "5bcf756e2f269df580f4c52d69739e6a", "f56d2beb7a4b8723e2513cd9025745e7");
    // The database file name comes from the configuration; a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables and no views depend on these tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are notified only for the two table names listed, so a new table must be added
    // here too.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VirtualKey","sessiondata");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries,
    // since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so a failure in the second rolls back the first. On an
      // exception setTransactionSuccessful is skipped, and endTransaction then rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `VirtualKey`");
      _db.execSQL("DELETE FROM `sessiondata`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the logged pages back to the main
      // file. The cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. It is skipped when the caller had an outer
      // transaction open and endTransaction only closed the nested one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VirtualKeyDao virtualKeyDao() {
    // Double-checked locking: once the DAO is built, the fast path returns it without locking. The
    // second null check under the lock stops two threads from each creating a VirtualKeyDao_Impl.
    if (_virtualKeyDao != null) {
      return _virtualKeyDao;
    } else {
      synchronized(this) {
        if(_virtualKeyDao == null) {
          _virtualKeyDao = new VirtualKeyDao_Impl(this);
        }
        return _virtualKeyDao;
      }
    }
  }
}
