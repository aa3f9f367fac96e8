/*
 * Wraps a SharedPreferences file so that each String or boolean value is written as AES-GCM
 * ciphertext while the keys stay plain. The key is the SHA-256 of the package name, a colon and
 * the device's ANDROID_ID, which gives 32 bytes and so AES-256. A different device ID or package
 * gives another key, and old values then fail to decrypt and read as missing. Booleans are stored
 * as the encrypted text "true" or "false", so they come back through the same decrypt path.
 */
package com.glide.io.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose values are stored encrypted (AES-GCM, with a key bound to the app and the device).
 * Keys stay readable; a value that can't be decrypted reads as missing.
 */
public final class ObscuredSharedPreferences {

    /**
     * A 12-byte IV is written in front of every ciphertext and read back from there in decrypt.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends this 16-byte tag to the ciphertext and checks it when decrypting.
     */
    private static final int TAG_BITS = 128;

    private final SharedPreferences delegate;
    private final SecretKeySpec key;
    /**
     * Gives each encrypt a fresh IV, so the same value written twice is stored as different text;
     * GCM must not reuse an IV with one key.
     */
    private final SecureRandom random = new SecureRandom();

    private ObscuredSharedPreferences(SharedPreferences delegate, SecretKeySpec key) {
        this.delegate = delegate;
        this.key = key;
    }

    public static ObscuredSharedPreferences getPrefs(Context context, String name, int mode) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] secret = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + ':' + androidId).getBytes(StandardCharsets.UTF_8));
            return new ObscuredSharedPreferences(context.getSharedPreferences(name, mode), new SecretKeySpec(secret, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getString(String name, String defaultValue) {
        String value = decrypt(delegate.getString(name, null));
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = decrypt(delegate.getString(name, null));
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * @return every entry, with its value decrypted.
     */
    public Map<String, ?> getAll() {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : delegate.getAll().entrySet()) {
            // Entries that aren't Strings, or that fail to decrypt, are left out rather than
            // returned raw.
            String value = entry.getValue() instanceof String ? decrypt((String) entry.getValue()) : null;
            if (value != null) {
                result.put(entry.getKey(), value);
            }
        }
        return result;
    }

    public Editor edit() {
        return new Editor(delegate.edit());
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The stored layout is Base64 of the IV followed by the ciphertext and tag. For "true"
            // that is 12 + 4 + 16 = 32 bytes, or 44 Base64 characters.
            return Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            // With 12 bytes or fewer there is nothing after the IV. Longer data that is damaged
            // fails the tag check in doFinal instead.
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public final class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String name, String value) {
            // A null value removes the key, so a later getString returns its default.
            if (value == null) {
                editor.remove(name);
            } else {
                editor.putString(name, encrypt(value));
            }
            return this;
        }

        public Editor putBoolean(String name, boolean value) {
            editor.putString(name, encrypt(Boolean.toString(value)));
            return this;
        }

        public Editor remove(String name) {
            editor.remove(name);
            return this;
        }

        /**
         * Nothing reaches the file until apply, and SharedPreferences.Editor.apply writes
         * asynchronously.
         */
        public void apply() {
            editor.apply();
        }
    }
}
