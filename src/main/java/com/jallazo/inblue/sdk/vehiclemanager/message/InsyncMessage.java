package com.jallazo.inblue.sdk.vehiclemanager.message;

/**
 * The constructor checks only the type byte, so short payloads are accepted. Every getter checks
 * the length first and returns false or NOT_AVAILABLE instead of throwing.
 */
public class InsyncMessage extends AppMessage {

   // Constants

    public static final int NOT_AVAILABLE = -1;

    public static final int BYTE_1_INDEX = 1;

    public static final int BYTE_2_INDEX = 2;

    public static final int STATUS_INDEX = 3;

    public static final int FLAGS_INDEX = 4;

    public static final int SECOND_RATIO_INDEX = 5;
    public static final int FIRST_RATIO_INDEX = 6;

    public static final int FOURTH_RATIO_INDEX = 7;
    public static final int THIRD_RATIO_INDEX = 8;

    public static final int SHORT_HIGH_INDEX = 9;
    public static final int LONG_HIGH_INDEX = 11;

    public static final int COORDINATE_A_INDEX = 14;
    public static final int COORDINATE_B_INDEX = 18;

    public static final int FLAGS_MIN_LENGTH = 4;
    public static final int FLAGS_LENGTH = 4;
    public static final int THIRD_RATIO_MIN_LENGTH = 8;

    public static final int BIT_0 = 0;
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_3 = 3;
    public static final int BIT_4 = 4;
    public static final int BIT_5 = 5;
    public static final int BIT_6 = 6;

    public static final double FACTOR_LOW = 0.200d;
    public static final double FACTOR_HIGH = 0.600d;


    public InsyncMessage(byte[] payload) throws Exception {
        super(payload);
        if (this.getType() != MessageType.INSYNC.getCode()) {
            throw new Exception("Payload type mismatch");
        }
    }

   // Getters

    public static double toUnsigned(byte value) {
        // Masks off sign extension, so (byte) 0xFF gives 255.0 rather than -1.
        return (value) & 0xFF;
    }

    /**
     * Get Bit 0 of the flags.
     *
     * @return status of the bit (true/false)
     */
    public boolean isBit0Set() {
        // Payloads of 4 bytes or fewer have no flags byte, so every flag reads false.
        if (FLAGS_INDEX >= this.getPayload().length) {
            return false;
        } else {
            return (getPayload()[FLAGS_INDEX] & (1 << BIT_0)) != 0;
        }
    }

    /**
     * Get Bit 1 of the flags.
     *
     * @return status of the bit (true/false)
     */
    public boolean isBit1Set() {
        if (FLAGS_INDEX >= this.getPayload().length) {
            return false;
        } else {
            return (getPayload()[FLAGS_INDEX] & (1 << BIT_1)) != 0;
        }
    }

    /**
     * Get Bit 2 of the flags.
     *
     * @return status of the bit (true/false)
     */
    public boolean isBit2Set() {
        if (FLAGS_INDEX >= this.getPayload().length) {
            return false;
        } else {
            return (getPayload()[FLAGS_INDEX] & (1 << BIT_2)) != 0;
        }
    }

    /**
     * Get Bit 3 of the flags.
     *
     * @return status of the bit (true/false)
     */
    public boolean isBit3Set() {
        if (FLAGS_INDEX >= this.getPayload().length) {
            return false;
        } else {
            return (getPayload()[FLAGS_INDEX] & (1 << BIT_3)) != 0;
        }
    }

    /**
     * Get Bit 4 of the flags.
     *
     * @return status of the bit (true/false)
     */
    public boolean isBit4Set() {
        if (FLAGS_INDEX >= this.getPayload().length) {
            return false;
        } else {
            return (getPayload()[FLAGS_INDEX] & (1 << BIT_4)) != 0;
        }
    }

    /**
     * Get Bit 5 of the flags.
     *
     * @return status of the bit (true/false)
     */
    public boolean isBit5Set() {
        if (FLAGS_INDEX >= this.getPayload().length) {
            return false;
        } else {
            return (getPayload()[FLAGS_INDEX] & (1 << BIT_5)) != 0;
        }
    }

    /**
     * Get Bit 6 of the flags.
     *
     * @return status of the bit (true/false)
     */
    public boolean isBit6Set() {
        if (FLAGS_INDEX >= this.getPayload().length) {
            return false;
        } else {
            return (getPayload()[FLAGS_INDEX] & (1 << BIT_6)) != 0;
        }
    }

    /**
     * Get the status.
     *
     * @return the NOT_AVAILABLE if the message length is not enough. Otherwise, the status value.
     */
    public byte getStatus() {
        // A stored 0xFF also reads as -1, the same value returned for a short payload.
        if (STATUS_INDEX >= this.getPayload().length) {
            return NOT_AVAILABLE;
        } else {
            return getPayload()[STATUS_INDEX];
        }
    }

