/*
 * Represents a device's advertised operating modes as six independent flags, filled in by one of
 * three protocol-specific builders. BuilderProtocolV1 takes a single AdvertisingModeV1 value and
 * sets exactly one flag, while BuilderProtocolV2 and BuilderProtocolV3 decode a bitmask byte in
 * which several flags can be set at once. Each builder fills its own public fields, then passes
 * itself to the matching constructor, which copies them; flags a protocol does not carry stay
 * false. equals compares all six flags, and toString lists the set ones as short labels.
 */
package com.jallazo.inblue.communication.vehicle.sdk;

/**
 * Scan mode.
 */
public class ScanMode {

    public static final int VERSION_PROTOCOL_STD_INBLUE_V1 = 0x01;
    public static final int VERSION_PROTOCOL_STD_INBLUE_V2 = 0x02;


    /**
     * These match the byte values of AdvertisingModeV1, except ADVERTISING_UNKNOWN, which has no
     * enum constant, so AdvertisingModeV1.contains returns false for it.
     */
    public static final int ADVERTISING_RKE_PAIRING = 0x00;
    public static final int ADVERTISING_PASSIVE_ENTRY = 0x01;
    public static final int ADVERTISING_PARK_AVAILABLE = 0x03;
    public static final int ADVERTISING_SYNC_TCOUNT = 0x04;
    public static final int ADVERTISING_PASSIVE_START = 0x02;
    public static final int ADVERTISING_UNKNOWN = 0x05;
    /**
     * Public and mutable, so a mode can change after construction; equals, hashCode and toString
     * read the current values.
     */
    public boolean rke = false;

    public boolean passiveEntry = false;

    public boolean passiveStart = false;

    public boolean parkAvailable = false;

    public boolean tCountSyncAsked = false;

    public boolean pairing = false;

    /**
     * Constructor from {@link BuilderProtocolV1}.
     *
     * @param builder
     */
    public ScanMode(final BuilderProtocolV1 builder) {

        // Pairing is not copied here, so modes built through V1 always report pairing as false;
        // the builder's remoteEntry becomes rke.
        this.parkAvailable = builder.parkAvailable;
        this.rke = builder.remoteEntry;
        this.passiveEntry = builder.passiveEntry;
        this.passiveStart = builder.passiveStart;
        this.tCountSyncAsked = builder.tCountSyncAsked;
    }

    /**
     * Constructor from {@link BuilderProtocolV2}.
     *
     * @param builder
     */
    public ScanMode(final BuilderProtocolV2 builder) {

        this.parkAvailable = builder.parkAvailable;
        this.rke = builder.rke;
        this.passiveEntry = builder.passiveEntry;
        this.passiveStart = builder.passiveStart;
        this.tCountSyncAsked = builder.tCountSyncAsked;
        this.pairing = builder.pairing;
    }

    /**
     * Constructor from {@link BuilderProtocolV3}.
     *
     * @param builder
     */
    public ScanMode(final BuilderProtocolV3 builder) {

        // V3 carries only three flags; passiveEntry, passiveStart and parkAvailable keep their
        // false initial values.
        this.rke = builder.rke;
        this.pairing = builder.pairing;
        this.tCountSyncAsked = builder.tCountSyncAsked;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        // Uses an exact class comparison, so an instance of a subclass never equals a plain
        // ScanMode.
        if ((obj == null) || (obj.getClass() != ScanMode.class)) {
            return false;
        }
        final ScanMode modeObj = (ScanMode) obj;

        if (this.rke != modeObj.rke) {
            return false;
        }
        if (this.passiveEntry != modeObj.passiveEntry) {
            return false;
        }
        if (this.passiveStart != modeObj.passiveStart) {
            return false;
        }
        if (this.tCountSyncAsked != modeObj.tCountSyncAsked) {
            return false;
        }
        if (this.pairing != modeObj.pairing) {
            return false;
        }
        return this.parkAvailable == modeObj.parkAvailable;

    }

    @Override
    public int hashCode() {

        // Pairing is left out, so modes that differ only in pairing share a hash while comparing
        // unequal. This still agrees with equals, because equal objects agree on the five hashed
        // flags. Example: rke and parkAvailable set gives 1, 31, 961, 29792, then 923552.
        int result = (this.rke ? 1 : 0);
        result = 31 * result + (this.passiveEntry ? 1 : 0);
        result = 31 * result + (this.passiveStart ? 1 : 0);
        result = 31 * result + (this.parkAvailable ? 1 : 0);
        result = 31 * result + (this.tCountSyncAsked ? 1 : 0);

        return result;
    }

    /**
     * Get the (pairing) mode.
     *
     * @return the boolean pairing
     */
    public boolean isPairing() {
        return this.pairing;
    }

    /**
     * Get the "Park Available" mode.
     *
     * @return the boolean value
     */
    public boolean isParkAvailable() {
        return parkAvailable;
    }

    /**
     * Get the "Passive Entry" mode.
     *
     * @return the boolean value
     */
    public boolean isPassiveEntry() {
        return passiveEntry;
    }

    /**
     * Get the "Passive Start" mode.
     *
     * @return the boolean value
     */
    public boolean isPassiveStart() {
        return passiveStart;
    }

    /**
     * Get the RKE mode.
     *
     * @return the boolean value
     */
    public boolean isRKE() {
        return this.rke;
    }

    /**
     * Get the T Count sync mode.
     *
     * @return the boolean value
     */
    public boolean isTCountSyncAsked() {
        return tCountSyncAsked;
    }

