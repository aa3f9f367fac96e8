/*
 * Splits a 62-byte key message, whose type byte must be 14, into four adjacent slices of 16, 13,
 * 16 and 16 bytes that together cover bytes 1 to 61. Each getter returns a new copy.
 */
package com.jallazo.inblue.sdk.vehiclemanager.payload;

import java.util.Arrays;

public class VirtualKeyPayload extends Payload {

    public static final int PAYLOAD_LENGTH = 62;
    public static final int LENGTH_16 = 16;

    public static final int KEY_OFFSET = 16;
    public static final int KEY_LENGTH = 13;
    public static final int SECOND_KEY_OFFSET = 17;
    public static final int OFFSET_30 = 30;
    public static final int OFFSET_46 = PAYLOAD_LENGTH - LENGTH_16;
    public static final int LENGTH_16_TRAILING = 16;
    public static final int START_INDEX = 1;
    public static final int KEY_PAYLOAD_OFFSET = 1;
    public static final int LAST_INDEX = PAYLOAD_LENGTH - 1;

    public VirtualKeyPayload(byte[] data) throws Exception {
        super(data, PAYLOAD_LENGTH);

        if((getType()) != PayloadType.VIRTUAL_KEY_INFORMATION.getValue()){
            throw new Exception("Payload type mismatch");
        }
    }

    public byte[] getKeyA() {
        // End index 17 is exclusive, so this is bytes 1 to 16.
        return Arrays.copyOfRange(this.data, START_INDEX, KEY_OFFSET + START_INDEX);
    }

    /**
     * Bytes 17 to 29, the 13-byte slice between the two 16-byte keys.
     */
    public byte[] getMiddleKey() {
        return Arrays.copyOfRange(this.data, SECOND_KEY_OFFSET, SECOND_KEY_OFFSET + KEY_LENGTH);
    }

    public byte[] getKeyB() {
        return Arrays.copyOfRange(this.data, OFFSET_30, OFFSET_30 + LENGTH_16);
    }

    /**
     * OFFSET_46 is 62 - 16, so this slice ends at the last byte, index 61.
     */
    public byte[] getTrailingKey() {
        return Arrays.copyOfRange(this.data, OFFSET_46, OFFSET_46 + LENGTH_16_TRAILING);
    }


    // Everything after the type byte
    public byte[] getKeyPayload() {
        // Returns 61 bytes, the same span the four slices cover together.
        return Arrays.copyOfRange(this.data, 1, data.length);
    }
}
