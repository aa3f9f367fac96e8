package com.jallazo.inblue.sdk.virtualkeymanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallazo.inblue.sdk.VirtualKey;

import java.lang.reflect.Array;
import java.util.Date;

/**
 * Metadata for a virtual key.
 */
public class KeyMetaData implements Parcelable, VirtualKey {

    /**
     * Flag indicating if a key authorizes to start the engine.
     */
    public static final byte FLAG_START = (byte) 0x80;

    /**
     * Flag indicating if a key authorizes to unlock the trunk.
     */
    public static final byte FLAG_TRUNK = (byte) 0x40;

    /**
     * Flag indicating if a key authorizes to unlock the driver door.
     */
    public static final byte FLAG_DRIVER_DOOR = (byte) 0x20;

    /**
     * Flag indicating if a key authorizes to unlock the other doors (except the driver's one).
     */
    public static final byte FLAG_OTHER_DOORS = (byte) 0x10;

    /**
     * Flag indicating if a key authorizes to do some diagnostic.
     */
    public static final byte FLAG_REMOTE_DIAG = (byte) 0x08;

    /**
     * Cidpu of the virtual key.
     */
    public Cidpu cidpu;

    /**
     * Tsr date of the virtual key.
     */
    public Date tsr;

    /**
     * Starting date.
     */
    public Date startDate;

    /**
     * End date.
     */
    public Date endDate;

    /**
     * Flags allowing or not several functionalities.
     */
    public Byte flags;

    /**
     * The cidpu is padded or cut to 32 bytes; each date array needs at least 4 bytes.
     */
    public KeyMetaData(byte[] cidpuBytes, byte[] tsrBytes, byte[] startDateBytes, byte[] endDateBytes, byte flags) {
        this.cidpu = new Cidpu(cidpuBytes);
        this.tsr = toDate(tsrBytes);
        this.startDate = toDate(startDateBytes);
        this.endDate = toDate(endDateBytes);
        this.flags = flags;
    }

    private Date toDate(byte[] data) {
        // four big-endian bytes holding a number of seconds
        long year = (0xFFL & Array.getInt(data, 0)) << 24;
        year += (0xFFL & Array.getInt(data, 1)) << 16;
        year += (0xFFL & Array.getInt(data, 2)) << 8;
        year += 0xFFL & Array.getInt(data, 3);

        // The value counts seconds, and Date takes milliseconds.
        return new Date(year * 1000);
    }

    public Byte getFlags() {
        return flags;
    }

    @Override
    public String getCidpu() {
        return cidpu.toString();
    }

    @Override
    public Date getTsr() {
        // use Date::clone to return a date that we cannot modify
        return (Date)tsr.clone();
    }

    @Override
    public Date getStartDate() {
        // use Date::clone to return a date that we cannot modify
        return (Date)startDate.clone();
    }

    @Override
    public Date getEndDate() {
        // use Date::clone to return a date that we cannot modify
        return (Date)endDate.clone();
    }

    @Override
    public boolean isAuthorizedToUnlockTrunk() {
        // flags and the constant are both sign-extended to int, so tests on the 0x80 bit still
        // compare equal when the bit is set.
        return (flags & FLAG_TRUNK) == FLAG_TRUNK;
    }

    @Override
    public boolean isAuthorizedToStart() {
        return (flags & FLAG_START) == FLAG_START;
    }

    @Override
    public boolean isAuthorizedToUnlockDriverDoor() {
        return (flags & FLAG_DRIVER_DOOR) == FLAG_DRIVER_DOOR;
    }

    @Override
    public boolean isAuthorizedToUnlockOtherDoors() {
        return (flags & FLAG_OTHER_DOORS) == FLAG_OTHER_DOORS;
    }

    @Override
    public boolean isAuthorizedForRemoteDiagnostic() {
        return (flags & FLAG_REMOTE_DIAG) == FLAG_REMOTE_DIAG;
    }

    public KeyMetaData(Parcel in) {
        // The read order must match writeToParcel exactly: cidpu hex, tsr, startDate, endDate,
        // flags.
        this.cidpu = Cidpu.fromHexString(in.readString());
        this.tsr = (Date)in.readSerializable();
        this.startDate = (Date)in.readSerializable();
        this.endDate = (Date)in.readSerializable();
        // The name flags here is this field; the writeToParcel parameter of the same name is a
        // different value.
        this.flags = (Byte)in.readSerializable();
    }

    public static final Creator<KeyMetaData> CREATOR = new Creator<KeyMetaData>() {
        @Override
        public KeyMetaData createFromParcel(Parcel in) {
            return new KeyMetaData(in);
        }

        @Override
        public KeyMetaData[] newArray(int size) {
            return new KeyMetaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as hex, so reading it back passes through fromHexString's 32-byte check.
        dest.writeString(cidpu.toString());
        dest.writeSerializable(tsr);
        dest.writeSerializable(startDate);
        dest.writeSerializable(endDate);
        dest.writeSerializable(this.flags);
    }
}
