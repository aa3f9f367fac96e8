/*
 * Builds a 37-byte outgoing message: type byte 0x0d, a 16-byte key at bytes 1 to 16, then up to 20
 * bytes of data at bytes 17 to 36, with unfilled bytes left zero.
 */
package com.jallazo.inblue.sdk.vehiclemanager.payload;

public class VirtualKeyInformation13Payload extends Payload {

    public static final int INDEX_ONE = 1;

    public static final int KEY_LENGTH = 16;
    public static final int PAYLOAD_OFFSET = KEY_LENGTH + 1;

    public static int length = 37;

    public static final int MAX_DATA_LENGTH = length - PAYLOAD_OFFSET; // 20

    public VirtualKeyInformation13Payload(PayloadBuilder payloadBuilder) {
        super(payloadBuilder);
    }

    public static int getLength() {
        return length;
    }

    public static class VirtualKeyInformation13Builder extends PayloadBuilder {

        public VirtualKeyInformation13Builder() {
            this.data = new byte[getLength()];
        }

        /**
         * Copies exactly 16 bytes from the start of the source; a shorter source throws
         * IndexOutOfBoundsException.
         */
        public VirtualKeyInformation13Builder setKeyData(byte[] data) {
            System.arraycopy(data, 0, this.data, INDEX_ONE, KEY_LENGTH);
            return this;
        }

        /**
         * Longer input is cut to 20 bytes, so a 25-byte array copies only its first 20; shorter
         * input leaves the rest zero.
         */
        public VirtualKeyInformation13Builder setPayloadData(byte[] keyPayload) {
            System.arraycopy(keyPayload, 0, this.data, PAYLOAD_OFFSET, keyPayload.length > MAX_DATA_LENGTH ? MAX_DATA_LENGTH : keyPayload.length);
            return this;
        }

        /**
         * Writing the type byte here, after all setters, keeps it correct even if setData copied
         * over byte 0.
         */
        @Override
        public VirtualKeyInformation13Payload build() {
            // Explicitly set payload type
            this.data[TYPE_INDEX] = PayloadType.VIRTUAL_KEY_INFORMATION_13.getValue();
            return new VirtualKeyInformation13Payload(this);
        }
    }

}
