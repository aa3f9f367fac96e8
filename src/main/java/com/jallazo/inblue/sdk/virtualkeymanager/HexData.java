/*
 * Wraps bytes that are decoded from hex or shown as hex through Utils.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

import java.util.Arrays;

public class HexData {

    public final byte[] data;

    /**
     * Keeps the caller's array itself, while getData hands out copies.
     */
    public HexData(byte[] data) {
        this.data = data;
    }

    public static HexData fromHex(String hex) {
        byte[] data = com.jallazo.inblue.utils.sdk.Utils.hexStringToByteArray(hex);
        return new HexData(data);
    }

    public byte[] getData() {
        return Arrays.copyOf(this.data, this.data.length);
    }

    @Override
    public String toString() {
        return com.jallazo.inblue.utils.sdk.Utils.byteArrayToHexString(this.data);
    }

}
