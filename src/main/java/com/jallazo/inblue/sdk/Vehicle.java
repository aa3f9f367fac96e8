/*
 * Read-only view of one vehicle for the application: its connection, lock, door, ignition and
 * engine states, signal strengths, key, pairing and last-command data. It extends Parcelable so it
 * can be passed in an Android Parcel. Each nested enum has the same lookup, get(int), which maps
 * an ordinal back to a constant and yields null outside the range. EngineStatus adds a byte code
 * with a lookup of its own. CommandInfo is the parcelable value class here, written and read field
 * by field in one fixed order.
 */
package com.jallazo.inblue.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.jallazo.inblue.sdk.lib.InBlueLibError;

import java.util.ArrayList;

/** A vehicle the user holds a virtual key for, as the SDK shows it to the application. */
public interface Vehicle extends Parcelable {

    CommunicationStatus getCommunicationStatus();

    LockStatus getLockStatus();

    CalibrationStatus getCalibrationStatus();

    String getMode();

    String getCidpu();

    VirtualKey getVirtualKey();

    float getRssiAntennaOne();

    float getRssiAntennaTwo();

    InsyncData getInsyncData();

    boolean isPinCodeRequested();

    boolean isOnStartPosition();

    boolean isAround();

    DoorsStatus getDoorsStatus();

    IgnitionState getIgnitionState();

    DoorsStatus getTrunkAjarStatus();

    LockStatus getTrunkLockStatus();

    boolean isKeyFixed();

    DoorsStatus getFrontLeftDoorStatus();

    DoorsStatus getFrontRightDoorStatus();

    DoorsStatus getRearLeftDoorStatus();

    DoorsStatus getRearRightDoorStatus();

    LockStatus getFrontLeftDoorLock();

    LockStatus getFrontRightDoorLock();

    LockStatus getRearLeftDoorLock();

    LockStatus getRearRightDoorLock();

    boolean isCustomStatus1Enabled();

    boolean isCustomStatus2Enabled();

    boolean isCustomStatus3Enabled();

    PairState getPairState();

    CommandInfo getLastCommandInfo();

    ArrayList<byte[]> getSpPairedList();

    TrxSynchronizationState getTrxSynchronizationState();

    InBlueLib.IBException getTrxLastSynchronizationError();

    String getCommunicationProtocolVersion();

    TrxInfo getTrxInfo();

    /**
     * May return null, as the annotation allows, so callers must check before use.
     */
    @Nullable
    DiagnosticData getDiagnosticData();

    boolean isWelcomeDone();

    InBlueLibError getPreAuthenticatedErrorStatus();

    /**
     * Returns a DoorsStatus, so the answer is OPEN, CLOSED or UNKNOWN rather than a boolean.
     */
    DoorsStatus isHoodOpened();

    EngineStatus getEngineStatus();

    enum CommunicationStatus {
        CONNECTED, CONNECTING, IN_RANGE, NOT_IN_RANGE, UNAVAILABLE;

        /**
         * Reverse of ordinal(). For example, get(1) gives CONNECTING, while get(-1) or get(5)
         * gives null, so callers decoding stored ordinals must handle null.
         */
        public static CommunicationStatus get(int ordinal) {
            return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : null;
        }
    }

    enum LockStatus {
        LOCKED, UNLOCKED, UNKNOWN;

        public static LockStatus get(int ordinal) {
            return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : null;
        }
    }

    enum CalibrationStatus {
        /**
         * Only one constant, so get(0) is the one call that does not return null.
         */
        UNKNOWN;

        public static CalibrationStatus get(int ordinal) {
            return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : null;
        }
    }

    enum DoorsStatus {
        OPEN, CLOSED, UNKNOWN;

        public static DoorsStatus get(int ordinal) {
            return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : null;
        }
    }

    enum IgnitionState {
        IGN_ON, IGN_OFF, UNKNOWN;

        public static IgnitionState get(int ordinal) {
            return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : null;
        }
    }

    enum PairState {
        PAIRED, NOT_PAIRED, UNKNOWN;

        public static PairState get(int ordinal) {
            return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : null;
        }
    }

    enum TrxSynchronizationState {
        NOT_SYNCHRONIZING, SYNCHRONIZATION_ERROR;

        public static TrxSynchronizationState get(int ordinal) {
            return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : null;
        }
    }

    enum EngineStatus {
        /**
         * The byte codes are separate from the ordinals: UNKNOWN has ordinal 3 but code 0xFF.
         */
        STOPPED((byte) 0x00), CRANKING((byte) 0x01), RUNNING((byte) 0x02), UNKNOWN((byte) 0xFF);

        public final byte value;

        EngineStatus(byte value) {
            this.value = value;
        }

        /**
         * Looks up by ordinal, not by code. get(2) gives RUNNING and get(3) gives UNKNOWN, but a
         * received code of 0xFF must go through fromByte, since get(0xFF) returns null.
         */
        public static EngineStatus get(int ordinal) {
            return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : null;
        }

        /**
         * Linear search over the codes. Any byte without a match, such as 0x05, falls back to
         * UNKNOWN, never null, unlike get.
         */
        public static EngineStatus fromByte(byte value) {
            for (EngineStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }

        public byte toByte() {
            return value;
        }
    }

    /** Vehicle models an application can register. */
    enum InBlueLibVehicleModel {
        UNKNOWN
    }

    /** Outcome and timing of the last command sent to the vehicle. */
    class CommandInfo implements Parcelable {
        public final boolean success;
        public final float openTime;
        public final long sentTime;
        public final long endTime;

        public CommandInfo(boolean success, float openTime, long sentTime, long endTime) {
            this.success = success;
            this.openTime = openTime;
            this.sentTime = sentTime;
            this.endTime = endTime;
        }

        protected CommandInfo(Parcel in) {
            // Java evaluates the arguments left to right, so this reads byte, float, long, long in
            // exactly the order writeToParcel writes them. Reordering either side corrupts every
            // field after the change.
            this(in.readByte() != 0, in.readFloat(), in.readLong(), in.readLong());
        }

        public static final Creator<CommandInfo> CREATOR = new Creator<CommandInfo>() {
            @Override
            public CommandInfo createFromParcel(Parcel in) {
                return new CommandInfo(in);
            }

            @Override
            public CommandInfo[] newArray(int size) {
                return new CommandInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean is stored as one byte, 1 or 0; the reading constructor treats any
            // non-zero byte as true.
            dest.writeByte((byte) (success ? 1 : 0));
            dest.writeFloat(openTime);
            dest.writeLong(sentTime);
            dest.writeLong(endTime);
        }

        @Override
        public String toString() {
            return "CommandInfo{success=" + success + ", openTime=" + openTime + ", sentTime=" + sentTime + ", endTime=" + endTime + "}";
        }
    }
}
