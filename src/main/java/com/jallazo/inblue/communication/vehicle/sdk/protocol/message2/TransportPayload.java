package com.jallazo.inblue.communication.vehicle.sdk.protocol.message2;

/**
 * TransportPayload represents the payload transport data structure using the byte-friendly data
 * structure.
 */
public class TransportPayload extends Payload {
    /**
     * Fixed 67-byte frame: the type at 0, param1 at 1, param2 at 2, and data at 3–66 (64 bytes).
     */
    public static final int LENGTH = 67;
    public static final int PARAM1_OFFSET = 1;
    public static final int PARAM1_LENGTH = 1;
    public static final int PARAM2_OFFSET = PARAM1_OFFSET + PARAM1_LENGTH;
    public static final int PARAM2_LENGTH = 1;
    public static final int DATA_OFFSET = PARAM2_OFFSET + PARAM2_LENGTH;
    public static final int DATA_LENGTH = LENGTH - DATA_OFFSET;

    /**
     * Builder class to generate 'TransportPayload'.
     */
    public static class TransportBuilder extends Payload.Builder {
        /**
         * Default Constructor.
         */
        public TransportBuilder() {
            // The array is allocated up front, so any parameter or data that is never set stays
            // zero.
            bytes = new byte[LENGTH];
        }

        /**
         * Set second parameter.
         *
         * @param value second parameter byte
         * @return Builder
         */
        public TransportBuilder setParam2(byte value) {
            bytes[PARAM2_OFFSET] = value;
            return this;
        }

        /**
         * Set first parameter.
         *
         * @param value first parameter byte
         * @return Builder
         */
        public TransportBuilder setParam1(byte value) {
            bytes[PARAM1_OFFSET] = value;
            return this;
        }

        /**
         * Set data.
         *
         * @param data data
         * @return Builder
         */
        public TransportBuilder setData(byte[] data) {
            // Exactly 64 bytes are copied. Shorter data makes arraycopy throw, and bytes beyond 64
            // are ignored.
            System.arraycopy(data, 0, bytes, DATA_OFFSET, DATA_LENGTH);
            return this;
        }

        /**
         * Build the instance.
         *
         * @return TransportPayload
         */
        @Override
        public TransportPayload build() {
            // The type byte is written last, so the setters may be called in any order.
            bytes[0] = PayloadType.TRANS.getCode();
            return new TransportPayload(this);
        }
    }

    /**
     * Creates a TransportPayload from builder.
     *
     * @param builder     The TransportBuilder with the data
     */
    public TransportPayload(Builder builder) {
        super(builder);
    }

}
