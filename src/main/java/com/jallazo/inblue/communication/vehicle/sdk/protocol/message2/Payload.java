package com.jallazo.inblue.communication.vehicle.sdk.protocol.message2;

/**
 * Payload represents the InBlue payload layer using the byte-friendly data structures.
 */
public class Payload {
    public static final int VERSION = 0;

    public byte[] bytes;

    /**
     * Each code equals its ordinal, so fromIndex(code) returns the matching constant. Adding
     * constants out of code order would break that. APPLICATION exists only in this layer.
     */
    public enum PayloadType {
        RESERVED((byte) 0x00),
        TRANS((byte) 0x01),
        CHALLENGE((byte) 0x02),
        RESPONSE((byte) 0x03),
        APPLICATION((byte) 0x04);

        public byte code;

        PayloadType(byte code) {
            this.code = code;
        }

        public static PayloadType fromIndex(int index) {
            if (index >= 0 && index < PayloadType.values().length) {
                return PayloadType.values()[index];
            }

            return null;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * Builder class to generate 'Payload'.
     */
    public static class Builder {
        public byte[] bytes;

        /**
         * Sets the payload bytes.
         *
         * @param bytes data to set.
         * @return Builder.
         */
        public Builder setBytes(byte[] bytes) {
            // this.bytes must be allocated beforehand and be at least bytes.length long. The
            // method copies into it and does not resize it.
            System.arraycopy(bytes, 0, this.bytes, 0, bytes.length);
            return this;
        }

        /**
         * Build the instance.
         *
         * @return Payload.
         */
        public Payload build() {
            return new Payload(this);
        }
    }

    /**
     * Basic constructor.
     *
     * @param bytes data
     */
    public Payload(byte[] bytes) {
        // The input is copied, so the caller can reuse its array without changing this payload.
        this.bytes = new byte[bytes.length];
        System.arraycopy(bytes, 0, this.bytes, 0, bytes.length);
    }

    /**
     * Creates a Payload instance from its associated builder.
     *
     * @param builder Builder instance.
     */
    public Payload(Builder builder) {
        this(builder.bytes);
    }

    /**
     * Constructor using raw byte array.
     *
     * @param bytes   data
     * @param length  length
     * @throws IllegalArgumentException in case of length value mismatch
     */
    public Payload(byte[] bytes, int length) throws IllegalArgumentException {
        // The declared length must match the array exactly. A mismatch throws before anything is
        // copied.
        if (length != bytes.length) {
            throw new IllegalArgumentException("message size mismatch");
        }

        this.bytes = new byte[bytes.length];
        System.arraycopy(bytes, 0, this.bytes, 0, bytes.length);
    }

    public byte[] getBytes() {
        // This returns the held array, not a copy, so writes through it change the payload.
        return bytes;
    }

    public byte getType() {
        // The type is byte 0, so an empty payload throws ArrayIndexOutOfBoundsException.
        return bytes[0];
    }
}
