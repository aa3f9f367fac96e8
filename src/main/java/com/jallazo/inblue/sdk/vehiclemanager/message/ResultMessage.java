/*
 * Parses a 2-byte result message whose type byte must be RESULT and whose byte 1 holds a
 * ResultCode; other lengths or types throw.
 */
package com.jallazo.inblue.sdk.vehiclemanager.message;

public class ResultMessage extends AppMessage {

    public static final int SIZE = 2;
    public static final int RESULT_OFFSET = 1;

    public ResultMessage(byte[] payload) throws Exception {
        super(payload, SIZE);
        if (this.getType() != MessageType.RESULT.getCode()) {
            throw new Exception("Payload type mismatch");
        }
    }

    public ResultCode getResultCode() {
        return ResultCode.fromCode(this.getPayload()[RESULT_OFFSET]);
    }

    public enum ResultCode {
        OK((byte) 0x00),
        TSR_EXPIRED((byte) 0x01),
        TIME_SYNC_INFO_REQUEST((byte) 0x02),
        KEY_OUTDATED((byte) 0x03),
        KEY_NOT_YET_ACTIVE((byte) 0x04),
        PIN_CODE_EXCEEDED((byte) 0x05),
        SYNC_ALREADY_ONGOING((byte) 0x06),
        COMMAND_RIGHTS_REFUSED((byte) 0x07),
        WRONG_CHALLENGE((byte) 0xF1),
        REPEATED_CHALLENGE((byte) 0xF2),
        UNKNOWN_ERROR((byte) 0xFF);

        public byte code;

        ResultCode(byte code) {
            this.code = code;
        }

        /**
         * Searches by code and falls back to UNKNOWN_ERROR, so 0x08 gives UNKNOWN_ERROR just as
         * 0xFF does.
         */
        public static ResultCode fromCode(byte code) {
            for (ResultCode result : ResultCode.values()) {
                if (result.code == code) {
                    return result;
                }
            }
            return UNKNOWN_ERROR;
        }

        /**
         * Indexes by declaration position, not by code: fromIndex(8) gives WRONG_CHALLENGE (code
         * 0xF1), and anything outside 0–10 gives UNKNOWN_ERROR.
         */
        public static ResultCode fromIndex(int index) {
            if (index < 0 || index >= ResultCode.values().length) {
                return UNKNOWN_ERROR;
            }
            return ResultCode.values()[index];
        }

        public byte getCode() {
            return code;
        }
    }
}
