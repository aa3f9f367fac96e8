/*
 * Holds a transceiver sync secret with its date and the CIDPU it belongs to, and can persist it in
 * PreferencesStore as two entries: the hex value and the date text. `load` reads both back. It
 * returns null when either entry is missing, when the date cannot be parsed, or when the date is a
 * day old or more. `clear` removes both entries.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

import com.jallazo.inblue.sdk.support.PreferencesStore;
import com.jallazo.inblue.sdk.vehiclemanager.ConnectionHolder;
import com.jallazo.inblue.utils.sdk.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The transceiver's secure part of a time synchronization request, kept (by CIDPU) until the
 * platform's answer comes back.
 */
public class TrxSyncSecret {
    /**
     * Each stored entry's key is one of these prefixes followed by the CIDPU.
     */
    public static final String VALUE_PREFIX = "TRXSYNC_VAL_";
    public static final String DATE_PREFIX = "TRXSYNC_DATE_";
    /** A secret or a synchronization value older than this is not used any more. */
    public static final long FRESHNESS_MS = 24L * 60 * 60 * 1000;

    public final byte[] secret;
    public final Date date;
    public final String key;

    /**
     * The key is the device's CIDPU, or null when the holder has no device, in which case nothing
     * is saved.
     */
    public TrxSyncSecret(ConnectionHolder<byte[]> connectionHolder, Date date, boolean save) {
        this(connectionHolder.getDevice() != null ? connectionHolder.getDevice().getCidpu() : null,
                connectionHolder.getData(), date, save);
    }

    private TrxSyncSecret(String key, byte[] secret, Date date, boolean save) {
        this.key = key;
        this.secret = secret;
        this.date = date;
        // `load` passes false here so that reading an entry does not rewrite it.
        if (save && key != null) {
            PreferencesStore.putString(VALUE_PREFIX + key, Utils.byteArrayToHexString(secret));
            // `Date.toString` output is the exact text that `load` parses with its pattern.
            PreferencesStore.putString(DATE_PREFIX + key, date.toString());
        }
    }

    public static boolean isFresh(Date date) {
        // For example, a date 25 hours old gives 90,000,000 ms, which is not below 86,400,000, so
        // it is stale; a null date is never fresh.
        return date != null && System.currentTimeMillis() - date.getTime() < FRESHNESS_MS;
    }

    public static TrxSyncSecret load(String key) {
        String dateStr = PreferencesStore.getString(DATE_PREFIX + key);
        if (dateStr == null) {
            return null;
        }
        Date date;
        try {
            // The pattern matches `Date.toString` output, and Locale.US makes the English day and
            // month names parse on any device.
            date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
        String value = PreferencesStore.getString(VALUE_PREFIX + key);
        // Stale or incomplete entries are left in the store; only `clear` removes them.
        if (!isFresh(date) || value == null) {
            return null;
        }
        return new TrxSyncSecret(key, Utils.hexStringToByteArray(value), date, false);
    }

    public static void clear(String key) {
        PreferencesStore.remove(DATE_PREFIX + key);
        PreferencesStore.remove(VALUE_PREFIX + key);
    }

    public Date getDate() {
        return date;
    }

    public byte[] getSecret() {
        return secret;
    }
}
