/*
 * Builds fixed 33-byte TRANS messages: the TRANS type byte followed by 32 bytes of challenge data.
 */
package com.jallazo.inblue.communication.vehicle.sdk.protocol.message;

public class TransPayload extends Payload {

    public static final int TRANS_PAYLOAD_SIZE = 33;
    public static final int TRANS_DATA_SIZE = 32;
    public static final int TRANS_TYPE_OFFSET = 1;

    public TransPayload(Payload.Builder builder) {
        super(builder);
    }

    public static class Builder extends Payload.Builder {
        public Builder() {
            payload = new byte[TRANS_PAYLOAD_SIZE];
        }

        public Builder setChallengeData(byte[] data) {
            // Copies exactly the first 32 bytes of data to indexes 1..32; shorter input throws and
            // longer input is cut off. Without this call those bytes stay zero.
            System.arraycopy(data, 0, payload, TRANS_TYPE_OFFSET, TRANS_DATA_SIZE);
            return this;
        }

        @Override
        public TransPayload build() {
            payload[DEFAULT_TYPE] = PayloadType.TRANS.getValue();
            return new TransPayload(this);
        }
    }
}
