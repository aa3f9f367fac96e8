/*
 * Room database whose tables are VirtualKey and VirtualKeySessionSw session data, reached through
 * virtualKeyDao; schema version 10, not exported.
 */
package fr.pelderio.sop.vk.internal.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.internal.VirtualKeySessionSw;

@Database(entities = {VirtualKey.class, VirtualKeySessionSw.SessionData.class}, version = 10, exportSchema = false)
public abstract class VirtualKeyDb extends RoomDatabase {
    public abstract VirtualKeyDao virtualKeyDao();
}
