package com.jallazo.inblue.sdk.lib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An enum listing all possible environments 
 * 
 */
public enum InBlueLibEnvironment implements Parcelable {
	/**
	 * Each value equals its ordinal, so fromOrdinal and fromValue agree. Parcels carry the
	 * ordinal, so reordering constants changes what a parcel decodes to.
	 */
	DEVELOPMENT(0),
	VALIDATION_TEAM(1),
	STAGE(2),
	VT_NEW_FEATURES(3),
	PROD(4);

	
	//attribute
	public int value;

	private InBlueLibEnvironment(int intValue) {
		value = intValue;
	}

	/**
	 * Use to retrieve one environment from its ordinal number. For example if
	 * ordinal number is 1, then this method will return VALIDATION_TEAM
	 * 
	 * @param ordinal
	 *            the requested ordinal
	 * @return the environment linked to the gave ordinal
	 */
	public static InBlueLibEnvironment fromOrdinal(int ordinal) {
		// A negative or too large ordinal gives null instead of an exception.
		if (ordinal >= 0 && ordinal < InBlueLibEnvironment.values().length) {
			return InBlueLibEnvironment.values()[ordinal];
		}
		else {
			return null;
		}
	}
	
	/**
	 * Linear scan over the stored values; returns null when no constant matches.
	 */
	public static InBlueLibEnvironment fromValue(int value){
		for (InBlueLibEnvironment env : InBlueLibEnvironment.values()){
			if (env.getValue() == value){
				return env;
			}
		}
		return null;
	}

	public int getValue(){
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<InBlueLibEnvironment> CREATOR = 
		new Parcelable.Creator<InBlueLibEnvironment>() {

		public InBlueLibEnvironment createFromParcel(Parcel in) {
			return InBlueLibEnvironment.fromOrdinal(in.readInt());
		}

		public InBlueLibEnvironment[] newArray(int size) {
			return new InBlueLibEnvironment[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(this.ordinal());
	}
	
}
