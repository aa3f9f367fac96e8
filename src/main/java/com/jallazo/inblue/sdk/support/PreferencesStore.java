/*
 * Static access to one private SharedPreferences file. init must run before any other method,
 * since every getter and setter uses the static fields it sets and would hit null otherwise. Every
 * write goes through one shared editor.
 */
package com.jallazo.inblue.sdk.support;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStore {

    public static final String PREFS_NAME = "inblue_sdk_persistent_values";
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The same editor is reused for all later writes instead of creating one per call.
        editor = preferences.edit();
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static String getString(String key) {
        // A missing key gives null here; getBoolean(key) gives false in the same case.
        return preferences.getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void clearAll() {
        editor.clear();
        // apply writes to disk in the background, unlike the put methods, which commit
        // synchronously.
        editor.apply();
    }

    /**
     * Put methods
     */

    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit blocks until the write is saved and returns whether it succeeded, but that result
        // is dropped.
        editor.commit();
    }

    public static void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public static void remove(String key) {
        editor.remove(key);
        editor.commit();
    }
}
