/*
 * Error codes the library reports, each with an integer code (mValue) that is separate from its
 * position in the enum. get(int) and the Parcel pair look entries up by ordinal, while get()
 * returns the code, so the two must not be mixed.
 */
package com.jallazo.inblue.sdk.lib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An enum listing all possible errors 
 * 
 */
public enum InBlueLibError implements Parcelable {
	
	NO_ERROR(0),
	SCANNING_FAILED(1),
	TA_DEPLOYMENT(2),
	INVALID_CREDENTIALS(3),
	WRONG_PIN_CODE(4),
	PIN_CODE_BLOCKED(5),
	KEY_IS_EXPIRED(6),
	KEY_NOT_YET_ACTIVE(7),
	PIN_CODE_EXCEEDED(8),
	RIGHTS_REFUSED(9),
	PIN_CODE_NOT_SET(10),
	WRONG_PIN_FORMAT(11),
	SYNC_ALREADY_ONGOING(12),
	RECEIVED_PACKET_WITH_WRONG_FORMAT(13),
	TIMEOUT_OCCURRED(14),
	CONNECTION_INTERRUPTED_BLE(15),
	BLE_CONNECTION_ERROR(16), 
	OS_CONNECTION_ERROR(17),
	TA_PERSONALIZATION(18),
	PAIRING_FAILED(19),
	INCORRECT_PAIRING_PIN_CODE(20),
	RECEIVING_DATA_TIMEOUT(21),
	INCORRECT_DATA_FORMAT_FOR_PAIRING(22),
	OTHER_ERROR(23),
	INSYNC_NOT_RECEIVED(24),
	DIAGNOSTIC_DATA_NOT_RECEIVED(25),
	NB_COMMAND_MAX_REACHED(26),
	GATT_CNX_LOST(27),
	WRONG_CHALLENGE(28),
	REPEATED_CHALLENGE(29),
	TA_UNINSTALLATION_FAILED(30),
	TA_UPDATE_FAILED(31),
	/**
	 * Code 32 is skipped, so from here on the code is one above the ordinal: PIN_CODE_NOT_NEEDED
	 * has ordinal 32 and code 33.
	 */
	PIN_CODE_NOT_NEEDED(33),
	CHECK_FOR_REMOTE_DIAGNOSTIC(34),
	NETWORK_TIME_OUT(35),
	NETWORK_NOT_ENABLED(36),
	RKE_SYNC_FLAG_UNSET(37),
	NETWORK_ERROR(38),
	UNKNOWN_TRX_SYNCHRO_STATE(39),
	BLE_OUT_OF_RANGE(40),
	API_ERROR(41),
	IB_TIME_SYNC_FLAG_UNSET_BUT_NO_DATA_IN_CACHE(42);

	
	//attribute
	public int mValue;

	private InBlueLibError(int intValue) {
		mValue = intValue;
	}

	/**
	 * Use to retrieve one errorType from its ordinal number. For example if
	 * ordinal number is 1, then this method will return SCANNING_FAILED
	 * 
	 * @param ordinal
	 *            the requested ordinal
	 * @return the errorType linked to the gave ordinal
	 */
	public static InBlueLibError get(int ordinal) {
		// There are 42 entries, ordinals 0 to 41, so get(32) returns PIN_CODE_NOT_NEEDED, and
		// get(42) or get(-1) returns null.
		if (ordinal >= 0 && ordinal < InBlueLibError.values().length) {
			return InBlueLibError.values()[ordinal];
		}
		else {
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the code, not the ordinal; for REPEATED_CHALLENGE both are 29, for API_ERROR the
	 * ordinal is 40 and the code 41.
	 */
	public int get(){
		return mValue;
	}

	public static final Parcelable.Creator<InBlueLibError> CREATOR = 
		new Parcelable.Creator<InBlueLibError>() {

		public InBlueLibError createFromParcel(Parcel in) {
			return InBlueLibError.get(in.readInt());
		}

		public InBlueLibError[] newArray(int size) {
			return new InBlueLibError[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Writes the ordinal, not the code, because createFromParcel reads it back through
		// get(int), which indexes by ordinal.
		dest.writeInt(this.ordinal());
	}

}
