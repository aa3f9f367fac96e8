/*
 * Declares the Room queries for two tables: virtual keys, looked up by numeric id, by jti or by
 * rightId, and their per-key session data, keyed by vkid. Inserts replace any existing row with
 * the same primary key, so they also act as upserts.
 */
package fr.pelderio.sop.vk.internal.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.internal.VirtualKeySessionSw;

@Dao
public interface VirtualKeyDao {

	@Query("SELECT * FROM virtualkey WHERE id=:id")
	VirtualKey getVirtualKey(long id);

	/**
	 * Returns null when no row matches; if several rows share a jti, only one of them is returned.
	 */
	@Query("SELECT * FROM virtualkey WHERE jti=:jti")
	VirtualKey getVirtualKey(String jti);

	@Query("SELECT * FROM sessiondata WHERE vkid=:vkid")
	VirtualKeySessionSw.SessionData getVirtualKeySessionData(long vkid);

	/**
	 * Has no WHERE clause, so it returns every row of the table; an empty table gives an empty
	 * array.
	 */
	@Query("SELECT * FROM virtualkey")
	VirtualKey[] loadAllActiveVirtualKey();

	@Query("SELECT * FROM virtualkey WHERE rightId=:rightId")
	VirtualKey[] getAllVirtualKeyForRight(String rightId);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert(VirtualKey virtualKey);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert(VirtualKeySessionSw.SessionData sessionData);

	@Delete
	void delete(VirtualKey virtualKey);

	@Delete
	void delete(VirtualKeySessionSw.SessionData sessionData);

	@Query("DELETE FROM virtualkey WHERE id=:id")
	void deleteVirtualKey(long id);
	
	@Update
	void update(VirtualKeySessionSw.SessionData sessionData);
}
