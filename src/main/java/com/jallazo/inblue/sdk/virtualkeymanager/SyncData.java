package com.jallazo.inblue.sdk.virtualkeymanager;

import com.jallazo.inblue.sdk.support.PreferencesStore;
import com.jallazo.inblue.utils.sdk.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Synchronization data persisted in the cache of the app.
 */
public class SyncData {

    /**
     * Prefix used in the cache of the app to store a value.
     */
    public static final String VALUE_PREFIX = "SYNCDATA_VAL_";

    /**
     * Prefix used in the cache of the app to store a date.
     */
    public static final String DATE_PREFIX = "SYNCDATA_DATE_";

    /**
     * Stored value.
     */
    public final String value;

    /**
     * Date of the value.
     */
    public final Date date;

    /**
     * Key of the value.
     */
    public final String key;

    /**
     * Constructor.
     * @param key key of the value
     * @param value stored value
     * @param date date of the value
     * @param save save the value in the cache of the app if true
     */
    public SyncData(String key, String value, Date date, boolean save) {
        this.value = value;
        this.date = date;
        this.key = key;
        // Only instances built with save true are persisted; load builds with false so reading
        // never rewrites the store.
        if(save) {
            save();
        }
    }

    /**
     * Static method allowing to get synchronization data persisted from its key.
     * @param key value to retrieve
     * @return synchronization data
     */
    public static SyncData load(String key) {
        String dateStr = PreferencesStore.getString(DATE_PREFIX + key);
        if (dateStr == null) {
            return null;
        }
        Date date;
        try {
            // The pattern matches the English Date.toString form written by save; an unparsable
            // date reads as no entry.
            date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
        // An entry that is no longer fresh is treated as absent, but is not removed here.
        if (!TrxSyncSecret.isFresh(date)) {
            return null;
        }
        String value = PreferencesStore.getString(VALUE_PREFIX + key);
        if (value == null) {
            return null;
        }
        return new SyncData(key, value, date, false);
    }

    /**
     * Save the synchronization data in the cache of the app.
     */
    private void save() {
        PreferencesStore.putString(VALUE_PREFIX + key, value);
        // Date.toString is the stored form that load parses back.
        PreferencesStore.putString(DATE_PREFIX + key, date.toString());
    }

    /**
     * Remove a synchronization data from the cache of the app.
     * @param key key of the value/date to remove
     */
    public static void delete(String key) {
        PreferencesStore.remove(DATE_PREFIX + key);
        PreferencesStore.remove(VALUE_PREFIX + key);
    }

    /**
     * Get bytes of the synchronization data in hex format.
     * @return bytes in hex format
     */
    public byte[] getValueBytes() {
        // value is taken to be a hex string.
        return Utils.hexStringToByteArray(value);
    }
}
