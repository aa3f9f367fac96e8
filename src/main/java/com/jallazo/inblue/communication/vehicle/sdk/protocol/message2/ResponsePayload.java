package com.jallazo.inblue.communication.vehicle.sdk.protocol.message2;

import java.util.Arrays;

/**
 * ResponsePayload represents the payload response data structure using the byte-friendly data
 * structure.
 */
public class ResponsePayload extends Payload {
    public static final int HEADER_SIZE = 2;

    /**
     * Builder class to generate 'ResponsePayload'.
     */
    public static class ResponseBuilder extends Payload.Builder {

        public byte[] payload;
        public byte sequence;
        public byte[] tag;
        /**
         * A separate flag is needed because a byte has no unset value, and 0 is a valid sequence.
         */
        public boolean hasSequence = false;

        /**
         * Sets sequence.
         *
         * @param sequence sequence byte.
         * @return ResponseBuilder.
         */
        public ResponseBuilder setSequence(byte sequence) {
            this.sequence = sequence;
            hasSequence = true;
            return this;
        }

        /**
         * Sets tag.
         *
         * @param tag TAG
         * @return ResponseBuilder
         */
        public ResponseBuilder setTag(byte[] tag) {
            // Only the first 2 bytes of tag are kept. A shorter array makes arraycopy throw.
            this.tag = new byte[HEADER_SIZE];
            System.arraycopy(tag, 0, this.tag, 0, HEADER_SIZE);
            return this;
        }

        /**
         * Builds the instance.
         *
         * @return ResponsePayload.
         */
        @Override
        public ResponsePayload build() {
            // Layout: [type][payload][sequence if set][2-byte tag]. A 16-byte payload gives 19
            // bytes, or 20 with a sequence. setPayload and setTag must be called before build.
            int payloadDataSizeNoSequence = payload.length + 1 + tag.length;
            int payloadDataSizeWithSequence = payloadDataSizeNoSequence + 1;
            int payloadDataSize;
            int responseOffset = 0;

            if (hasSequence) {
                payloadDataSize = payloadDataSizeWithSequence;
            }
            else {
                payloadDataSize = payloadDataSizeNoSequence;
            }

            bytes = new byte[payloadDataSize];
            bytes[responseOffset++] = PayloadType.RESPONSE.getCode();
            System.arraycopy(payload, 0, bytes, responseOffset, payload.length);
            responseOffset += payload.length;

            if (hasSequence) {
                bytes[responseOffset++] = sequence;
            }

            System.arraycopy(tag, 0, bytes, responseOffset, tag.length);

            responseOffset += tag.length;

            return new ResponsePayload(this);
        }

        /**
         * Sets payload.
         *
         * @param payload Data contained in response.
         * @return ResponseBuilder.
         */
        public ResponseBuilder setPayload(byte[] payload) {
            // Copied, so later changes to the caller's array do not alter the response.
            this.payload = Arrays.copyOfRange(payload, 0, payload.length);
            return this;
        }

    }

    /**
     * Creates a ResponsePayload instance from its associated builder.
     *
     * @param builder Builder instance.
     */
    public ResponsePayload(ResponseBuilder builder) {
        super(builder);
    }
}
