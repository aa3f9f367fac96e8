/*
 * Decodes a fixed 22-byte status message whose first byte must be the INSYNC type. The constructor
 * rejects any other length or type, and each getter then reads one fixed offset or bit range of
 * the copied bytes. Level getters scale an unsigned byte by SCALE_FACTOR, the counter and
 * timestamp assemble big-endian unsigned integers, the two coordinates unpack a sign bit, whole
 * part and fraction, and the flag methods test single bits of bytes 1 and 4. Getters that check
 * bounds return -1 or false when their bytes lie past the array end.
 */
package com.jallazo.inblue.sdk.vehiclemanager.payload;

public class InsyncPayload extends Payload {

	public static final int FLAG_INDEX_1 = 1;
	public static final int FLAG_INDEX_2 = 2;
	public static final int FLAG_INDEX_3 = 3;
	public static final int FLAG_INDEX_4 = 4;
	public static final int FLAG_INDEX_5 = 5;
	public static final int FLAG_INDEX_9 = 9;
	public static final int FLAG_INDEX_7 = 7;
	public static final int FLAG_INDEX_8 = 8;
	public static final int FLAG_INDEX_6 = 6;
	public static final int FLAG_INDEX_11 = 11;
	public static final int FLAG_INDEX_14 = 14;
	public static final int FLAG_INDEX_18 = 18;


    public static final int PAYLOAD_LENGTH = 22;

    /**
     * Held as int -1; the level getters cast it back to byte, so a raw 0xFF marks a level as
     * unavailable and they return -1.0f.
     */
    public static final int NOT_AVAILABLE = (byte) -1;

    public static final int LEVEL_SCALE_P = 4;
    public static final int LEVEL_SCALE_Q = 4;
    public static final int LEVEL_SCALE_R = LEVEL_SCALE_P * 2;

    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;

    public static final double SCALE_FACTOR = 1.373;

    /**
     * The superclass checks the length first (IllegalArgumentException), then the type byte must
     * equal 5.
     */
    public InsyncPayload(byte[] data) throws Exception {
        super(data, PAYLOAD_LENGTH);

        if ((getType()) != PayloadType.INSYNC.getValue()) {
            throw new Exception("Payload type mismatch");
        }


    }

    /**
     * Masks off sign extension, so byte 0xC8 gives 200.0 rather than -56.
     */
    public static double toUnsigned(byte sgn) {
        return sgn & 0xff;
    }

    public byte getStatusByte() {
        if(this.FLAG_INDEX_3 < this.data.length){
            return this.data[this.FLAG_INDEX_3];
        }
        return -1;
    }

    /**
     * Reads byte 6; a raw value of 100 gives 100 × 1.373 = 137.3, while 0xFF returns -1.
     */
    public float getLevelA() {
        if (FLAG_INDEX_6 < data.length && data[FLAG_INDEX_6] != (byte) NOT_AVAILABLE) {
            return (float) (toUnsigned(data[FLAG_INDEX_6]) * SCALE_FACTOR);
        } else {
            return (float) NOT_AVAILABLE;
        }
    }


    public float getLevelB() {
        if (FLAG_INDEX_5 < data.length && data[FLAG_INDEX_5] != (byte) NOT_AVAILABLE) {
            return (float) (toUnsigned(data[FLAG_INDEX_5]) * SCALE_FACTOR);
        } else {
            return (float) NOT_AVAILABLE;
        }
    }

    /**
     * Byte 2 as unsigned, halved with no unavailable check: 0xC8 gives 100.0 and 0xFF gives 127.5.
     */
    public float getHalfScaleValue() {
        if(this.FLAG_INDEX_2 < this.data.length){
             return (float)(0.5*(this.data[FLAG_INDEX_2] & 0xff));
        }
      return -1;

    }


    /**
     * Bytes 9 and 10 as a big-endian unsigned 16-bit value; 0x01, 0x2C gives 300.
     */
    public int getCounter() {
      if(this.FLAG_INDEX_9 + 1 < this.data.length){
            return (this.data[FLAG_INDEX_9] << 8) & 0x0000FF00 | (this.data[FLAG_INDEX_9 + 1]) & 0x000000FF ;
        }
        return -1;
    }


    public float getLevelC() {
        if (FLAG_INDEX_8 < data.length && data[FLAG_INDEX_8] != (byte) NOT_AVAILABLE) {
            return (float) (toUnsigned(data[FLAG_INDEX_8]) * SCALE_FACTOR);
        } else {
            return (float) NOT_AVAILABLE;
        }

    }


    public float getLevelD() {
        if (FLAG_INDEX_7 < data.length && data[FLAG_INDEX_7] != (byte) NOT_AVAILABLE) {
            return (float) (toUnsigned(data[FLAG_INDEX_7]) * SCALE_FACTOR);
        } else {
            return (float) NOT_AVAILABLE;
        }
    }

