package com.jallazo.inblue.sdk.virtualkeymanager;

import java.util.Arrays;

/**
 * Response from the proxy.
 */
public class ChallengeResponse {

    /**
     * Bytes contained in the response from the proxy.
     */
    public final byte[] data;

    /**
     * Constructor.
     * @param data bytes contained in the response from the proxy
     */
    public ChallengeResponse(byte[] data) {
        if (data == null) {
            throw new IllegalStateException("Null response byte array");
        }
        this.data = Arrays.copyOf(data, data.length);
    }

    /**
     * Get bytes contained in the response from the proxy.
     * @return bytes contained in the response
     */
    public byte[] getData() {
        return Arrays.copyOf(this.data, this.data.length);
    }

}
