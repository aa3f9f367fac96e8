/*
 * Holds a message as a byte array whose first byte, at index DEFAULT_TYPE, is a type code matching
 * a PayloadType value, with the message body after it. Both array constructors copy their input,
 * so later changes to the caller's array don't reach the payload, while getPayload returns the
 * internal array itself. Builder subclasses fill the builder's array and hand the builder to the
 * builder constructor, which copies that array again.
 */
package com.jallazo.inblue.communication.vehicle.sdk.protocol.message;

public class Payload {

    public static final int DEFAULT_TYPE = 0;

    public byte[] payload;

    public Payload(byte[] p) {
        payload = new byte[p.length];
        System.arraycopy(p, 0, payload, 0, p.length);
    }

    public Payload(byte[] p, int size) throws IllegalArgumentException {
        // Rejects input whose length differs from the expected size, e.g. size 33 with a 32-byte
        // array.
        if (size != p.length) {
            throw new IllegalArgumentException("message size mismatch");
        }
        payload = new byte[p.length];
        System.arraycopy(p, 0, payload, 0, p.length);
    }

    public Payload(Builder builder) {
        this(builder.payload);
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte getType() {
        // Throws ArrayIndexOutOfBoundsException on an empty payload.
        return payload[0];
    }

    public static class Builder {
        public byte[] payload;

        public Builder setPayload(byte[] p) {
            // Copies into the existing array, so payload must already be allocated and at least
            // p.length long.
            System.arraycopy(p, 0, payload, 0, p.length);
            return this;
        }

        public Payload build() {
            return new Payload(this);
        }
    }

    public enum PayloadType {
        RESERVED((byte) 0x00),
        TRANS((byte) 0x01),
        CHALLENGE((byte) 0x02),
        RESPONSE((byte) 0x03);

        public byte value;

        PayloadType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static PayloadType fromIndex(int index) {
            // Looks up by ordinal, which equals the byte value for all four constants; any index
            // outside 0..3 gives null.
            if (index < 0 || index >= PayloadType.values().length) {
                return null;
            }
            return PayloadType.values()[index];
        }
    }
}