    // Four bytes: sign bit, 8-bit whole part and a 20-bit fraction in millionths
    public float getCoordinateA() {
        // Bit 4 of byte 14 is the sign; its low nibble and the high nibble of byte 15 form the
        // whole part; the low nibble of byte 15 with bytes 16 and 17 form the fraction. Bytes
        // 0x12, 0xA7, 0xA1, 0x20 give sign 1, whole 0x2A = 42 and fraction 0x07A120 = 500000, so
        // the result is -42.5.
        if (FLAG_INDEX_14 + 3 < data.length) {
            float intPart = (data[FLAG_INDEX_14] & 0x0f) << 4 | (data[FLAG_INDEX_14 + 1] >> 4) & 0x0f;
            float fractPart = ((data[FLAG_INDEX_14 + 1] & 0x0f) << 16 | (data[FLAG_INDEX_14 + 2] & 0xff) << 8 | (data[FLAG_INDEX_14 + 3] & 0xff)) / 1000000f;
            float result = intPart + fractPart;
            byte sign = (byte) ((data[FLAG_INDEX_14] >> 4) & 0x01);
            if (sign == 1) {
                result *= -1;
            }
            return result;
        } else {
            return -1;
        }
    }

    /**
     * Same layout as getCoordinateA, read from bytes 18 to 21, the last four bytes of the payload.
     */
    public float getCoordinateB() {
        if (FLAG_INDEX_18 + 3 < data.length) {
            float intPart = (data[FLAG_INDEX_18] & 0x0f) << 4 | (data[FLAG_INDEX_18 + 1] >> 4) & 0x0f;
            float fractPart = ((data[FLAG_INDEX_18 + 1] & 0x0f) << 16 | (data[FLAG_INDEX_18 + 2] & 0xff) << 8 | (data[FLAG_INDEX_18 + 3] & 0xff)) / 1000000f;
            float result = intPart + fractPart;
            byte sign = (byte) ((data[FLAG_INDEX_18] >> 4) & 0x01);
            if (sign == 1) {
                result *= -1;
            }
            return result;
        } else {
            return -1;
        }
    }


    /**
     * Bytes 11 to 13 as a big-endian unsigned 24-bit value from 0 to 16777215; 0x00, 0x0E, 0x10
     * gives 3600.
     */
    public long getTimestamp() {
        if(this.FLAG_INDEX_11 + 2 < this.data.length){
            return (this.data[FLAG_INDEX_11] << 16) & 0x00FF0000 | (this.data[FLAG_INDEX_11 + 1] << 8) & 0x0000FF00 | (this.data[FLAG_INDEX_11 + 2]) & 0x000000FF ;
        }
            return -1;
    }


    /**
     * The byte 4 tests have no bounds check and rely on the constructor's fixed length. Their
     * masks are 0x40, 0x20, 0x10, 0x08 and 0x04 in order, then 0x01 and 0x02.
     */
    public boolean isFlag4Bit6Set(){
        return (this.data[FLAG_INDEX_4] & 0x40) != 0;
    }

    public boolean isFlag4Bit5Set(){
        return (this.data[FLAG_INDEX_4] & 0x20) != 0;
    }

    public boolean isFlag4Bit4Set(){
        return (this.data[FLAG_INDEX_4] & 0x10) != 0;
    }

    public boolean isFlag4Bit3Set(){
        return (this.data[FLAG_INDEX_4] & 0x08) != 0;
    }

    public boolean isFlag4Bit2Set(){
        return (this.data[FLAG_INDEX_4] & 0x04) != 0;
    }

    public boolean isFlag4Bit1Set(){
       return (this.data[FLAG_INDEX_4] & 0x01) != 0;
    }

    public boolean isFlag4Bit2Bit(){
       return (this.data[FLAG_INDEX_4] & 0x02) != 0;
    }

    /**
     * Unlike the byte 4 tests, these return false instead of throwing when byte 1 is absent.
     */
    public boolean isFlag1Bit6Set(){
        if(FLAG_INDEX_1 >= this.data.length){
            return false;
        }

        return (this.data[FLAG_INDEX_1] & 0x40) != 0;
    }

    public boolean isFlag1Bit5Set(){
        if(FLAG_INDEX_1 >= this.data.length){
            return false;
        }
        return (this.data[FLAG_INDEX_1] & 0x20) != 0;
    }


    public boolean isFlag1Bit4Set(){
        if(FLAG_INDEX_1 >= this.data.length){
            return false;
        }

        return (((this.data[FLAG_INDEX_1] & 0x10)) != 0);
    }
}
