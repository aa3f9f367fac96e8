/*
 * Parses a 17-byte synchro request: the parent enforces length SIZE (1 + 16), the type byte must
 * be SYNCHRO_REQUEST, and getChallengeBytes copies bytes 1–16.
 */
package com.jallazo.inblue.sdk.vehiclemanager.message;

import java.util.Arrays;

public class SynchroRequestMessage extends AppMessage {

    public static final int CHALLENGE_OFFSET = 1;
    public static final int CHALLENGE_LENGTH = 16;
    public static final int SIZE = CHALLENGE_OFFSET + CHALLENGE_LENGTH;

    public SynchroRequestMessage(byte[] payload) throws Exception {
        super(payload, SIZE);
        if (this.getType() != MessageType.SYNCHRO_REQUEST.getCode()) {
            throw new Exception("Payload type mismatch");
        }
    }

    public byte[] getChallengeBytes() {
        return Arrays.copyOfRange(this.getPayload(), CHALLENGE_OFFSET, CHALLENGE_OFFSET + CHALLENGE_LENGTH);
    }
}
