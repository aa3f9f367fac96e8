/*
 * Holds two version byte arrays and shows each as a hex string, or "N/A" when the array is null or
 * empty. It travels across Parcels as two byte arrays in a fixed order.
 */
package com.jallazo.inblue.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallazo.inblue.utils.sdk.Utils;

/**
 * Implements {@link android.os.Parcelable}
 */
public class TrxInfo implements Parcelable {

    public final byte[] mcuVersionBytes;
    public final byte[] bleVersionBytes;

    /**
     * The default arrays have two zero bytes each, so the getters convert them to hex rather than
     * return "N/A".
     */
    public TrxInfo() {
        mcuVersionBytes = new byte[2];
        bleVersionBytes = new byte[2];
    }

    /**
     * Keeps the given arrays themselves, so later changes to them by the caller show up here.
     */
    public TrxInfo(byte[] mcuVersion, byte[] bleVersion) {
        this.mcuVersionBytes = mcuVersion;
        this.bleVersionBytes = bleVersion;
    }

    public TrxInfo(Parcel in) {
        mcuVersionBytes = in.createByteArray();
        bleVersionBytes = in.createByteArray();
    }

    /**
     * A null or zero-length array gives "N/A"; any other length goes to
     * Utils.byteArrayToHexString.
     */
    public String getMCUVersion() {
        String mcuVersion = null;
        if (mcuVersionBytes != null && mcuVersionBytes.length != 0) {
            mcuVersion = Utils.byteArrayToHexString(mcuVersionBytes);
        } else {
            mcuVersion = "N/A";
        }
        return mcuVersion;
    }

    public String getBleVersion() {
        String bleVersion = null;
        if (bleVersionBytes != null && bleVersionBytes.length != 0) {
            bleVersion = Utils.byteArrayToHexString(bleVersionBytes);
        } else {
            bleVersion = "N/A";
        }
        return bleVersion;
    }

    public static final Parcelable.Creator<TrxInfo> CREATOR = new Parcelable.Creator<TrxInfo>() {
        @Override
        public TrxInfo createFromParcel(Parcel in) {
            return new TrxInfo(in);
        }

        @Override
        public TrxInfo[] newArray(int size) {
            return new TrxInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The MCU array is written before the BLE array, the same order the Parcel constructor reads
     * them in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mcuVersionBytes);
        dest.writeByteArray(bleVersionBytes);
    }
}
