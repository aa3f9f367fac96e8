/*
 * Holds a six-character identifier string without checking it at construction; callers use isValid
 * to test it.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

import android.text.TextUtils;

import androidx.annotation.Size;

/**
 * Identifier of six characters.
 */
public class SixCharId {

    public static final int ID_LENGTH = 6;

    public final String value;

    public SixCharId(@Size(ID_LENGTH) String value) {
        this.value = value;
    }

    /**
     * Encodes with the platform default charset.
     */
    public byte[] getBytes() {
        return  this.value.getBytes();
    }

    public String getValue() {
        return value;
    }

    /**
     * False for null, empty or any length other than six.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(value) || !(this.value.length() == ID_LENGTH))
            return false;

        return true;
    }

}
