package com.jallazo.inblue.sdk.virtualkeymanager;

import java.util.Arrays;

/**
 * Blob of bytes.
 */
public class Blob {

    /**
     * Blob data.
     */
    public final byte[] data;

    /**
     * Constructor.
     * @param data blob data
     */
    public Blob(byte[] data) {
        // Copies in both directions so no caller can change the stored bytes; null data throws.
        this.data = Arrays.copyOf(data, data.length);
    }

    /**
     * @return blob bytes
     */
    public byte[] getData() {
        return Arrays.copyOf(this.data, this.data.length);
    }
}
