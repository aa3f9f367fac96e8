package com.jallazo.inblue.communication.vehicle.sdk.protocol.message2;

import java.util.Arrays;

/**
 * ChallengePayload represents the payload challenge data structure using the byte-friendly data
 * structure.
 */
public class ChallengePayload extends Payload {
    /**
     * Layout: [type][counter][nonce...][2-byte trailer]. NONCE_PREFIX 2 covers the type and
     * counter bytes. In a 12-byte payload, the nonce is bytes 2–9 and the trailer is bytes 10–11.
     */
    public static final int COUNTER_INDEX = 1;
    public static final int COUNTER_LENGTH = 1;
    public static final int PREFIX_LENGTH = 1;
    public static final int TRAILER_LENGTH = 2;
    public static final int NONCE_PREFIX = 2;

    /**
     * Constructor for the ChallengePayload class.
     *
     * @param bytes bytes
     * @throws Exception in case of data corruption
     */
    public ChallengePayload(byte[] bytes) throws Exception {
        super(bytes);

        if (getType() != PayloadType.CHALLENGE.getCode()) {
            throw new Exception("Payload type mismatch");
        }
    }

    /**
     * Returns a counter that is not a part of the challenge nonce.
     *
     * @return a one-byte counter
     */
    public byte getCounter() {
        return bytes[COUNTER_INDEX];
    }

    /**
     * Returns the trailer part of the challenge.
     *
     * @return a two-bytes trailer
     */
    public byte[] getTrailer() {
        return Arrays.copyOfRange(bytes, bytes.length - TRAILER_LENGTH, bytes.length);
    }

    /**
     * Returns the actual payload of the challenge.
     *
     * @return challenge nonce
     */
    public byte[] getNonce() {
        // Only the type is checked on construction. A payload shorter than 4 bytes makes this
        // range invalid: for 3 bytes, from=2 and to=1, so copyOfRange throws.
        return Arrays.copyOfRange(bytes, NONCE_PREFIX, bytes.length - TRAILER_LENGTH);
    }
}