    /**
     * Get a single byte holding the NOT_AVAILABLE value.
     *
     * @return a one-byte array containing NOT_AVAILABLE
     */
    public byte[] getPlaceholderBytes() {
        return new byte[]{-1};
    }

    /**
     * Get the second ratio.
     *
     * @return the NOT_AVAILABLE if the message length is not enough. Otherwise, the computed value.
     */
    public float getSecondRatio() {
        // The byte is sign-extended before it is compared, so a raw 0xFF equals NOT_AVAILABLE and
        // is never scaled. Other bytes map to 0.2 * u + 0.6, e.g. 10 gives 2.6 and 254 gives 51.4.
        if (SECOND_RATIO_INDEX >= this.getPayload().length || this.getPayload()[SECOND_RATIO_INDEX] == NOT_AVAILABLE) {
            return NOT_AVAILABLE;
        } else {
            return (float) (FACTOR_LOW * toUnsigned(this.getPayload()[SECOND_RATIO_INDEX]) + FACTOR_HIGH);
        }
    }

    /**
     * Get byte1 value Bit 5
     *
     * @return status of the bit (true/false)
     */
    public boolean isByte1Bit5Set() {
        if (BYTE_1_INDEX >= this.getPayload().length) {
            return false;
        } else {
            return (getPayload()[BYTE_1_INDEX] & (1 << BIT_5)) != 0;
        }
    }

    /**
     * Get the first ratio.
     *
     * @return the NOT_AVAILABLE if the message length is not enough. Otherwise, the computed value.
     */
    public float getFirstRatio() {
        // Same scale and 0xFF rule as the second ratio, read from byte 6.
        if (FIRST_RATIO_INDEX >= this.getPayload().length || this.getPayload()[FIRST_RATIO_INDEX] == NOT_AVAILABLE) {
            return NOT_AVAILABLE;
        } else {
            return (float) (FACTOR_LOW * toUnsigned(this.getPayload()[FIRST_RATIO_INDEX]) + FACTOR_HIGH);
        }
    }

    /**
     * Get the fourth ratio.
     *
     * @return the NOT_AVAILABLE if the message length is not enough. Otherwise, the computed value.
     */
    public float getFourthRatio() {
        // Same scale and 0xFF rule, read from byte 7.
        if (FOURTH_RATIO_INDEX >= this.getPayload().length || this.getPayload()[FOURTH_RATIO_INDEX] == NOT_AVAILABLE) {
            return NOT_AVAILABLE;
        } else {
            return (float) (FACTOR_LOW * toUnsigned(this.getPayload()[FOURTH_RATIO_INDEX]) + FACTOR_HIGH);
        }
    }

    /**
     * Get the third ratio.
     *
     * @return the NOT_AVAILABLE if the message length is not enough. Otherwise, the computed value.
     */
    public float getThirdRatio() {
        // Same scale and 0xFF rule, read from byte 8.
        if (THIRD_RATIO_INDEX >= this.getPayload().length || this.getPayload()[THIRD_RATIO_INDEX] == NOT_AVAILABLE) {
            return NOT_AVAILABLE;
        } else {
            return (float) (FACTOR_LOW * toUnsigned(this.getPayload()[THIRD_RATIO_INDEX]) + FACTOR_HIGH);
        }
    }

    /**
     * Get the 16-bit value stored at bytes 9 and 10.
     *
     * @return the NOT_AVAILABLE if the message length is not enough. Otherwise, the computed value.
     */
    public int getShortValue() {
        int lengthOfShort = 2;
        // Needs at least 11 bytes so that indices 9 and 10 exist.
        if (SHORT_HIGH_INDEX + lengthOfShort > this.getPayload().length) {
            return NOT_AVAILABLE;
        } else {
            int result = 0;
            // Big-endian unsigned value from 0 to 65535. The mask drops the sign bits of the
            // shifted byte, so 0x01, 0x2C gives 300.
            result = result | ((this.getPayload()[SHORT_HIGH_INDEX] << (lengthOfShort * 8 - 8)) & 0x00FF00);
            result = result | (this.getPayload()[SHORT_HIGH_INDEX + 1] & 0xFF);
            return result;
        }
    }

