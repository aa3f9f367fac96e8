package com.jallazo.inblue.sdk.virtualkeymanager;

/**
 * Error status of a PIN validation.
 */
public class ErrorStatus {

    /**
     * Status indicating if an error occurred.
     */
    public final byte status;

    /**
     * Reason why an error occurred.
     */
    public final ErrorReason reason;

    /**
     * Reasons why the PIN validation failed.
     */
    public enum ErrorReason {
        NO_ERRROR(0),
        WRONG_PIN(1),
        PIN_BLOCKED(2),
        OTHER_ERROR(3),
        PIN_NOT_SET(4);

        /**
         * Reason code.
         */
        public int code;

        ErrorReason(int code) {
            this.code = code;
        }
    }

    /**
     * Constructor.
     * @param status status indicating if an error occurred
     * @param reason reason why an error occurred
     */
    public ErrorStatus(byte status, byte reason) {
        this.status = status;

        ErrorReason errorReason;
        try {
            // The reason byte is used as an ordinal, which here equals the code; values above 4
            // and negative bytes, such as 0xFF read as -1, fall to OTHER_ERROR.
            errorReason = ErrorReason.values()[reason];
        }
        catch(Exception e) {
            errorReason = ErrorReason.OTHER_ERROR;
        }
        this.reason = errorReason;
    }

    /**
     * Method indicating why the PIN validation failed.
     * @return reason of the failure
     */
    public ErrorReason getReason() {
        return this.reason;
    }

    /**
     * Method indicating if an error occurred when validating the PIN.
     * @return error status
     */
    public byte getStatus() {
        return this.status;
    }
}
