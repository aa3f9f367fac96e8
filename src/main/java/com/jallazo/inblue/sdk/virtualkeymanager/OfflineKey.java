/*
 * Groups a named master key, MAC key and session key. OfflineKeyBuilder collects the values
 * through its with methods, each of which copies its argument. build passes the builder to the
 * constructor, which reads the fields back through the static accessors and stores them. Keys that
 * are never set stay null.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

import java.util.Arrays;

/**
 * CI keys class.
 */
public class OfflineKey {

    /**
     * Log tag.
     */
    public final static String TAG = "OfflineKey";

    /**
     * Master key.
     */
    public byte[] masterKey;

    /**
     * MAC key.
     */
    public byte[] macKey;

    /**
     * Session key.
     */
    public byte[] sessionKey;

    /**
     * Name of the key.
     */
    public String name;

    public OfflineKey(OfflineKeyBuilder offlineKeyBuilder) {
        this(OfflineKeyBuilder.nameOf(offlineKeyBuilder), OfflineKeyBuilder.masterKeyOf(offlineKeyBuilder),
                OfflineKeyBuilder.macKeyOf(offlineKeyBuilder), OfflineKeyBuilder.sessionKeyOf(offlineKeyBuilder));
    }

    /**
     * Byte arrays are stored as given, so only the builder path guarantees private copies. A null
     * name makes new String throw NullPointerException, so withName must run before build.
     */
    public OfflineKey(String name, byte[] masterKey, byte[] macKey, byte[] sessionKey) {
        this.name = new String(name);
        this.masterKey = masterKey;
        this.macKey = macKey;
        this.sessionKey = sessionKey;
    }

    public byte[] getMacKey() {
        return macKey;
    }

    public byte[] getMasterKey() {
        return masterKey;
    }

    public String getName() {
        return name;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public static class OfflineKeyBuilder {

        public byte[] masterKey;
        public byte[] macKey;
        public byte[] sessionKey;
        public String name;

        /**
         * These static accessors let the builder constructor read a builder's fields inside its
         * single delegating call.
         */
        public static String nameOf(OfflineKeyBuilder offlineKeyBuilder) {
            return offlineKeyBuilder.name;
        }

        public static byte[] masterKeyOf(OfflineKeyBuilder offlineKeyBuilder) {
            return offlineKeyBuilder.masterKey;
        }

        public static byte[] macKeyOf(OfflineKeyBuilder offlineKeyBuilder) {
            return offlineKeyBuilder.macKey;
        }

        public static byte[] sessionKeyOf(OfflineKeyBuilder offlineKeyBuilder) {
            return offlineKeyBuilder.sessionKey;
        }

        public OfflineKeyBuilder withName(String name) {
            this.name = new String(name);

            return this;
        }

        public OfflineKeyBuilder withMasterKey(byte[] masterKey) {
            // Each key setter copies its argument, so later changes to the caller's array do not
            // reach the built key; a null argument throws NullPointerException.
            this.masterKey = Arrays.copyOf(masterKey, masterKey.length);

            return this;
        }

        public OfflineKeyBuilder withMacKey(byte[] macKey) {
            this.macKey = Arrays.copyOf(macKey, macKey.length);

            return this;
        }

        public OfflineKeyBuilder withSessionKey(byte[] sessionKey) {
            this.sessionKey = Arrays.copyOf(sessionKey, sessionKey.length);

            return this;
        }

        public OfflineKey build() {
            return new OfflineKey(this);
        }
    }
}
