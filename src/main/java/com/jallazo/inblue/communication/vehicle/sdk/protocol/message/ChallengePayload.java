/*
 * Wraps a received message, rejecting any whose first byte isn't the challenge type, and returns
 * every byte after that type byte as the challenge.
 */
package com.jallazo.inblue.communication.vehicle.sdk.protocol.message;

import java.util.Arrays;

public class ChallengePayload extends Payload {

    public ChallengePayload(byte[] p) throws Exception {
        super(p);

        if (getType() != PayloadType.CHALLENGE.getValue()) {
            throw new Exception("Payload type mismatch");
        }
    }

    public byte[] getChallenge() {
        return Arrays.copyOfRange(payload, DEFAULT_TYPE + 1, payload.length);
    }
}
