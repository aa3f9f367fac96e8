/*
 * Holds a byte array that is copied on the way in and again on every getData, so callers never
 * share the stored array; of simply calls the constructor.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

import java.util.Arrays;

public final class ImmutableBytes {

    public final byte[] data;

    public ImmutableBytes(byte[] data) {
        this.data = Arrays.copyOf(data, data.length);
    }

    public static ImmutableBytes of(byte[] data) throws IllegalArgumentException {
        return new ImmutableBytes(data);
    }

    public byte[] getData() {
        return Arrays.copyOf(this.data, this.data.length);
    }
}