    @Override
    public String toString() {

        // Each set flag appends a space and a label in a fixed order, so rke plus pairing gives "
        // RKE PAIR" with a leading space. Only when no flag is set does the string stay empty and
        // become "UNKNOWN".
        String result = isRKE() ? " RKE" : "";
        result = isPassiveStart() ? result + " PS" : result;
        result = isPassiveEntry() ? result + " PE" : result;
        result = isParkAvailable() ? result + " PARK" : result;
        result = isTCountSyncAsked() ? result + " SYNC" : result;
        result = this.isPairing() ? result + " PAIR" : result;
        result = result.equals("") ? "UNKNOWN" : result;

        return result;
    }


    public enum AdvertisingModeV1 {

        REMOTE_ENTRY((byte) 0x00),
        PASSIVE_ENTRY((byte) 0x01),
        PASSIVE_START((byte) 0x02),
        PARK_AVAILABLE((byte) 0x03),
        SYNC_TCOUNT((byte) 0x04);


        /**
         * Walks the constants and compares the int with each byte value, so contains(4) is true,
         * while contains(5) and any negative value are false, because the values run from 0 to 4.
         */
        public static boolean contains(int value) {
            boolean result = false;

            for (AdvertisingModeV1 advMode : AdvertisingModeV1.values()) {
                if (advMode.getValue() == value) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        public final byte value;

        private AdvertisingModeV1(final byte value) {
            this.value = value;
        }

        public byte getValue() {
            return this.value;
        }
    }

    /**
     * {@link ScanMode} Builder for the InBlue protocol V1.
     */
    public static final class BuilderProtocolV1 {

        /**
         * Whatever is set here before build is discarded, since every branch of build overwrites
         * all five flags.
         */
        public boolean parkAvailable;

        public boolean remoteEntry;

        public boolean passiveEntry;

        public boolean passiveStart;

        public boolean tCountSyncAsked;


        /**
         * Constructor.
         */
        public BuilderProtocolV1() {
            super();
        }

        public ScanMode build(final AdvertisingModeV1 advertisingMode) {

            // Each case clears every other flag, so reusing one builder for several builds never
            // leaks an earlier mode. A null argument throws NullPointerException at the switch.
            // All five constants have their own case, and the default branch falls back to remote
            // entry.
            switch (advertisingMode) {
                case REMOTE_ENTRY:
                    this.remoteEntry = true;
                    this.parkAvailable = false;
                    this.passiveEntry = false;
                    this.passiveStart = false;
                    this.tCountSyncAsked = false;
                    break;
                case PASSIVE_START:
                    this.remoteEntry = false;
                    this.parkAvailable = false;
                    this.passiveEntry = false;
                    this.passiveStart = true;
                    this.tCountSyncAsked = false;
                    break;
                case PASSIVE_ENTRY:
                    this.remoteEntry = false;
                    this.parkAvailable = false;
                    this.passiveEntry = true;
                    this.passiveStart = false;
                    this.tCountSyncAsked = false;
                    break;

                case PARK_AVAILABLE:
                    this.remoteEntry = false;
                    this.parkAvailable = true;
                    this.passiveEntry = false;
                    this.passiveStart = false;
                    this.tCountSyncAsked = false;
                    break;
                case SYNC_TCOUNT:
                    this.remoteEntry = false;
                    this.parkAvailable = false;
                    this.passiveEntry = false;
                    this.passiveStart = false;
                    this.tCountSyncAsked = true;
                    break;

                default:
                    this.remoteEntry = true;
                    this.parkAvailable = false;
                    this.passiveEntry = false;
                    this.passiveStart = false;
                    this.tCountSyncAsked = false;
            }

            // The new ScanMode copies the builder's current field values, so later builds leave
            // already-built instances unchanged.
            return new ScanMode(this);
        }
    }

    /**
     * {@link ScanMode} Builder for the InBlue protocol V2.
     */
    public static final class BuilderProtocolV2 {

        public boolean rke;

        public boolean passiveEntry;

        public boolean passiveStart;

        public boolean parkAvailable;

        public boolean tCountSyncAsked;

        public boolean pairing;

        /**
         * Constructor.
         */
        public BuilderProtocolV2() {
            super();
        }

        public ScanMode build(byte scanMode) {
            // Decodes one bit per flag: bit 0 rke, bit 1 passiveEntry, bit 2 passiveStart, bit 3
            // parkAvailable, bit 4 tCountSyncAsked, bit 5 pairing; bits 6 and 7 are ignored. Sign
            // extension of a negative byte does not affect these low-bit masks. Example: 0x25
            // (binary 100101) sets rke, passiveStart and pairing.
            this.rke = (1 == (scanMode & 0x01));
            this.passiveStart = (4 == (scanMode & 0x04));
            this.passiveEntry = (2 == (scanMode & 0x02));
            this.parkAvailable = (8 == (scanMode & 0x08));
            this.tCountSyncAsked = (16 == (scanMode & 0x10));
            this.pairing = (32 == (scanMode & 0x20));
            return new ScanMode(this);
        }
    }

    /**
     * {@link ScanMode} Builder for the InBlue protocol V3.
     */
    public static final class BuilderProtocolV3 {

        public boolean rke;
        public boolean pairing;
        public boolean tCountSyncAsked;

        /**
         * Constructor.
         */
        public BuilderProtocolV3() {
            super();
        }

        public ScanMode build(byte scanMode) {
            // V3 puts different flags in the low bits: bit 0 rke, bit 1 pairing, bit 2
            // tCountSyncAsked. The same byte therefore decodes differently than in
            // BuilderProtocolV2: 0x06 here means pairing plus a tCount sync request, but there it
            // means passive entry plus passive start.
            this.rke = (1 == (scanMode & 0x01));
            this.pairing = (2 == (scanMode & 0x02));
            this.tCountSyncAsked = (4 == (scanMode & 0x04));
            return new ScanMode(this);
        }
    }
}
