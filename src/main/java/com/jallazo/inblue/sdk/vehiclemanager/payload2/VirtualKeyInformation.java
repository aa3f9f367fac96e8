package com.jallazo.inblue.sdk.vehiclemanager.payload2;

import java.util.Arrays;

/**
 * <p>
 * Payload TYPE_14 content.
 * Assumes that payload size equals 62 and type is VIRTUAL_KEY_INFORMATION (=14)
 * <ul>
 * <li>Byte 0, payload type = 14
 * <li>Byte 1 to 16, Field A
 * <li>Byte 17 to 29, Nonce
 * <li>Byte 30 to 45, Field B
 * <li>Byte 46 to 61, Field C
 * </ul>
 */

public class VirtualKeyInformation extends Payload {

    /**
     * VIRTUAL_KEY_INFORMATION (=14) payload length.
     */
    public static final int PAYLOAD_LENGTH = 62;

    /**
     * Byte where the message starts.
     */
    public final static int START_OFFSET = 1;

    /**
     * Length of a block representing the message.
     */
    public final static int BLOCK_LENGTH = 16;

    /**
     * Byte position where the nonce starts in the message.
     */
    public static final int NONCE_OFFSET = START_OFFSET + BLOCK_LENGTH;

    /**
     * Length of the nonce contained in the message.
     */
    public static final int NONCE_LENGTH = 13;

    /**
     * Byte position where field B starts in the message.
     */
    public static final int FIELD_B_OFFSET = NONCE_OFFSET + NONCE_LENGTH;

    /**
     * Length of field B contained in the message.
     */
    public static final int FIELD_B_LENGTH = BLOCK_LENGTH;

    /**
     * Byte position where field C starts in the message.
     */
    public static final int FIELD_C_OFFSET = FIELD_B_OFFSET + FIELD_B_LENGTH;

    /**
     * Length of field C contained in the message.
     */
    public static final int FIELD_C_LENGTH = BLOCK_LENGTH;

    /**
     * Byte position where field D starts in the message.
     */
    public static final int FIELD_D_OFFSET = START_OFFSET;

    /**
     * Byte position of the last byte in the message.
     */
    public static final int LAST_INDEX = PAYLOAD_LENGTH - 1;

    /**
     * Any payload whose type byte is not VIRTUAL_KEY_INFORMATION is rejected after the base class
     * has taken the data.
     */
    public VirtualKeyInformation(byte[] payload) throws Exception {
        super(payload, PAYLOAD_LENGTH);

        if (getType() != PayloadType.VIRTUAL_KEY_INFORMATION.getValue()) {
            throw new Exception("Payload type mismatch");
        }
    }

    public byte[] getFieldC() {
        // Bytes 46 to 61, the last 16 bytes of the payload.
        return Arrays.copyOfRange(data, FIELD_C_OFFSET, FIELD_C_OFFSET + FIELD_C_LENGTH);
    }

    public byte[] getFieldB() {
        // Bytes 30 to 45: the 16 bytes that follow the 13-byte nonce.
        return Arrays.copyOfRange(data, FIELD_B_OFFSET, FIELD_B_OFFSET + FIELD_B_LENGTH);
    }

    public byte[] getFieldA() {
        // Bytes 1 to 16, the first block, ending where the nonce starts.
        return Arrays.copyOfRange(data, FIELD_D_OFFSET, NONCE_OFFSET);
    }

    public byte[] getBody() {
        // Everything after the type byte: bytes 1 to 61, 61 bytes long.
        return Arrays.copyOfRange(data, FIELD_D_OFFSET, PAYLOAD_LENGTH);
    }

    public byte[] getNonce() {
        // Bytes 17 to 29, 13 bytes.
        return Arrays.copyOfRange(data, NONCE_OFFSET, FIELD_B_OFFSET);
    }
}
