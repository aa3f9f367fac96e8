/*
 * Holds a 16-byte identifier, copying bytes in and out and showing them as hex through Utils.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

import androidx.annotation.Size;

import com.jallazo.inblue.utils.sdk.Utils;

import java.util.Arrays;

/**
 * Device Unique Identifier.
 */
public class Sidpu {

    public static final int LENGTH = 16;

    public final byte[] data;

    public Sidpu(@Size(LENGTH) byte[] data) {
        this.data = Arrays.copyOf(data, LENGTH);
    }

    /**
     * Only this factory checks the decoded length, throwing unless it is exactly 16 bytes.
     */
    public static Sidpu fromHex(@Size(LENGTH * 2) String hex) throws IllegalArgumentException {
        byte[] data = Utils.hexStringToByteArray(hex);

        if (data.length != LENGTH) {
            throw new IllegalArgumentException("Sidpu should be " + LENGTH + " bytes, " + data.length + " provided");
        }

        return new Sidpu(data);
    }

    /**
     * There is no length check here: the constructor's Arrays.copyOf zero-pads a short array and
     * truncates a long one to 16 bytes.
     */
    public static Sidpu fromBytes(@Size(LENGTH) byte[] data) throws IllegalArgumentException {
        return new Sidpu(data);
    }

    public byte[] getBytes() {
        return Arrays.copyOf(this.data, LENGTH);
    }

    @Override
    public String toString() {
        return Utils.byteArrayToHexString(this.data);
    }
}
