/*
 * Decodes a two-byte command result: a type byte that must be 4, then a result code byte mapped to
 * ResultCode.
 */
package com.jallazo.inblue.sdk.vehiclemanager.payload;

public class ResultPayload extends Payload {

	public static final int RESULT_INDEX = 1;
	
	public static final int PAYLOAD_LENGTH = 2;
	
    public ResultPayload(byte[] data) throws Exception {
        super(data, PAYLOAD_LENGTH);

        if((getType()) != PayloadType.RESULT.getValue()){
            throw new Exception("Payload type mismatch");
        }
    }

    /**
     * Never null: a byte without a matching constant, such as 0x08, maps to UNKNOWN_ERROR, as does
     * 0xFF through UNKNOWN_ERROR's own code.
     */
    public ResultCode getResultCode() {
        return ResultCode.fromCode(this.data[RESULT_INDEX]);
    }


    public enum ResultCode{
        OK((byte)0x00),
        UNUSED_1((byte)0x01),
        UNUSED_2((byte)0x02),
        UNUSED_3((byte)0x03),
        UNUSED_4((byte)0x04),
        UNUSED_5((byte)0x05),
        UNUSED_6((byte)0x06),
        COMMAND_RIGHTS_REFUSED((byte)0x07),
        UNKNOWN_ERROR((byte)-1);

        public byte code;

        ResultCode(byte code){
            this.code = code;
        }


        public byte getCode() {
            return code;
        }

        /**
         * Scans the constants in declaration order for a matching byte code and falls back to
         * UNKNOWN_ERROR.
         */
        public static ResultCode fromCode(byte code){
            for(ResultCode resultCode: ResultCode.values()){
                if((resultCode.getCode()) == code){
                    return resultCode;
                }
            }
            return UNKNOWN_ERROR;
        }


    }
}
