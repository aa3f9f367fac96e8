/*
 * Holds one message as a byte array whose byte 0 is a MessageType code; subclasses check that byte
 * in their constructors and read fields at fixed offsets after it. Both array constructors copy
 * the input, so the caller may reuse its array. Builder collects bytes, and build hands its buffer
 * to the constructor, which copies it again.
 */
package com.jallazo.inblue.sdk.vehiclemanager.message;

public class AppMessage {

    public static final int HEADER_OFFSET = 0;

    public byte[] payload;

    public AppMessage(Builder builder) {
        this(builder.buffer);
    }

    public AppMessage(byte[] payload) {
        this.payload = new byte[payload.length];
        System.arraycopy(payload, 0, this.payload, 0, payload.length);
    }

    /**
     * Throws IllegalArgumentException before copying when size differs from the array length; the
     * fixed-size subclasses pass their SIZE here.
     */
    public AppMessage(byte[] payload, int size) throws IllegalArgumentException{
        if (size != payload.length) {
            throw new IllegalArgumentException("AppMessage size mismatch");
        }
        this.payload = new byte[payload.length];
        System.arraycopy(payload, 0, this.payload, 0, payload.length);
    }

    /**
     * Returns the held array itself, so writes through it change this message.
     */
    public byte[] getPayload() {
        return payload;
    }

    public byte getType() {
        return payload[HEADER_OFFSET];
    }

    public enum MessageType {

        RESULT((byte) 0x00),
        COMMAND((byte) 0x01),
        PIN_REQUEST((byte) 0x02),
        SYNCHRO_REQUEST((byte) 0x03),
        INSYNC((byte) 0x04),
        SYNCHRO_RESPONSE((byte) 0x05),
        TRX_INFO((byte) 0x06),
        REMOTE_DIAGNOSTIC((byte) 0x07);

        public byte code;

        MessageType(byte code) {
            this.code = code;
        }

        /**
         * Takes a position in declaration order, which here equals the code, so fromIndex(4) gives
         * INSYNC; any index outside 0–7 gives null.
         */
        public static MessageType fromIndex(int index) {
            if (index < 0 || index >= MessageType.values().length) {
                return null;
            }
            return MessageType.values()[index];
        }

        public byte getCode() {
            return code;
        }
    }

    public static class Builder {

        public byte[] buffer;

        public Builder setPayload(byte[] data) {
            if (buffer == null) {
                buffer = new byte[data.length];
            }
            System.arraycopy(data, 0, buffer, 0, data.length);
            return this;
        }

        public AppMessage build() {
            return new AppMessage(this);
        }
    }
}
