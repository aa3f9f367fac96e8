/*
 * Holds the 9- or 8-byte random input from which CryptedId derives a long or short identifier,
 * copying it in and out.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

import java.util.Arrays;

/**
 * Random value cryptID
 */
public class RandomValue {

    public static final int LONG_LENGTH = 9;
    public static final int SHORT_LENGTH = 8;
    public final byte[] data;

    public RandomValue(byte[] data) {
        // Any other length throws; a null array fails earlier, at data.length.
        if (data.length != LONG_LENGTH && data.length != SHORT_LENGTH) {
            throw new IllegalArgumentException("Invalid Random length in cryptedID");
        }
        this.data = Arrays.copyOf(data, data.length);
    }

    /**
     * Duplicate the random value.
     * @return random value
     */
    public byte[] getData() {
        return Arrays.copyOf(this.data, this.data.length);
    }
}
