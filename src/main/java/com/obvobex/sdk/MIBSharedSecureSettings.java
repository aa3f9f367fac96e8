/*
 * Static wrapper over encrypted shared preferences that stores every value as a string and parses
 * it back into booleans, integers and longs. init must run once before any getter or putter, which
 * otherwise throw MIB_SDK_NOT_INITIALIZED; remove does nothing instead. The encryption password
 * comes from a keystore certificate, with a fallback derived from the device id.
 */
package com.obvobex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.securepreferences.SecurePreferences;

public class MIBSharedSecureSettings {

    public static SecurePreferences preferences;
    public static MIBSharedSecureSettings instance;

    public MIBSharedSecureSettings() {
        MIBLog.traceEnter("MIBSharedSecureSettings");
    }

    public static void checkInitialized() throws MIBException {
        if (instance == null || preferences == null)
            throw new MIBException(MIBError.Name.MIB_SDK_NOT_INITIALIZED);
    }

    /**
     * Returns null for a missing or empty value and for any text other than exactly true or false,
     * the two forms putBoolean writes.
     */
    public static Boolean getBoolean(String name)
            throws MIBException {
        checkInitialized();
        String tmp = preferences.getString(name, null);
        if (MIBHelpers.isNullOrEmpty(tmp))
            return null;

        if ("true".equals(tmp))
            return true;

        if ("false".equals(tmp))
            return false;

        Log.e("MIBSharedSecureSettings",
                "Value '"+tmp+"' is not 'true' or 'false'");
        return null;
    }

    /**
     * A missing, empty or unparsable value gives null. A value stored with putLong that lies
     * outside the int range also reads back as null here.
     */
    public static Integer getInteger(String name)
            throws MIBException {
        checkInitialized();
        String tmp = null;
        try {
            tmp = preferences.getString(name, null);
            if (MIBHelpers.isNullOrEmpty(tmp))
                return null;

            return Integer.parseInt(tmp);

        } catch (NumberFormatException e) {
            MIBLog.logError("MIBSharedSecureSettings",
                    "Value '"+tmp+"' is not an integer", e);
            return null;
        }
    }

    public static Long getLong(String name)
            throws MIBException {
        checkInitialized();
        String tmp = null;
        try {
            tmp = preferences.getString(name, null);
            if (MIBHelpers.isNullOrEmpty(tmp))
                return null;

            return Long.parseLong(tmp);

        } catch (NumberFormatException e) {
            Log.e("MIBSharedSecureSettings",
                    "Value '"+tmp+"' is not an integer", e);
            return null;
        }
    }

    /**
     * Unlike the other accessors, this skips checkInitialized and returns quietly before init.
     */
    public static void remove(String name) {
        if (preferences == null)
            return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(name);
        editor.apply();
    }

    /**
     * Repeated calls return the existing instance without rebuilding preferences. A failure to
     * create the key pair is rethrown as an unchecked RuntimeException.
     */
    public static MIBSharedSecureSettings init(Context context)
            throws MIBException {
        MIBLog.traceEnter("MIBSharedSecureSettings");
        if (instance != null) {
            if (MIBLog.getLevel() == MIBLog.Level.VERBOSE) {
                final String TAG = "/MIB/MIBSharedSecure";
                Log.d(TAG, "MIBSharedSecureSettings already initialized.");
            }
            return instance;
        }
        instance = new MIBSharedSecureSettings();

        try {
            // generate key pair
            SecurityHelper.createKeyPair(context, "mibSdkSecure");
        } catch (Exception e) {
                throw new RuntimeException(e);
        }
        // retrieve certificate
        String pass = SecurityHelper.getCertificateBase64("mibSdkSecure");

        // Without a certificate, the password is the device id passed through shiftChars.
        if (pass == null) {
            MIBLog.logError("MIBSharedSecureSettings", "No pass defined ");
            pass = SecurityHelper.getDeviceId(context);
            pass = SecurityHelper.shiftChars(pass);
        }
        preferences = new SecurePreferences(context, pass,"mibPreferences");

        return instance;
    }

    /**
     * not_defined is the default for absent keys, so a stored value equal to that text is also
     * reported as null.
     */
    public static String getString(String name) throws MIBException {

        checkInitialized();
        // get value from secure preferences
        String value = preferences.getString(name, "not_defined");
        if (value == null) {
            return null;
        }
        // value not found, return null
        if (value.equals("not_defined")) {
            return null;
        }
        // otherwise return value
        return value;
    }

    public static boolean putString(String name, String value)
            throws MIBException {
        checkInitialized();
        SharedPreferences.Editor editor = preferences.edit();
        // Editor.putString normally returns the editor itself. apply writes asynchronously, so a
        // true result does not mean the value is on disk yet.
        Object o = editor.putString(name, value);
        if (o == null) {

            Log.e("MIBSharedSecureSettings",
                  "cannot add '"+name+"'");
            return false;
        }
        editor.apply();
        return true;
    }

    public static boolean putBoolean(String name, boolean value)
            throws MIBException {
        return putString(name, value ? "true" : "false");
    }

    public static boolean putLong(String name, long value)
            throws MIBException {
        // Stored as decimal text; for example, 42 becomes "42", which getLong parses back.
        return putString(name, "" + value);
    }

    public static boolean putInt(String name, int value)
            throws MIBException {
        return putString(name, "" + value);
    }

}
