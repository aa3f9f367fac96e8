/*
 * Wraps Android Keystore and device checks. It creates an RSA key pair under an alias, reports
 * whether an alias exists, and returns the pair's certificate as an object or as Base64 text. The
 * lookups return null or false on any error instead of throwing. It also reads a device
 * identifier, shifts the characters of a string, and rejects devices without a secure lock screen.
 */
package com.obvobex.sdk;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

import app.support.util.AppUtils;

public class SecurityHelper {

    /**
     * Does nothing if the alias already exists, so an existing key is never replaced. Otherwise
     * the key store makes an RSA pair with a self-signed certificate named CN=alias. The serial
     * number comes from the alias hash code, and the certificate is valid from now until one year
     * later.
     */
    public static void createKeyPair(Context context, String keyAlias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        MIBLog.traceEnter("MIBSecurityHelper");

        if (SecurityHelper.hasKey(keyAlias)) {
            MIBLog.logVerbose("MIBSecurityHelper", "key already exists");
            return;
        }

        java.util.Calendar start = java.util.Calendar.getInstance();
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.add(java.util.Calendar.YEAR, 1);

        KeyPairGeneratorSpec keyPairGeneratorSpec = new KeyPairGeneratorSpec.Builder(context).setAlias(keyAlias)
                .setSubject(new X500Principal(AppUtils.concatTwoStrings("CN=", keyAlias)))
                .setSerialNumber(BigInteger.valueOf(Math.abs(keyAlias.hashCode())))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        kpg.initialize(keyPairGeneratorSpec);
        kpg.generateKeyPair();
    }

    /**
     * Returns the certificate only when a private key exists under the alias; a missing key or any
     * key store error yields null.
     */
    public static Certificate getCertificate(String keyAlias) {
        MIBLog.traceEnter("MIBSecurityHelper");

        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, null);
            if (privateKey == null) {
                MIBLog.logWarn("MIBSecurityHelper", "No key found under alias: " + keyAlias);
                return null;
            }

            return keyStore.getCertificate(keyAlias);

        } catch (Exception e) {
            MIBLog.logError("MIBSecurityHelper", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Encodes the certificate's DER bytes as Base64, with NO_WRAP keeping the result on one line.
     */
    public static String getCertificateBase64(String keyAlias) {
        MIBLog.traceEnter("MIBSecurityHelper");
        Certificate certificate = SecurityHelper.getCertificate(keyAlias);

        if (certificate == null) {
            return null;
        }

        try {
            return Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Any key store failure is logged and reported as false, the same as a missing alias.
     */
    public static boolean hasKey(String keyAlias) {
        MIBLog.traceEnter("MIBSecurityHelper");

        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            return keyStore.containsAlias(keyAlias);

        } catch (Exception e) {
            MIBLog.logError("MIBSecurityHelper", e.getMessage(), e);
        }
        return false;
    }

    /**
     * Reads Build.SERIAL through reflection. When that value is empty or the lookup throws, the
     * secure ANDROID_ID setting is returned instead.
     */
    public static String getDeviceId(Context context) {
        MIBLog.traceEnter("MIBSecurityHelper");

        String deviceId = "";

        try {
            Class<?> myclass = Build.class;
            Field field = myclass.getField("SERIAL");

            deviceId = (String) field.get(null);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * Adds 6 to each char code, so "abc" becomes "ghi". The char arithmetic wraps past 0xFFFF, and
     * a null input throws from the StringBuilder constructor.
     */
    public static String shiftChars(String aString) {
        MIBLog.traceEnter("MIBSecurityHelper");

        StringBuilder builder = new StringBuilder(aString);
        for (int i = 0; i < builder.length(); i++) {
            char currentChar = builder.charAt(i);
            currentChar += 6;
            builder.setCharAt(i, currentChar);
        }

        return builder.toString();
    }

    /**
     * Throws DEVICE_HAS_NO_AUTHENTICATION when the keyguard service is unavailable or when no PIN,
     * pattern or password secures the device.
     */
    public static void checkDeviceSecure(Context context) throws MIBException {

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null || !keyguardManager.isDeviceSecure()) {
            throw new MIBException(MIBError.Name.DEVICE_HAS_NO_AUTHENTICATION);
        }

    }

}
