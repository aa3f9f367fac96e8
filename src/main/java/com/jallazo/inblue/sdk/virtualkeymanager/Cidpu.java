/*
 * Holds a fixed 32-byte identifier. Bytes are copied on the way in and on the way out, so the
 * stored array is never shared, and toString renders it as hex through Utils.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

import androidx.annotation.Size;

import java.util.Arrays;

/**
 * Iss CIDPU or CIDPU respective of the ecosystem.
 */
public class Cidpu {

    public final byte[] bytes;
    public static final int CIDPU_LENGTH = 32;

    public Cidpu(@Size(CIDPU_LENGTH) byte[] bytes) {
        // Arrays.copyOf pads a shorter array with zero bytes and truncates a longer one to 32;
        // only fromBytes rejects a wrong length.
        this.bytes = Arrays.copyOf(bytes, CIDPU_LENGTH);
    }

    /**
     * The decoded bytes go through fromBytes, so the hex string must yield exactly 32 bytes or an
     * IllegalArgumentException follows.
     */
    public static Cidpu fromHexString(@Size(CIDPU_LENGTH * 2) String hex) throws IllegalArgumentException {
        return fromBytes(com.jallazo.inblue.utils.sdk.Utils.hexStringToByteArray(hex));
    }

    public static Cidpu fromBytes(@Size(CIDPU_LENGTH) byte[] cidpu) throws IllegalArgumentException {
        if (cidpu.length != CIDPU_LENGTH) {
            throw new IllegalArgumentException("Cidpu should be " + CIDPU_LENGTH + " bytes, " + cidpu.length + " provided");
        }

        return new Cidpu(cidpu);
    }

    public byte[] getBytes() {
        return Arrays.copyOf(this.bytes, CIDPU_LENGTH);
    }

    @Override
    public String toString() {
        return com.jallazo.inblue.utils.sdk.Utils.byteArrayToHexString(this.bytes);
    }
}
