package com.jallazo.inblue.communication.vehicle.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data structure describing a device advertising its ScanInfo.
 */
public final class ScanInfo {


    //Identifier of the standard InBlue Protocol V1
    public static final byte VERSION_PROTOCOL_STD_INBLUE_V1 = 0x01;
    //Identifier of the standard InBlue Protocol V2
    public static final byte VERSION_PROTOCOL_STD_INBLUE_V2 = 0x02;
    //Identifier of the standard InBlue Protocol V3
    public static final byte VERSION_PROTOCOL_STD_INBLUE_V3 = 0x03;
    //Identifier of the standard InBlue Protocol V4
    public static final byte VERSION_PROTOCOL_STD_INBLUE_V4 = 0x04;
    /**
     * The cast is needed because 0x83 exceeds the signed byte range. The stored value is -125, and
     * toString prints it that way.
     */
    public static final byte VERSION_PROTOCOL_DAIMLER_INBLUE = (byte) 0x83;


    /**
     * List of Antenna identifier.
     */
    public enum AntennaId implements Parcelable {


        /**
         * Parcels carry the ordinal, not this byte. ANTENNA_1 is written as 0 but toByte gives
         * 0x01. Reordering the constants changes what existing parcels decode to.
         */
        ANTENNA_1((byte) 0x01),
        ANTENNA_2((byte) 0x02);

        /**
         * The Creator that instantiates Antenna objects from parcel.
         */
        public static final Parcelable.Creator<AntennaId> CREATOR = new Parcelable.Creator<AntennaId>() {
            @Override
            public AntennaId createFromParcel(Parcel in) {
                // An unknown ordinal yields null, not an exception.
                return fromOrdinal(in.readInt());
            }

            @Override
            public AntennaId[] newArray(int size) {
                return new AntennaId[size];
            }
        };

        /**
         * Get the Antenna id.
         *
         * @param ordinal from parcel
         * @return the Antenna id that correspond to the ordinal
         */
        public static AntennaId fromOrdinal(int ordinal) {
            // Meant only for parcel ordinals. Passing a protocol byte here picks the wrong
            // antenna: 0x01 gives ANTENNA_2.
            return (0 <= ordinal && ordinal < values().length) ? values()[ordinal] : null;
        }

        /**
         * Get the Antenna id from a byte.
         *
         * @param value to be parsed
         * @return the Antenna id or null if unknown
         */
        public static AntennaId fromByte(final byte value) {

            AntennaId result;

            // Any byte other than 0x01 or 0x02, including 0x00, yields null.
            switch (value) {
                case 0x01:
                    result = ANTENNA_1;
                    break;

                case 0x02:
                    result = ANTENNA_2;
                    break;

                default:
                    result = null;
            }

            return result;
        }

        /**
         * The field is public and not final. Enum constants are single instances, so writing it
         * changes toByte for every user of the constant.
         */
        public byte value;

        AntennaId(final byte value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public byte toByte() {
            return value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }
    }

    /**
     * List of Channel identifier.
     */
    public enum ChannelId implements Parcelable {


        /**
         * Here the byte values equal the ordinals, unlike AntennaId, so fromByte and fromOrdinal
         * agree for 0..2.
         */
        CHANNEL_37((byte) 0x00),
        CHANNEL_38((byte) 0x01),
        CHANNEL_39((byte) 0x02);

        /**
         * The Creator that instantiates Channel objects from parcel.
         */
        public static final Parcelable.Creator<ChannelId> CREATOR = new Parcelable.Creator<ChannelId>() {
            @Override
            public ChannelId createFromParcel(Parcel in) {
                return fromOrdinal(in.readInt());
            }

            @Override
            public ChannelId[] newArray(int size) {
                return new ChannelId[size];
            }
        };

        /**
         * Get the Channel id.
         *
         * @param ordinal from parcel
         * @return the Channel id that correspond to the ordinal
         */
        public static ChannelId fromOrdinal(int ordinal) {
            return (0 <= ordinal && ordinal < values().length) ? values()[ordinal] : null;
        }

        /**
         * Get the Channel id from a byte.
         *
         * @param value to be parsed
         * @return the Channel id or null if unknown
         */
        public static ChannelId fromByte(final byte value) {

            ChannelId result;

            // An unknown byte yields null. Through setChannelId(byte) that null replaces the
            // builder's CHANNEL_37 default.
            switch (value) {
                case 0x00:
                    result = CHANNEL_37;
                    break;

                case 0x01:
                    result = CHANNEL_38;
                    break;

                case 0x02:
                    result = CHANNEL_39;
                    break;

                default:
                    result = null;
            }

            return result;
        }

