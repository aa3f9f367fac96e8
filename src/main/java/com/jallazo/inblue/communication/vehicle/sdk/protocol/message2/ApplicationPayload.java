package com.jallazo.inblue.communication.vehicle.sdk.protocol.message2;

import java.util.Arrays;

/**
 * ApplicationPayload represents the payload application data structure using the byte-friendly data
 * structure.
 */
public class ApplicationPayload extends Payload {
    /**
     * Layout: byte 0 holds the payload type code, and the application data starts at byte 1.
     */
    public static final int DATA_OFFSET = 1;

    /**
     * Builder class to generate 'ApplicationPayload'.
     */
    public static class ApplicationBuilder extends Payload.Builder {
        /**
         * Sets the application data.
         *
         * @param data data
         * @return Application builder
         */
        public ApplicationBuilder setData(byte[] data) {
            // The array is one byte longer than the data. For example, 4 data bytes give a 5-byte
            // array with byte 0 reserved.
            bytes = new byte[data.length + DATA_OFFSET];
            System.arraycopy(data, 0, bytes, DATA_OFFSET, data.length);
            return this;
        }

        /**
         * Builds the instance.
         *
         * @return ApplicationPayload instance.
         */
        @Override
        public ApplicationPayload build() {
            // build writes only the type byte, so setData must be called first.
            bytes[0] = PayloadType.APPLICATION.getCode();
            return new ApplicationPayload(this);
        }
    }

    /**
     * Creates an ApplicationPayload instance from its associated builder.
     *
     * @param builder Builder instance.
     */
    public ApplicationPayload(Builder builder) {
        super(builder);
    }

    /**
     * Creates an ApplicationPayload from raw data.
     *
     * @param bytes raw data
     * @throws Exception in case of data corruption
     */
    public ApplicationPayload(byte[] bytes) throws Exception {
        super(bytes);

        // Raw bytes of any other payload type are rejected.
        if (getType() != PayloadType.APPLICATION.getCode()) {
            throw new Exception("Payload type mismatch");
        }
    }

    /**
     * Returns the data.
     *
     * @return data
     */
    public byte[] getData() {
        // Returns a copy. A payload with only the type byte yields an empty array.
        return Arrays.copyOfRange(bytes, DATA_OFFSET, bytes.length);
    }
}
