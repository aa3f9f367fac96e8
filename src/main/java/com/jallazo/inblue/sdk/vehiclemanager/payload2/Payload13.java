package com.jallazo.inblue.sdk.vehiclemanager.payload2;

/**
 * Payload type 13 content.
 * <ul>
 * <li>Byte 0, payload type = 13
 * <li>Byte 1 to 16, KeyA
 * <li>Byte 17 to 36, data field (at most 20 bytes)
 * </ul>
 */

public class Payload13 extends Payload {

    /**
     * Payload length.
     */
    public static int payloadSize = 37;

    /**
     * Byte position where keyA starts in the message.
     */
    public static final int KEY_A_OFFSET = TYPE_INDEX + 1;

    /**
     * keyA length.
     */
    public static final int KEY_A_LENGTH = 16;

    /**
     * Byte position where DATA field starts in the message.
     */
    public static final int DATA_OFFSET = TYPE_INDEX + 1 + KEY_A_LENGTH;

    /**
     * Max length of data field.
     */
    public static final int DATA_MAX_LENGTH = 20;

    public Payload13(PayloadBuilder builder) {
        super(builder);
    }

    /**
     * Value is 1 type byte + 16 KeyA bytes + 20 data bytes = 37, per the layout above.
     */
    public static int getPayloadSize() {
        return payloadSize;
    }

    public static class Payload13Builder extends PayloadBuilder {

        public Payload13Builder() {
            // Starts all zero, so any field never set stays zero in the built payload.
            data = new byte[Payload13.getPayloadSize()];
        }

        public Payload13Builder withKeyA(byte[] newData) {
            // Always copies exactly 16 bytes, so newData shorter than 16 throws; bytes past 16 are
            // ignored.
            System.arraycopy(newData, 0, data, KEY_A_OFFSET, KEY_A_LENGTH);

            return this;
        }

        public Payload13Builder withTail(byte[] newData) {
            // Copies at most 20 bytes; a 25-byte tail loses its last 5, and a 12-byte tail leaves
            // bytes 29 to 36 at zero.
            System.arraycopy(newData, 0, data, DATA_OFFSET,
                    (newData.length <= DATA_MAX_LENGTH)? newData.length : DATA_MAX_LENGTH);

            return this;
        }

        @Override
        public Payload13 build() {
            // The type byte is written here, so the builder's earlier calls need not touch index
            // 0.
            data[TYPE_INDEX] = PayloadType.VIRTUAL_KEY_INFORMATION_13.getValue();

            return new Payload13(this);
        }
    }

}
