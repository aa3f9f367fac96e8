/*
 * Maps each remote vehicle command to the one-byte code it travels as, with lookups by code and by
 * declaration position that return null or false when nothing matches.
 */
package com.jallazo.inblue.sdk.vehiclemanager.action;

public enum VehicleAction {
	NO_ACTION((byte) 0),
	LOCK((byte) 1),
	UNLOCK((byte) 2),
	LOCK_UNLOCK_TRUNK((byte) 3),
	POWER_WINDOW_UP((byte) 4),
	POWER_WINDOW_DOWN((byte) 5),
	PANIC((byte) 6),
	START_ENGINE((byte) 7),
	STOP_ENGINE((byte) 8),
	RELEASE_LONG_PRESS((byte) 9),
	REMOTE_PARK((byte) 10),
    DEFROST_DEBUG((byte)11),
    PRE_AUTHENTICATION((byte) 12),
    OPEN_CLOSE_TRUNK((byte) 13),
    GET_PAIRED_LIST((byte) 0),
    WELCOME((byte)16),
    LOCK_WINDOW_UP((byte) 0),
    RF_TEST((byte) 0x80),
	GET_TRX_INFO((byte) 0xFF);

	public final byte code;
	
	VehicleAction(byte code) {
		this.code = code;
	}
	
	public byte getCode() {
		return code;
	}
	
	/**
	 * Returns the first match in declaration order, so code 0 yields NO_ACTION rather than
	 * GET_PAIRED_LIST or LOCK_WINDOW_UP; an unmatched code gives null.
	 */
	public static VehicleAction fromCode(byte code) {

		for (VehicleAction action : VehicleAction.values()) {
			if (action.getCode() == code) {
				return action;
			}
		}
		return null;
	}

	/**
	 * The int is compared with the sign-extended byte code, so RF_TEST and GET_TRX_INFO match only
	 * -128 and -1, not 128 or 255.
	 */
	public static boolean isValidCode(int code){
        for(VehicleAction action : VehicleAction.values()){
            if(action.getCode() == code){
                return true;
            }
        }
        return false;
    }

	/**
	 * Matches declaration position, not code: ordinal 4 is POWER_WINDOW_UP, and any negative byte
	 * returns null.
	 */
	public static VehicleAction fromOrdinal(byte ordinal) {
		for(VehicleAction action : VehicleAction.values()){
			if((action.ordinal()==ordinal)){
				return action;
			}
		}
		return null;
	}


}
