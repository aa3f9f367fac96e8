/*
 * Wraps a raw message byte array whose first byte names the payload type. The constructors copy
 * the bytes, and one of them insists on an exact length. Subclasses either parse a received array
 * or fill a builder's array field by field before build hands it to the array constructor.
 * PayloadType maps type bytes to constants.
 */
package com.jallazo.inblue.sdk.vehiclemanager.payload2;

/**
 * General class for payload 2.
 */

public class Payload {

    public static final int TYPE_INDEX = 0;

    public byte[] data;

    public Payload(PayloadBuilder builder) {
        this(builder.data);
    }

    public Payload(byte[] bytes) {
        data = new byte[bytes.length];
        System.arraycopy(bytes, 0, data, 0, bytes.length);
    }

    /**
     * Rejects any array whose length differs from expectedLength before copying, so subclasses can
     * rely on fixed offsets.
     */
    public Payload(byte[] bytes, int expectedLength) throws IllegalArgumentException {
        if (expectedLength != bytes.length) {
            throw new IllegalArgumentException("message size mismatch");
        }
        data = new byte[bytes.length];
        System.arraycopy(bytes, 0, data, 0, bytes.length);
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public byte getType() {
        return data[TYPE_INDEX];
    }

    public enum PayloadType {
        RESERVED((byte)0),
        VIRTUAL_KEY_INFORMATION_13((byte)13),
        VIRTUAL_KEY_INFORMATION((byte) 14);

        public byte value;

        PayloadType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Returns null when no constant carries the value, rather than throwing.
         */
        public static PayloadType fromValue(int value) {
            for (PayloadType type : PayloadType.values()) {
                if (type.value == value) {
                    return type;
                }
            }

            return null;
        }
    }

    public static class PayloadBuilder {

        public byte[] data;

        public PayloadBuilder withData(byte[] newData) {
            System.arraycopy(newData, 0, data, 0, newData.length);

            return this;
        }

        public Payload build() {
            return new Payload(this);
        }
    }

}
