/*
 * Builds an outgoing 33-byte synchro response: the builder preallocates SIZE bytes, setData fills
 * bytes 1–32, and build writes the SYNCHRO_RESPONSE code into byte 0 before the message copies the
 * buffer.
 */
package com.jallazo.inblue.sdk.vehiclemanager.message;

public class SynchroResponseMessage extends AppMessage {

    public static final int DATA_OFFSET = 1;
    public static final int DATA_LENGTH = 32;
    public static final int SIZE = DATA_OFFSET + DATA_LENGTH;

    public SynchroResponseMessage(Builder builder) {
        super(builder);
    }

    public static class SynchroResponseBuilder extends AppMessage.Builder {

        public SynchroResponseBuilder() {
            buffer = new byte[SIZE];
        }

        public SynchroResponseBuilder setData(byte[] value) {
            // value must have at least 32 bytes or arraycopy throws; only the first 32 are used.
            System.arraycopy(value, 0, this.buffer, DATA_OFFSET, DATA_LENGTH);
            return this;
        }

        @Override
        public SynchroResponseMessage build() {
            buffer[HEADER_OFFSET] = MessageType.SYNCHRO_RESPONSE.getCode();
            return new SynchroResponseMessage(this);
        }
    }
}
