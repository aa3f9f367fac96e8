/*
 * Holds a message as its own copy of the bytes, with byte 0 giving the message type. Subclasses
 * check length and type and read fields, while builders fill a pre-sized array and pass it on by
 * copy.
 */
package com.jallazo.inblue.sdk.vehiclemanager.payload;

public class Payload {

    public static final int TYPE_INDEX = 0;


    public byte[] data;

    /**
     * The length check runs before copying, so a wrongly sized array throws
     * IllegalArgumentException and nothing is stored.
     */
    public Payload(byte[] data, int payloadLength) throws IllegalArgumentException{
        if(payloadLength != data.length){
            throw new IllegalArgumentException("message size mismatch");
        }
        System.arraycopy(data, 0, this.data = new byte[data.length], 0, data.length);
    }

    public Payload(byte[] data) {
        System.arraycopy(data, 0, this.data = new byte[data.length], 0, data.length);

    }

    public Payload(PayloadBuilder payloadBuilder) {
        this(payloadBuilder.data);
    }

    /**
     * Returns the internal array itself, so writes through it change this payload.
     */
    public byte[] getData() {
        return data;
    }

    public byte getType() {
        return data[TYPE_INDEX];
    }

    public enum PayloadType {

        RESERVED((byte) 0),
        RESULT((byte) 4),
        INSYNC((byte) 5),
        VIRTUAL_KEY_INFORMATION_13((byte)0x0d),
        VIRTUAL_KEY_INFORMATION((byte) 14),
        PAIRED_LIST_INFORMATION((byte) 15);

        public byte value;

        PayloadType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }


        /**
         * Indexes by declaration position, not by value: fromOrdinal(2) returns INSYNC, whose
         * value is 5; out-of-range input gives null.
         */
        public static PayloadType fromOrdinal(int ordinal) {
            if (ordinal >= 0 && ordinal < PayloadType.values().length) {
                return PayloadType.values()[ordinal];
            } else {
                return null;
            }
        }
    }

    public static class PayloadBuilder {

        /**
         * Stays null in this base builder; subclasses allocate it at the message size before
         * setData or build is used.
         */
        public byte[] data;

        public PayloadBuilder() {
        }

        public Payload build() {
            return new Payload(this);
        }

        /**
         * Copies into the existing array from index 0, so the source must be no longer than it,
         * and it can overwrite the type byte.
         */
        public PayloadBuilder setData(byte[] data) {
            System.arraycopy(data, 0, this.data, 0, data.length);
            return this;
        }
    }
}
