/*
 * Stores and loads virtual-key records and their per-key session data in SQLite through Room,
 * implementing VirtualKeyDao. The constructor builds reusable adapters and one shared statement
 * from the RoomDatabase. Each pairs a fixed SQL string with a bind step that copies an object's
 * fields into numbered placeholders, and the write methods run them inside a transaction. Each
 * read method takes a pooled query, binds its argument and opens a cursor. It resolves column
 * indexes by name, rebuilds VirtualKey or SessionData objects column by column, then closes the
 * cursor and releases the query. Every method first checks that it is not inside a suspending
 * transaction, then does its database work synchronously on the calling thread.
 */
package fr.pelderio.sop.vk.internal.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.internal.VirtualKeySessionSw;

/**
 * Implements the DAO over two tables: VirtualKey rows and sessiondata rows keyed by vkId. The SQL
 * writes table and column names in different cases (`VirtualKey` and virtualkey, `vkId` and vkid),
 * which SQLite treats as the same names because it compares identifiers without regard to case.
 * The adapter fields are raw types, so handing them typed objects makes unchecked calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VirtualKeyDao_Impl implements VirtualKeyDao {
  // The single database that every adapter, shared statement and query below is bound to; it also
  // supplies beginTransaction, setTransactionSuccessful and endTransaction for the write methods.
  public final RoomDatabase __db;

  // Writes a SessionData row with INSERT OR REPLACE, so a row that collides with an existing one
  // on a unique or primary key constraint replaces that row instead of making the insert fail.
  public final EntityInsertionAdapter __insertionAdapterOfSessionData;

  // Writes a VirtualKey row with INSERT OR REPLACE across all nineteen columns; a conflicting
  // existing row is replaced rather than raising an error.
  public final EntityInsertionAdapter __insertionAdapterOfVirtualKey;

  // Deletes the sessiondata row whose vkId equals the object's vkId; the object's other fields are
  // never read.
  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfSessionData;

  // Deletes the VirtualKey row whose id equals the object's id; every other field of the object is
  // ignored.
  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfVirtualKey;

  // Rewrites every column of the sessiondata row found by vkId, using OR ABORT so a constraint
  // violation stops the statement with an error instead of being skipped or replacing another row.
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfSessionData;

  // One compiled DELETE by id reused across calls to deleteVirtualKey; each use must pair acquire
  // with release so the statement is free for the next caller.
  public final SharedSQLiteStatement __preparedStmtOfDeleteVirtualKey;

  // Nothing is executed here: each object only pairs a SQL string with a bind method that the
  // write methods call later, so construction does no database I/O.
  public VirtualKeyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVirtualKey = new EntityInsertionAdapter<VirtualKey>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the placeholder order: position 1 is id, 12 is carPublicKeyJwk, 19
        // is flags. The bind method must use the same numbers, so adding or moving a column means
        // changing both this list and every index after it.
        return "INSERT OR REPLACE INTO `VirtualKey`(`id`,`rev`,`name`,`description`,`token`,`jti`,`carId`,`rightId`,`nbf`,`exp`,`endRight`,`carPublicKeyJwk`,`userKeyId`,`identityKeyStartTime`,`identityKeyPeriod`,`identityKeys`,`identityKeyFirst`,`logToken`,`flags`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VirtualKey value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRev());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToken());
        }
        if (value.getJti() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getJti());
        }
        if (value.getCarId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCarId());
        }
        if (value.getRightId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRightId());
        }
        // nbf, exp and endRight are long values bound at positions 9 to 11, in the same order as
        // the column list.
        stmt.bindLong(9, value.getNbf());
        stmt.bindLong(10, value.getExp());
        stmt.bindLong(11, value.getEndRight());
        if (value.getCarPublicKeyJwk() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCarPublicKeyJwk());
        }
        // userKeyId and identityKeyPeriod are int values widened by bindLong; the read methods
        // narrow them back with getInt, while identityKeyStartTime stays a long both ways.
        stmt.bindLong(13, value.getUserKeyId());
        stmt.bindLong(14, value.getIdentityKeyStartTime());
        stmt.bindLong(15, value.getIdentityKeyPeriod());
        // identityKeys and identityKeyFirst are the only binary columns, stored as blobs at
        // positions 16 and 17.
        if (value.getIdentityKeys() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindBlob(16, value.getIdentityKeys());
        }
        if (value.getIdentityKeyFirst() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindBlob(17, value.getIdentityKeyFirst());
        }
        if (value.getLogToken() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLogToken());
        }
        // flags closes the list at position 19, matching the nineteenth placeholder; a missing
        // bind here would leave that placeholder unset.
        stmt.bindLong(19, value.getFlags());
      }
    };
    this.__insertionAdapterOfSessionData = new EntityInsertionAdapter<VirtualKeySessionSw.SessionData>(__db) {
      @Override
      public String createQuery() {
        // Five placeholders in the order vkId, state, spSeqCounter, carSeqCounter, btAddress; bind
        // reads SessionData's fields directly instead of through getters.
        return "INSERT OR REPLACE INTO `sessiondata`(`vkId`,`state`,`spSeqCounter`,`carSeqCounter`,`btAddress`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VirtualKeySessionSw.SessionData value) {
        stmt.bindLong(1, value.vkId);
        stmt.bindLong(2, value.state);
        stmt.bindLong(3, value.spSeqCounter);
        stmt.bindLong(4, value.carSeqCounter);
        // btAddress is the only nullable SessionData column; the four numeric fields are always
        // bound as longs.
        if (value.btAddress == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.btAddress);
        }
      }
    };
    this.__deletionAdapterOfVirtualKey = new EntityDeletionOrUpdateAdapter<VirtualKey>(__db) {
      @Override
      public String createQuery() {
        // Keyed on id alone, so this delete removes at most the rows carrying that id and touches
        // only the VirtualKey table.
        return "DELETE FROM `VirtualKey` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VirtualKey value) {
        // Only the id reaches the statement, so a VirtualKey holding just the right id deletes the
        // same row as a fully loaded one.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfSessionData = new EntityDeletionOrUpdateAdapter<VirtualKeySessionSw.SessionData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `sessiondata` WHERE `vkId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VirtualKeySessionSw.SessionData value) {
        // Only vkId is bound, so any SessionData carrying the right vkId removes that key's
        // session row.
        stmt.bindLong(1, value.vkId);
      }
    };
    this.__updateAdapterOfSessionData = new EntityDeletionOrUpdateAdapter<VirtualKeySessionSw.SessionData>(__db) {
      @Override
      public String createQuery() {
        // Six placeholders: five feed the SET clause and the sixth feeds the WHERE clause.
        return "UPDATE OR ABORT `sessiondata` SET `vkId` = ?,`state` = ?,`spSeqCounter` = ?,`carSeqCounter` = ?,`btAddress` = ? WHERE `vkId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VirtualKeySessionSw.SessionData value) {
        stmt.bindLong(1, value.vkId);
        stmt.bindLong(2, value.state);
        stmt.bindLong(3, value.spSeqCounter);
        stmt.bindLong(4, value.carSeqCounter);
        if (value.btAddress == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.btAddress);
        }
        // Position 6 binds the same vkId as position 1, so the row is located by the object's vkId
        // and that key is rewritten to itself; this update cannot move session data to another
        // vkId. Example: a SessionData with vkId 7 changes only the row whose vkId is 7, and if no
        // such row exists nothing changes.
        stmt.bindLong(6, value.vkId);
      }
    };
    this.__preparedStmtOfDeleteVirtualKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same effect as the deletion adapter for VirtualKey, but the id is bound straight from a
        // long, so callers do not need a VirtualKey object.
        final String _query = "DELETE FROM virtualkey WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public void delete(final VirtualKey vk) {
    // Room's guard against making this blocking call from inside a suspending transaction; it runs
    // before beginTransaction so no transaction is left open when it fails.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVirtualKey.handle(vk);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVirtualKey(final long vkId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement; binding at index 1 must happen before it
    // executes, and the release in finally returns it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVirtualKey.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, vkId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which is discarded, so callers
      // cannot tell whether the id existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement stays held until the transaction is
      // closed.
      __preparedStmtOfDeleteVirtualKey.release(_stmt);
    }
  }

  @Override
  public VirtualKey getVirtualKey(final long vkId) {
    final String _sql = "SELECT * FROM virtualkey WHERE id=?";
    // acquire(_sql, 1) takes a pooled query sized for one argument; it goes back to the pool in
    // the finally block, so _statement must not be kept or used after the method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vkId);
    __db.assertNotSuspendingTransaction();
    // The cursor is opened before the try block, so if the query itself throws, nothing needs
    // closing but the pooled statement is not released on that path.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are resolved by name once, before any row is read, so the column order of SELECT *
      // does not matter; a column missing from the table makes getColumnIndexOrThrow throw before
      // any object is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRev = CursorUtil.getColumnIndexOrThrow(_cursor, "rev");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfJti = CursorUtil.getColumnIndexOrThrow(_cursor, "jti");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "carId");
      final int _cursorIndexOfRightId = CursorUtil.getColumnIndexOrThrow(_cursor, "rightId");
      final int _cursorIndexOfNbf = CursorUtil.getColumnIndexOrThrow(_cursor, "nbf");
      final int _cursorIndexOfExp = CursorUtil.getColumnIndexOrThrow(_cursor, "exp");
      final int _cursorIndexOfEndRight = CursorUtil.getColumnIndexOrThrow(_cursor, "endRight");
      final int _cursorIndexOfCarPublicKeyJwk = CursorUtil.getColumnIndexOrThrow(_cursor, "carPublicKeyJwk");
      final int _cursorIndexOfUserKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "userKeyId");
      final int _cursorIndexOfIdentityKeyStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyStartTime");
      final int _cursorIndexOfIdentityKeyPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyPeriod");
      final int _cursorIndexOfIdentityKeys = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeys");
      final int _cursorIndexOfIdentityKeyFirst = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyFirst");
      final int _cursorIndexOfLogToken = CursorUtil.getColumnIndexOrThrow(_cursor, "logToken");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final VirtualKey _result;
      // moveToFirst returns false on an empty result, which yields null; if several rows matched,
      // only the first becomes an object.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpRev;
        _tmpRev = _cursor.getInt(_cursorIndexOfRev);
        final String _tmpName;
        // Nullable text columns are tested with isNull so that SQL NULL comes back as Java null
        // rather than through getString.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final String _tmpJti;
        if (_cursor.isNull(_cursorIndexOfJti)) {
          _tmpJti = null;
        } else {
          _tmpJti = _cursor.getString(_cursorIndexOfJti);
        }
        final String _tmpCarId;
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _tmpCarId = null;
        } else {
          _tmpCarId = _cursor.getString(_cursorIndexOfCarId);
        }
        final String _tmpRightId;
        if (_cursor.isNull(_cursorIndexOfRightId)) {
          _tmpRightId = null;
        } else {
          _tmpRightId = _cursor.getString(_cursorIndexOfRightId);
        }
        final long _tmpNbf;
        _tmpNbf = _cursor.getLong(_cursorIndexOfNbf);
        final long _tmpExp;
        _tmpExp = _cursor.getLong(_cursorIndexOfExp);
        final long _tmpEndRight;
        _tmpEndRight = _cursor.getLong(_cursorIndexOfEndRight);
        final String _tmpCarPublicKeyJwk;
        if (_cursor.isNull(_cursorIndexOfCarPublicKeyJwk)) {
          _tmpCarPublicKeyJwk = null;
        } else {
          _tmpCarPublicKeyJwk = _cursor.getString(_cursorIndexOfCarPublicKeyJwk);
        }
        final int _tmpUserKeyId;
        _tmpUserKeyId = _cursor.getInt(_cursorIndexOfUserKeyId);
        final long _tmpIdentityKeyStartTime;
        _tmpIdentityKeyStartTime = _cursor.getLong(_cursorIndexOfIdentityKeyStartTime);
        final int _tmpIdentityKeyPeriod;
        _tmpIdentityKeyPeriod = _cursor.getInt(_cursorIndexOfIdentityKeyPeriod);
        final byte[] _tmpIdentityKeys;
        // The blob columns go straight through getBlob with no isNull test, unlike the text
        // columns above.
        _tmpIdentityKeys = _cursor.getBlob(_cursorIndexOfIdentityKeys);
        final byte[] _tmpIdentityKeyFirst;
        _tmpIdentityKeyFirst = _cursor.getBlob(_cursorIndexOfIdentityKeyFirst);
        final String _tmpLogToken;
        if (_cursor.isNull(_cursorIndexOfLogToken)) {
          _tmpLogToken = null;
        } else {
          _tmpLogToken = _cursor.getString(_cursorIndexOfLogToken);
        }
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        // Arguments follow VirtualKey's constructor, which here matches the insert column order;
        // changing either one means changing all four read methods.
        _result = new VirtualKey(_tmpId,_tmpRev,_tmpName,_tmpDescription,_tmpToken,_tmpJti,_tmpCarId,_tmpRightId,_tmpNbf,_tmpExp,_tmpEndRight,_tmpCarPublicKeyJwk,_tmpUserKeyId,_tmpIdentityKeyStartTime,_tmpIdentityKeyPeriod,_tmpIdentityKeys,_tmpIdentityKeyFirst,_tmpLogToken,_tmpFlags);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query both sit in finally, so they run on the normal
      // return and when a column lookup or read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VirtualKey[] getAllVirtualKeyForRight(final String rightId) {
    final String _sql = "SELECT * FROM virtualkey WHERE rightId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null rightId is bound as SQL NULL; in SQL, rightId = NULL is never true, so the result is
    // then an empty array even if some rows store NULL in rightId.
    if (rightId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rightId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRev = CursorUtil.getColumnIndexOrThrow(_cursor, "rev");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfJti = CursorUtil.getColumnIndexOrThrow(_cursor, "jti");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "carId");
      final int _cursorIndexOfRightId = CursorUtil.getColumnIndexOrThrow(_cursor, "rightId");
      final int _cursorIndexOfNbf = CursorUtil.getColumnIndexOrThrow(_cursor, "nbf");
      final int _cursorIndexOfExp = CursorUtil.getColumnIndexOrThrow(_cursor, "exp");
      final int _cursorIndexOfEndRight = CursorUtil.getColumnIndexOrThrow(_cursor, "endRight");
      final int _cursorIndexOfCarPublicKeyJwk = CursorUtil.getColumnIndexOrThrow(_cursor, "carPublicKeyJwk");
      final int _cursorIndexOfUserKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "userKeyId");
      final int _cursorIndexOfIdentityKeyStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyStartTime");
      final int _cursorIndexOfIdentityKeyPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyPeriod");
      final int _cursorIndexOfIdentityKeys = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeys");
      final int _cursorIndexOfIdentityKeyFirst = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyFirst");
      final int _cursorIndexOfLogToken = CursorUtil.getColumnIndexOrThrow(_cursor, "logToken");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      // The array is sized from getCount before iteration. Example: three matching rows give
      // length 3, and moveToNext steps from before the first row through rows 0, 1 and 2, then
      // returns false on the fourth call. No match gives an empty array, never null.
      final VirtualKey[] _result = new VirtualKey[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final VirtualKey _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpRev;
        _tmpRev = _cursor.getInt(_cursorIndexOfRev);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final String _tmpJti;
        if (_cursor.isNull(_cursorIndexOfJti)) {
          _tmpJti = null;
        } else {
          _tmpJti = _cursor.getString(_cursorIndexOfJti);
        }
        final String _tmpCarId;
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _tmpCarId = null;
        } else {
          _tmpCarId = _cursor.getString(_cursorIndexOfCarId);
        }
        final String _tmpRightId;
        if (_cursor.isNull(_cursorIndexOfRightId)) {
          _tmpRightId = null;
        } else {
          _tmpRightId = _cursor.getString(_cursorIndexOfRightId);
        }
        final long _tmpNbf;
        _tmpNbf = _cursor.getLong(_cursorIndexOfNbf);
        final long _tmpExp;
        _tmpExp = _cursor.getLong(_cursorIndexOfExp);
        final long _tmpEndRight;
        _tmpEndRight = _cursor.getLong(_cursorIndexOfEndRight);
        final String _tmpCarPublicKeyJwk;
        if (_cursor.isNull(_cursorIndexOfCarPublicKeyJwk)) {
          _tmpCarPublicKeyJwk = null;
        } else {
          _tmpCarPublicKeyJwk = _cursor.getString(_cursorIndexOfCarPublicKeyJwk);
        }
        final int _tmpUserKeyId;
        _tmpUserKeyId = _cursor.getInt(_cursorIndexOfUserKeyId);
        final long _tmpIdentityKeyStartTime;
        _tmpIdentityKeyStartTime = _cursor.getLong(_cursorIndexOfIdentityKeyStartTime);
        final int _tmpIdentityKeyPeriod;
        _tmpIdentityKeyPeriod = _cursor.getInt(_cursorIndexOfIdentityKeyPeriod);
        final byte[] _tmpIdentityKeys;
        _tmpIdentityKeys = _cursor.getBlob(_cursorIndexOfIdentityKeys);
        final byte[] _tmpIdentityKeyFirst;
        _tmpIdentityKeyFirst = _cursor.getBlob(_cursorIndexOfIdentityKeyFirst);
        final String _tmpLogToken;
        if (_cursor.isNull(_cursorIndexOfLogToken)) {
          _tmpLogToken = null;
        } else {
          _tmpLogToken = _cursor.getString(_cursorIndexOfLogToken);
        }
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _item = new VirtualKey(_tmpId,_tmpRev,_tmpName,_tmpDescription,_tmpToken,_tmpJti,_tmpCarId,_tmpRightId,_tmpNbf,_tmpExp,_tmpEndRight,_tmpCarPublicKeyJwk,_tmpUserKeyId,_tmpIdentityKeyStartTime,_tmpIdentityKeyPeriod,_tmpIdentityKeys,_tmpIdentityKeyFirst,_tmpLogToken,_tmpFlags);
        // _index names the next free slot and ends equal to the array length, because moveToNext
        // stops after getCount rows.
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VirtualKey getVirtualKey(final String jti) {
    final String _sql = "SELECT * FROM virtualkey WHERE jti=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jti == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jti);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRev = CursorUtil.getColumnIndexOrThrow(_cursor, "rev");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfJti = CursorUtil.getColumnIndexOrThrow(_cursor, "jti");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "carId");
      final int _cursorIndexOfRightId = CursorUtil.getColumnIndexOrThrow(_cursor, "rightId");
      final int _cursorIndexOfNbf = CursorUtil.getColumnIndexOrThrow(_cursor, "nbf");
      final int _cursorIndexOfExp = CursorUtil.getColumnIndexOrThrow(_cursor, "exp");
      final int _cursorIndexOfEndRight = CursorUtil.getColumnIndexOrThrow(_cursor, "endRight");
      final int _cursorIndexOfCarPublicKeyJwk = CursorUtil.getColumnIndexOrThrow(_cursor, "carPublicKeyJwk");
      final int _cursorIndexOfUserKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "userKeyId");
      final int _cursorIndexOfIdentityKeyStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyStartTime");
      final int _cursorIndexOfIdentityKeyPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyPeriod");
      final int _cursorIndexOfIdentityKeys = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeys");
      final int _cursorIndexOfIdentityKeyFirst = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyFirst");
      final int _cursorIndexOfLogToken = CursorUtil.getColumnIndexOrThrow(_cursor, "logToken");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final VirtualKey _result;
      // If more than one row shares the jti, the first row the cursor yields is returned; without
      // ORDER BY, SQL promises no particular order.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpRev;
        _tmpRev = _cursor.getInt(_cursorIndexOfRev);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final String _tmpJti;
        if (_cursor.isNull(_cursorIndexOfJti)) {
          _tmpJti = null;
        } else {
          _tmpJti = _cursor.getString(_cursorIndexOfJti);
        }
        final String _tmpCarId;
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _tmpCarId = null;
        } else {
          _tmpCarId = _cursor.getString(_cursorIndexOfCarId);
        }
        final String _tmpRightId;
        if (_cursor.isNull(_cursorIndexOfRightId)) {
          _tmpRightId = null;
        } else {
          _tmpRightId = _cursor.getString(_cursorIndexOfRightId);
        }
        final long _tmpNbf;
        _tmpNbf = _cursor.getLong(_cursorIndexOfNbf);
        final long _tmpExp;
        _tmpExp = _cursor.getLong(_cursorIndexOfExp);
        final long _tmpEndRight;
        _tmpEndRight = _cursor.getLong(_cursorIndexOfEndRight);
        final String _tmpCarPublicKeyJwk;
        if (_cursor.isNull(_cursorIndexOfCarPublicKeyJwk)) {
          _tmpCarPublicKeyJwk = null;
        } else {
          _tmpCarPublicKeyJwk = _cursor.getString(_cursorIndexOfCarPublicKeyJwk);
        }
        final int _tmpUserKeyId;
        _tmpUserKeyId = _cursor.getInt(_cursorIndexOfUserKeyId);
        final long _tmpIdentityKeyStartTime;
        _tmpIdentityKeyStartTime = _cursor.getLong(_cursorIndexOfIdentityKeyStartTime);
        final int _tmpIdentityKeyPeriod;
        _tmpIdentityKeyPeriod = _cursor.getInt(_cursorIndexOfIdentityKeyPeriod);
        final byte[] _tmpIdentityKeys;
        _tmpIdentityKeys = _cursor.getBlob(_cursorIndexOfIdentityKeys);
        final byte[] _tmpIdentityKeyFirst;
        // Like every read here, the two blobs are read into new local arrays before being handed
        // to the VirtualKey constructor.
        _tmpIdentityKeyFirst = _cursor.getBlob(_cursorIndexOfIdentityKeyFirst);
        final String _tmpLogToken;
        if (_cursor.isNull(_cursorIndexOfLogToken)) {
          _tmpLogToken = null;
        } else {
          _tmpLogToken = _cursor.getString(_cursorIndexOfLogToken);
        }
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _result = new VirtualKey(_tmpId,_tmpRev,_tmpName,_tmpDescription,_tmpToken,_tmpJti,_tmpCarId,_tmpRightId,_tmpNbf,_tmpExp,_tmpEndRight,_tmpCarPublicKeyJwk,_tmpUserKeyId,_tmpIdentityKeyStartTime,_tmpIdentityKeyPeriod,_tmpIdentityKeys,_tmpIdentityKeyFirst,_tmpLogToken,_tmpFlags);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VirtualKeySessionSw.SessionData getVirtualKeySessionData(final long vkId) {
    final String _sql = "SELECT * FROM sessiondata WHERE vkid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a long at the single placeholder; the SQL names the column vkid, which
    // matches vkId.
    _statement.bindLong(_argIndex, vkId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Five column lookups, matching the five fields the SessionData constructor takes below.
      final int _cursorIndexOfVkId = CursorUtil.getColumnIndexOrThrow(_cursor, "vkId");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfSpSeqCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "spSeqCounter");
      final int _cursorIndexOfCarSeqCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "carSeqCounter");
      final int _cursorIndexOfBtAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "btAddress");
      final VirtualKeySessionSw.SessionData _result;
      // Only the first row is read; any further rows with the same vkId are ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpVkId;
        _tmpVkId = _cursor.getLong(_cursorIndexOfVkId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final int _tmpSpSeqCounter;
        _tmpSpSeqCounter = _cursor.getInt(_cursorIndexOfSpSeqCounter);
        final int _tmpCarSeqCounter;
        _tmpCarSeqCounter = _cursor.getInt(_cursorIndexOfCarSeqCounter);
        final String _tmpBtAddress;
        if (_cursor.isNull(_cursorIndexOfBtAddress)) {
          _tmpBtAddress = null;
        } else {
          _tmpBtAddress = _cursor.getString(_cursorIndexOfBtAddress);
        }
        // Arguments follow the column order vkId, state, spSeqCounter, carSeqCounter, btAddress,
        // the same order the insert and update statements bind.
        _result = new VirtualKeySessionSw.SessionData(_tmpVkId,_tmpState,_tmpSpSeqCounter,_tmpCarSeqCounter,_tmpBtAddress);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final VirtualKey vk) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVirtualKey.insert(vk);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public VirtualKey[] loadAllActiveVirtualKey() {
    final String _sql = "SELECT * FROM virtualkey";
    // Zero arguments are declared, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRev = CursorUtil.getColumnIndexOrThrow(_cursor, "rev");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfJti = CursorUtil.getColumnIndexOrThrow(_cursor, "jti");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "carId");
      final int _cursorIndexOfRightId = CursorUtil.getColumnIndexOrThrow(_cursor, "rightId");
      final int _cursorIndexOfNbf = CursorUtil.getColumnIndexOrThrow(_cursor, "nbf");
      final int _cursorIndexOfExp = CursorUtil.getColumnIndexOrThrow(_cursor, "exp");
      final int _cursorIndexOfEndRight = CursorUtil.getColumnIndexOrThrow(_cursor, "endRight");
      final int _cursorIndexOfCarPublicKeyJwk = CursorUtil.getColumnIndexOrThrow(_cursor, "carPublicKeyJwk");
      final int _cursorIndexOfUserKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "userKeyId");
      final int _cursorIndexOfIdentityKeyStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyStartTime");
      final int _cursorIndexOfIdentityKeyPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyPeriod");
      final int _cursorIndexOfIdentityKeys = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeys");
      final int _cursorIndexOfIdentityKeyFirst = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKeyFirst");
      final int _cursorIndexOfLogToken = CursorUtil.getColumnIndexOrThrow(_cursor, "logToken");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      // The array length equals the table's row count at query time; each loop pass fills one slot
      // in cursor order.
      final VirtualKey[] _result = new VirtualKey[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final VirtualKey _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpRev;
        _tmpRev = _cursor.getInt(_cursorIndexOfRev);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final String _tmpJti;
        if (_cursor.isNull(_cursorIndexOfJti)) {
          _tmpJti = null;
        } else {
          _tmpJti = _cursor.getString(_cursorIndexOfJti);
        }
        final String _tmpCarId;
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _tmpCarId = null;
        } else {
          _tmpCarId = _cursor.getString(_cursorIndexOfCarId);
        }
        final String _tmpRightId;
        if (_cursor.isNull(_cursorIndexOfRightId)) {
          _tmpRightId = null;
        } else {
          _tmpRightId = _cursor.getString(_cursorIndexOfRightId);
        }
        final long _tmpNbf;
        _tmpNbf = _cursor.getLong(_cursorIndexOfNbf);
        final long _tmpExp;
        _tmpExp = _cursor.getLong(_cursorIndexOfExp);
        final long _tmpEndRight;
        _tmpEndRight = _cursor.getLong(_cursorIndexOfEndRight);
        final String _tmpCarPublicKeyJwk;
        if (_cursor.isNull(_cursorIndexOfCarPublicKeyJwk)) {
          _tmpCarPublicKeyJwk = null;
        } else {
          _tmpCarPublicKeyJwk = _cursor.getString(_cursorIndexOfCarPublicKeyJwk);
        }
        final int _tmpUserKeyId;
        _tmpUserKeyId = _cursor.getInt(_cursorIndexOfUserKeyId);
        final long _tmpIdentityKeyStartTime;
        _tmpIdentityKeyStartTime = _cursor.getLong(_cursorIndexOfIdentityKeyStartTime);
        final int _tmpIdentityKeyPeriod;
        _tmpIdentityKeyPeriod = _cursor.getInt(_cursorIndexOfIdentityKeyPeriod);
        final byte[] _tmpIdentityKeys;
        _tmpIdentityKeys = _cursor.getBlob(_cursorIndexOfIdentityKeys);
        final byte[] _tmpIdentityKeyFirst;
        _tmpIdentityKeyFirst = _cursor.getBlob(_cursorIndexOfIdentityKeyFirst);
        final String _tmpLogToken;
        if (_cursor.isNull(_cursorIndexOfLogToken)) {
          _tmpLogToken = null;
        } else {
          _tmpLogToken = _cursor.getString(_cursorIndexOfLogToken);
        }
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _item = new VirtualKey(_tmpId,_tmpRev,_tmpName,_tmpDescription,_tmpToken,_tmpJti,_tmpCarId,_tmpRightId,_tmpNbf,_tmpExp,_tmpEndRight,_tmpCarPublicKeyJwk,_tmpUserKeyId,_tmpIdentityKeyStartTime,_tmpIdentityKeyPeriod,_tmpIdentityKeys,_tmpIdentityKeyFirst,_tmpLogToken,_tmpFlags);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(final VirtualKeySessionSw.SessionData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSessionData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final VirtualKeySessionSw.SessionData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSessionData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final VirtualKeySessionSw.SessionData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSessionData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
