package com.jallazo.inblue.communication.vehicle.sdk;

import androidx.annotation.Nullable;

import com.jallazo.inblue.utils.sdk.Utils;

/**
 * Class representing informations returned by the vehicle for a given customer.
 */
public class CustomerInfo {

    /**
     * Represent Geely car door information
     */
    public static class GeelyInfo {
        public boolean accOn;
        public boolean frontLeftDoorOpened;
        public boolean frontRightDoorOpened;
        public boolean rearLeftDoorOpened;
        public boolean rearRightDoorOpened;
        public boolean frontLeftDoorLocked;
        public boolean frontRightDoorLocked;
        public boolean rearLeftDoorLocked;
        public boolean rearRightDoorLocked;

        public GeelyInfo(boolean frontLeftDoorOpened,
                         boolean frontRightDoorOpened,
                         boolean rearLeftDoorOpened,
                         boolean rearRightDoorOpened,
                         boolean frontLeftDoorLocked,
                         boolean frontRightDoorLocked,
                         boolean rearLeftDoorLocked,
                         boolean rearRightDoorLocked) {
            // accOn is not a constructor argument, so it stays false until setAccStatus is called
            // or the public field is assigned; isAccOn reports false for any instance built
            // without either.
            this.frontLeftDoorOpened = frontLeftDoorOpened;
            this.frontRightDoorOpened = frontRightDoorOpened;
            this.rearLeftDoorOpened = rearLeftDoorOpened;
            this.rearRightDoorOpened = rearRightDoorOpened;
            this.frontLeftDoorLocked = frontLeftDoorLocked;
            this.frontRightDoorLocked = frontRightDoorLocked;
            this.rearLeftDoorLocked = rearLeftDoorLocked;
            this.rearRightDoorLocked = rearRightDoorLocked;
        }

        public boolean isAccOn() {
            return accOn;
        }

        public boolean isFrontLeftDoorLocked() {
            return frontLeftDoorLocked;
        }

        public boolean isFrontLeftDoorOpened() {
            return frontLeftDoorOpened;
        }

        public boolean isFrontRightDoorLocked() {
            return frontRightDoorLocked;
        }

        public boolean isFrontRightDoorOpened() {
            return frontRightDoorOpened;
        }


        public boolean isRearLeftDoorLocked() {
            return rearLeftDoorLocked;
        }

        public boolean isRearLeftDoorOpened() {
            return rearLeftDoorOpened;
        }

        public boolean isRearRightDoorLocked() {
            return rearRightDoorLocked;
        }

        public boolean isRearRightDoorOpened() {
            return rearRightDoorOpened;
        }

        /**
         * This is the only method that changes accOn; the door states are set only through the
         * constructor or by direct field access.
         */
        public void setAccStatus(boolean accStatus) {
            this.accOn = accStatus;
        }

        @Override
        public String toString() {
            return "Front left door opened: "
                    + frontLeftDoorOpened
                    + ", Front right door opened: "
                    + frontRightDoorOpened
                    + ", Rear left door opened: "
                    + rearLeftDoorOpened
                    + ", Rear right door opened: "
                    + rearRightDoorOpened
                    + ", Front left door locked: "
                    + frontLeftDoorLocked
                    + ", Front right door locked: "
                    + frontRightDoorLocked
                    + ", Rear left door locked: "
                    + rearLeftDoorLocked
                    + ", Rear right door locked: "
                    + rearRightDoorLocked
                    + ", Acc Status: "
                    + accOn;
        }
    }

    /**
     * Represent MIB car informations,
     */
    public static class MIBInfo {
        public boolean keyFixed;

        public MIBInfo(boolean keyFixed) {
            this.keyFixed = keyFixed;
        }

        public boolean isKeyFixed() {
            return keyFixed;
        }

        @Override
        public String toString() {
            return "Is key fixed: " + keyFixed;
        }
    }

    /**
     * Represent Daimler car information
     */
    public static class DaimlerInfo {

        /** Random array used when pairing the phone, 4 zero bytes by default */
        public byte[] rndPairingArray = new byte[] {0, 0, 0, 0};

        public DaimlerInfo(byte[] rndPairingArray) {
            // The given array reference is stored as is, not copied, so later writes by the caller
            // show through getRndPairingArray and toString.
            this.rndPairingArray = rndPairingArray;
        }

        /**
         * Get the array used when pairing the phone
         * @return the random pairing array
         */
        public byte[] getRndPairingArray() {
            // Returns the stored array itself, so writes into it change this instance's pairing
            // data.
            return rndPairingArray;
        }

        @Override
        public String toString() {
            return "Rnd pairing array: " + Utils.getHexString(rndPairingArray);
        }
    }

    /**
     * Each vehicle-specific block stays null until its setter runs or the public field is
     * assigned, so a customer may carry any subset of the three. Callers must null-check the
     * getters.
     */
    public DaimlerInfo daimlerInfo;

    public MIBInfo mibInfo;

    public GeelyInfo geelyInfo;

    /**
     * Get the {@link DaimlerInfo}
     *
     * @return instance of {@link DaimlerInfo} or null if not set
     */
    public @Nullable DaimlerInfo getDaimlerInfo() {
        return daimlerInfo;
    }

    /**
     * Get the {@link GeelyInfo} associated to this customer
     * @return instance of {@link GeelyInfo} or null if not set
     */
    public @Nullable GeelyInfo getGeelyInfo() {
        return geelyInfo;
    }

    /**
     * Get the {@link MIBInfo} associated to this customer
     * @return instance of {@link MIBInfo} or null if not set
     */
    public @Nullable MIBInfo getMIBInfo() {
        return mibInfo;
    }

    /**
     * Update {@link DaimlerInfo}
     *
     * @param daimlerInfo instance to set
     * @see #getDaimlerInfo()
     */
    public void setDaimlerInfo(DaimlerInfo daimlerInfo) {
        // No check rejects null here, so passing null clears the block and getDaimlerInfo returns
        // null again.
        this.daimlerInfo = daimlerInfo;
    }

    /**
     * Set the {@link GeelyInfo} for the current customer
     */
    public void setGeelyInfo(GeelyInfo info) {
        this.geelyInfo = info;
    }

    /**
     * Set the {@link MIBInfo} for the current customer
     */
    public void setMIBInfo(MIBInfo info) {
        this.mibInfo = info;
    }

    @Override
    public String toString() {
        // String concatenation prints "null" for any block that is not set, so a customer with
        // missing blocks still produces a readable string.
        return "Daimler info: "
                + daimlerInfo
                + ", MIB info: "
                + mibInfo
                + ", Geely info: "
                + geelyInfo;
    }
}