    /**
     * Get the 24-bit value stored at bytes 11 to 13.
     *
     * @return the NOT_AVAILABLE if the message length is not enough. Otherwise, the computed value.
     */
    public long getLongValue() {
        int lengthOfLong = 3;
        // Needs at least 14 bytes so that indices 11 to 13 exist.
        if (LONG_HIGH_INDEX + lengthOfLong > this.getPayload().length) {
            return NOT_AVAILABLE;
        } else {
            int result = 0;
            // Big-endian unsigned 24-bit value, at most 0xFFFFFF, so it fits an int. For example
            // 0x01, 0x00, 0x00 gives 65536.
            result = result | ((this.getPayload()[LONG_HIGH_INDEX + 0] << (lengthOfLong * 8 - 8)) & 0xFF0000);
            result = result | ((this.getPayload()[LONG_HIGH_INDEX + 1] << (lengthOfLong * 8 - 16)) & 0x00FF00);
            result = result | (this.getPayload()[LONG_HIGH_INDEX + 2] & 0x0000FF);
            return result;
        }
    }

    /**
     * Get Byte 2 of the message
     *
     * @return the NOT_AVAILABLE if the message length is not enough. Otherwise, the byte value.
     */
    public float getByte2Value() {
        if (BYTE_2_INDEX >= this.getPayload().length) {
            return NOT_AVAILABLE;
        } else {
            // Unsigned, 0 to 255.
            return (float) (this.getPayload()[BYTE_2_INDEX] & 0xFF);
        }
    }

    /**
     * Get byte1 value Bit 6
     *
     * @return status of the bit (true/false)
     */
    public boolean isByte1Bit6Set() {
        if (BYTE_1_INDEX >= this.getPayload().length) {
            return false;
        } else {
            return (getPayload()[BYTE_1_INDEX] & (1 << BIT_6)) != 0;
        }
    }

    /**
     * Get byte1 value Bit 4
     *
     * @return status of the bit (true/false)
     */
    public boolean isByte1Bit4Set() {
        if (BYTE_1_INDEX >= this.getPayload().length) {
            return false;
        } else {
            // The cast to byte keeps bit 4, so the result matches the other bit getters.
            return ((byte) (getPayload()[BYTE_1_INDEX] & (1 << BIT_4)) != 0);
        }
    }

    /**
     * Get coordinate A
     *
     * @return the NOT_AVAILABLE if the message length is not enough. Otherwise, coordinate value.
     */
    public float getCoordinateA() {

        boolean sign;
        float degrees;
        float minutes;
        float fraction;

        // Needs at least 18 bytes so that indices 14 to 17 exist.
        if (COORDINATE_A_INDEX + 3 < getPayload().length) {

            // Bit 4 of the first byte is the sign.
            sign = ((getPayload()[COORDINATE_A_INDEX] >> 4) & 0x01) == 1;

            // Degrees span 8 bits: the low nibble of byte 0 and the high nibble of byte 1. The
            // 0x0F mask removes the sign extension left by >> on a negative byte.
            degrees = (getPayload()[COORDINATE_A_INDEX + 0] & 0x0F) << 4 |
                    (getPayload()[COORDINATE_A_INDEX + 1] >> 4 & 0x0F);

            // The remaining 20 bits, the low nibble of byte 1 plus bytes 2 and 3, are read as
            // millionths, from 0 to 1048575.
            minutes = (getPayload()[COORDINATE_A_INDEX + 1] & 0x0F) << 16 |
                    (getPayload()[COORDINATE_A_INDEX + 2] & 0xFF) << 8 |
                    (getPayload()[COORDINATE_A_INDEX + 3] & 0xFF);

            // Example: degrees 0x28 and minutes 500000 give 40.5, or -40.5 with the sign bit set.
            fraction = minutes / 1000000f;
            fraction = fraction + degrees;

            if (sign) fraction *= -1;


        } else {
            // A real reading of degrees 1, minutes 0 with the sign set also decodes to -1.
            fraction = NOT_AVAILABLE;
        }
        return fraction;
    }

    /**
     * Get coordinate B.
     *
     * @return the NOT_AVAILABLE if the message length is not enough. Otherwise, the computed value.
     */
    public float getCoordinateB() {

        boolean sign;
        float degrees;
        float minutes;
        float fraction;

        // Same layout as coordinate A at bytes 18 to 21, so it needs at least 22 bytes.
        if (COORDINATE_B_INDEX + 3 < getPayload().length) {

            sign = ((getPayload()[COORDINATE_B_INDEX] >> 4) & 0x01) == 1;

            degrees = (getPayload()[COORDINATE_B_INDEX + 0] & 0x0F) << 4 |
                    (getPayload()[COORDINATE_B_INDEX + 1] >> 4 & 0x0F);

            minutes = (getPayload()[COORDINATE_B_INDEX + 1] & 0x0F) << 16 |
                    (getPayload()[COORDINATE_B_INDEX + 2] & 0xFF) << 8 |
                    (getPayload()[COORDINATE_B_INDEX + 3] & 0xFF);

            fraction = minutes / 1000000f;
            fraction = fraction + degrees;

            if (sign) fraction *= -1;


        } else {
            fraction = NOT_AVAILABLE;
        }
        return fraction;
    }
}