        public byte value;

        ChannelId(final byte value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public byte toByte() {
            return value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }
    }


    /**
     * List of Engine status.
     */
    public enum EngineStatus implements Parcelable {


        STOPPED((byte) 0x00),
        CRANKING((byte) 0x01),
        RUNNING((byte) 0x02),
        /**
         * The cast stores -1. fromByte reaches UNKNOWN through its default branch, so 0xFF and
         * every other unlisted byte both map to it.
         */
        UNKNOWN((byte) 0xFF);

        /**
         * The Creator that instantiates Engine objects from parcel.
         */
        public static final Parcelable.Creator<EngineStatus> CREATOR = new Parcelable.Creator<EngineStatus>() {
            @Override
            public EngineStatus createFromParcel(Parcel in) {
                // The ordinal is read, not the protocol byte. UNKNOWN travels as 3, not as 0xFF.
                return fromOrdinal(in.readInt());
            }

            @Override
            public EngineStatus[] newArray(int size) {
                return new EngineStatus[size];
            }
        };

        /**
         * Get the Engine status.
         *
         * @param ordinal from parcel
         * @return the Engine status that correspond to the ordinal
         */
        public static EngineStatus fromOrdinal(int ordinal) {
            return (0 <= ordinal && ordinal < values().length) ? values()[ordinal] : null;
        }

        /**
         * Get the Engine status from a byte.
         *
         * @param value to be parsed
         * @return the Engine status, or UNKNOWN if unknown
         */
        public static EngineStatus fromByte(final byte value) {

            EngineStatus result;

            // Unlike AntennaId and ChannelId, an unknown byte never gives null here.
            switch (value) {
                case 0x00:
                    result = STOPPED;
                    break;

                case 0x01:
                    result = CRANKING;
                    break;

                case 0x02:
                    result = RUNNING;
                    break;

                default:
                    result = UNKNOWN;
            }

            return result;
        }

        public byte value;

        EngineStatus(final byte value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public byte toByte() {
            return value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }
    }


    public static final String TAG = "InBlueC.ScanInfo";

    /**
     * Unset fields keep Java defaults: version and oemId are 0, resynchro is 0, booleans are
     * false, and antennaId, mode and engineStatus are null. channelId starts at CHANNEL_37, and
     * customerInfo starts at a new CustomerInfo.
     */
    public static class Builder {

        public byte version;
        public AntennaId antennaId;
        public ChannelId channelId = ChannelId.CHANNEL_37;
        public ScanMode mode;
        public short resynchro;
        public boolean lockStatus;
        public boolean trunkAjarStatus;
        public boolean trunkLockStatus;
        public boolean doorsAjarStatus;
        public boolean ignitionStatus;
        public boolean customStatus1;
        public boolean customStatus2;
        public boolean customStatus3;
        public byte oemId;
        /**
         * Every ScanInfo built from this builder shares this one CustomerInfo instance unless
         * setCustomerInfo replaces it.
         */
        public CustomerInfo customerInfo = new CustomerInfo();
        public EngineStatus engineStatus;
        public boolean hoodAjar;

        /**
         * Each call builds a new ScanInfo from the current fields. The builder keeps its state, so
         * later setters affect only later builds.
         */
        public ScanInfo build() {
            return new ScanInfo(this);
        }

        /**
         * Set Antenna id.
         *
         * @param antennaId id. Accepted values are 0x01, and 0x02, other values will be set to null.
         * @return this Builder
         */
        public Builder setAntennaId(byte antennaId) {
            this.antennaId = AntennaId.fromByte(antennaId);
            return this;
        }

        /**
         * Set Antenna id.
         *
         * @param antennaId id.
         * @return this Builder
         */
        public Builder setAntennaId(AntennaId antennaId) {
            this.antennaId = antennaId;
            return this;
        }

        /**
         * Set Channel number.
         *
         * @param channelId id. Accepted values are 0x00, 0x01, and 0x02, other values will be set to null.
         * @return this Builder
         */
        public Builder setChannelId(byte channelId) {
            this.channelId = ChannelId.fromByte(channelId);
            return this;
        }

        /**
         * Set channel id.
         *
         * @param channelId id.
         * @return this Builder
         */
        public Builder setChannelId(ChannelId channelId) {
            this.channelId = channelId;
            return this;
        }

