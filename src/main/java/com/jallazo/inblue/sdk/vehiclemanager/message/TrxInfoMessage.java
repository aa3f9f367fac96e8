/*
 * Wraps a TRX info payload and checks only that byte 0 is TRX_INFO; the accessors return raw
 * copies of bytes 1–2 as the state and bytes 3–4 as the counter.
 */
package com.jallazo.inblue.sdk.vehiclemanager.message;

import java.util.Arrays;

/**
 * Message carrying the TRX state and counter.
 */
public class TrxInfoMessage extends AppMessage {

    /**
     * No length is checked, so a 3-byte payload gives a counter of two zero bytes, while a 2-byte
     * payload makes getTrxCounterBytes throw.
     */
    public static final int TRX_STATE_OFFSET = 1;
    public static final int TRX_STATE_LENGTH = 2;
    public static final int TRX_COUNTER_OFFSET = TRX_STATE_OFFSET + TRX_STATE_LENGTH;
    public static final int TRX_COUNTER_LENGTH = 2;

    public TrxInfoMessage(byte[] payload) throws Exception{
        super(payload);
        if (this.getType() != MessageType.TRX_INFO.getCode()) {
            throw new Exception("Payload type mismatch");
        }
    }

    public byte[] getTrxCounterBytes() {
        return Arrays.copyOfRange(this.getPayload(), TRX_COUNTER_OFFSET, TRX_COUNTER_OFFSET + TRX_COUNTER_LENGTH);
    }

    public byte[] getTrxStateBytes() {
        return Arrays.copyOfRange(this.getPayload(), TRX_STATE_OFFSET, TRX_STATE_OFFSET + TRX_STATE_LENGTH);
    }
}
