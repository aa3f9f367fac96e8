/*
 * Parses a 33-byte pin request: the parent rejects any other length (SIZE is 1 + 32), a type byte
 * other than PIN_REQUEST throws Exception, and getPinBytes copies bytes 1–32.
 */
package com.jallazo.inblue.sdk.vehiclemanager.message;

import java.util.Arrays;

public class PinRequestMessage extends AppMessage {

    public static final int PIN_OFFSET = 1;
    public static final int PIN_LENGTH = 32;
    public static final int SIZE = PIN_OFFSET + PIN_LENGTH;

    public PinRequestMessage(byte[] payload) throws Exception {
        super(payload, SIZE);
        if (this.getType() != MessageType.PIN_REQUEST.getCode()) {
            throw new Exception("Payload type mismatch");
        }
    }

    public byte[] getPinBytes() {
        return Arrays.copyOfRange(this.getPayload(), PIN_OFFSET, PIN_OFFSET + PIN_LENGTH);
    }
}