        /**
         * Set Custom status 1.
         *
         * @param customStatus1 status for Custom status 1.
         * @return this Builder
         */
        public Builder setCustomStatus1(boolean customStatus1) {
            this.customStatus1 = customStatus1;
            return this;
        }

        /**
         * Set Custom status 2.
         *
         * @param customStatus2 status for Custom status 2.
         * @return this Builder
         */
        public Builder setCustomStatus2(boolean customStatus2) {
            this.customStatus2 = customStatus2;
            return this;
        }

        /**
         * Set Custom status 3.
         *
         * @param customStatus3 status for Custom status 3.
         * @return this Builder
         */
        public Builder setCustomStatus3(boolean customStatus3) {
            this.customStatus3 = customStatus3;
            return this;
        }

        /**
         * Set Customer info.
         *
         * @param customerInfo customer info.
         * @return this Builder
         */
        public Builder setCustomerInfo(CustomerInfo customerInfo) {
            // null is accepted as given, and getCustomerInfo then returns null.
            this.customerInfo = customerInfo;
            return this;
        }

        /**
         * Set Doors status.
         *
         * @param doorsAjarStatus status for all doors.
         * @return this Builder
         */
        public Builder setDoorsAjarStatus(boolean doorsAjarStatus) {
            this.doorsAjarStatus = doorsAjarStatus;
            return this;
        }

        /**
         * Set the engine status.
         *
         * @param engineStatus engine status value. Accepted values are 0x00, 0x01, and 0x02, other values will be set
         *                     to UNKNOWN.
         * @return this Builder
         */
        public Builder setEngineStatus(byte engineStatus) {
            // A byte outside 0x00..0x02 gives UNKNOWN. If this setter is never called,
            // engineStatus stays null, not UNKNOWN.
            this.engineStatus = EngineStatus.fromByte(engineStatus);
            return this;
        }

        /**
         * Set the bonnet status.
         *
         * @param hoodAjar status.
         * @return this Builder
         */
        public Builder setHoodAjar(boolean hoodAjar) {
            this.hoodAjar = hoodAjar;
            return this;
        }

        /**
         * Set Ignition status.
         *
         * @param ignitionStatus status for the ignition.
         * @return this Builder
         */
        public Builder setIgnitionStatus(boolean ignitionStatus) {
            this.ignitionStatus = ignitionStatus;
            return this;
        }

        /**
         * Set Lock status.
         *
         * @param lockStatus status for the Vehicle.
         * @return this Builder
         */
        public Builder setLockStatus(boolean lockStatus) {
            this.lockStatus = lockStatus;
            return this;
        }

        /**
         * Set mode.
         *
         * @param mode
         * @return this Builder
         */
        public Builder setMode(ScanMode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Set OEM identifier.
         *
         * @param oemId vehicle code.
         * @return this Builder
         */
        public Builder setOemId(byte oemId) {
            this.oemId = oemId;
            return this;
        }

        /**
         * Set Re-synchronization counter.
         *
         * @param resynchro Re-synchronization counter
         * @return this Builder
         */
        public Builder setResynchro(short resynchro) {
            // The counter is kept as a signed short. Values above 0x7FFF read back negative;
            // 0x8000 gives -32768.
            this.resynchro = resynchro;
            return this;
        }


        /**
         * Set Trunk Ajar status.
         *
         * @param trunkAjarStatus status for the Trunk Ajar.
         * @return this Builder
         */
        public Builder setTrunkAjarStatus(boolean trunkAjarStatus) {
            this.trunkAjarStatus = trunkAjarStatus;
            return this;
        }

        /**
         * Set Trunk Lock status.
         *
         * @param trunkLockStatus status for the Trunk Lock status.
         * @return this Builder
         */
        public Builder setTrunkLockStatus(boolean trunkLockStatus) {
            this.trunkLockStatus = trunkLockStatus;
            return this;
        }

        /**
         * Set Version.
         *
         * @param version of the InBlue Protocol.
         * @return this Builder
         */
        public Builder setVersion(byte version) {
            // The value is not checked against the VERSION constants, and any byte is kept.
            this.version = version;
            return this;
        }
    }

    /**
     * These names differ from the builder's: lockStatus becomes locked, trunkAjarStatus becomes
     * trunkOpened, doorsAjarStatus becomes anyDoorOpened, ignitionStatus becomes ignitionOn, and
     * customStatusN becomes customStatusNEnabled.
     */
    public final byte version;
    public final AntennaId antennaId;
    public final ChannelId channelId;
    public final ScanMode mode;
    public final short resynchro;
    public final boolean locked;
    public final boolean trunkOpened;
    public final boolean trunkLocked;
    public final boolean anyDoorOpened;
    public final boolean ignitionOn;
    public final boolean customStatus1Enabled;
    public final boolean customStatus2Enabled;
    public final boolean customStatus3Enabled;
    public final byte oemId;
    public final CustomerInfo customerInfo;
    public final EngineStatus engineStatus;
    public final boolean hoodAjar;



    /**
     * References are assigned directly, so mode and customerInfo are the same objects the builder
     * holds.
     */
    public ScanInfo(final Builder builder) {

        this.version = builder.version;
        this.antennaId = builder.antennaId;
        this.channelId = builder.channelId;
        this.mode = builder.mode;
        this.resynchro = builder.resynchro;
        this.locked = builder.lockStatus;
        this.trunkOpened = builder.trunkAjarStatus;
        this.trunkLocked = builder.trunkLockStatus;
        this.anyDoorOpened = builder.doorsAjarStatus;
        this.ignitionOn = builder.ignitionStatus;
        this.customStatus1Enabled = builder.customStatus1;
        this.customStatus2Enabled = builder.customStatus2;
        this.customStatus3Enabled = builder.customStatus3;
        this.oemId = builder.oemId;
        this.customerInfo = builder.customerInfo;
        this.engineStatus = builder.engineStatus;
        this.hoodAjar = builder.hoodAjar;

    }


    public AntennaId getAntennaId() {
        return antennaId;
    }

    public ChannelId getChannelId() {
        return channelId;
    }

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public EngineStatus getEngineStatus() {
        return engineStatus;
    }

    public ScanMode getMode() {
        return mode;
    }

    /**
     * Get the OEM identifier.
     *
     * @return the byte
     */
    public byte getOemId() {
        return oemId;
    }

    public short getResynchro() {
        return resynchro;
    }

    public byte getVersion() {
        return version;
    }

    public boolean isAnyDoorOpened() {
        return anyDoorOpened;
    }

    public boolean isCustomStatus1Enabled() {
        return customStatus1Enabled;
    }

    public boolean isCustomStatus2Enabled() {
        return customStatus2Enabled;
    }

    public boolean isCustomStatus3Enabled() {
        return customStatus3Enabled;
    }

    public boolean isHoodAjar() {
        return hoodAjar;
    }

    public boolean isIgnitionON() {
        return ignitionOn;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isTrunkLocked() {
        return trunkLocked;
    }

    public boolean isTrunkOpened() {
        return trunkOpened;
    }

    @Override
    public String toString() {

        // Bytes and the short print as signed decimals, so a version of 0x83 shows as -125. Unset
        // antenna, channel, mode and engine status print "null".
        return new StringBuilder().append("[Version: ")
                .append(version)
                .append("]")
                .append("[Antenna ID: ")
                .append(antennaId)
                .append("]")
                .append("[Channel ID: ")
                .append(channelId)
                .append("]")
                .append("[Mode: ")
                .append(mode)
                .append("]")
                .append("[Resynchro: ")
                .append(resynchro)
                .append("]")
                .append("[Lock status: ")
                .append(locked ? "Locked" : "Unlocked")
                .append("]")
                .append("[Trunk Ajar status: ")
                .append(trunkOpened ? "Opened" : "Closed")
                .append("]")
                .append("[Trunk Lock status: ")
                .append(trunkLocked ? "Locked" : "Unlocked")
                .append("]")
                .append("[Doors Ajar status: ")
                .append(anyDoorOpened ? "Opened" : "Closed")
                .append("]")
                .append("[Ignition status: ")
                .append(ignitionOn ? "ON" : "OFF")
                .append("]")
                .append("[Custom1 status: ")
                .append(customStatus1Enabled ? "ON" : "OFF")
                .append("]")
                .append("[Custom2 status: ")
                .append(customStatus2Enabled ? "ON" : "OFF")
                .append("]")
                .append("[Custom3 status: ")
                .append(customStatus3Enabled ? "ON" : "OFF")
                .append("]")
                .append("[OEM ID: ")
                .append(oemId)
                .append("]")
                .append("[Customer info: ")
                .append(customerInfo)
                .append("]")
                .append("[Engine status: ")
                .append(engineStatus)
                .append("]")
                .append("[Hood ajar: ")
                .append(hoodAjar)
                .append("]")
                .toString();
    }
}
