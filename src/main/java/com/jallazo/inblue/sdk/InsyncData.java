/*
 * Holds one snapshot of vehicle status: lock, ignition, engine, battery, door, trunk, hood and
 * window flags, fuel, tire pressures, distances and position. Values are set through Builder and
 * copied into the public fields by the Builder constructor. They also cross Android Parcels:
 * writeToParcel writes the fields in a fixed order that the Parcel constructor reads back in the
 * same order. The public getters return those fields unchanged.
 */
package com.jallazo.inblue.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model which holds data from InSync.
 */
public class InsyncData implements Parcelable {

    /**
     * Public and non-final, so any holder can change them after build; the getters give no extra
     * protection and perform no conversion.
     */
    public long distanceToNextMaintenanceService;
    public boolean ignitionOn;
    public boolean locked;
    public boolean engineRunning;
    public long batteryLevel;
    public boolean serviceIndicatorSet;
    public boolean frontLeftDoorOpened;
    public boolean frontRightDoorOpened;
    public boolean rearLeftDoorOpened;
    public boolean rearRightDoorOpened;
    public boolean trunkOpened;
    public boolean hoodOpened;
    public boolean rearWindowOpened;
    public float fuelLevel;
    public float tireFrontLeftPressure;
    public float tireFrontRightPressure;
    public float tireRearLeftPressure;
    public float tireRearRightPressure;
    public long totalDistanceDriven;
    public float latitude;
    public float longitude;

    /**
     * Distance to next maintenance service.
     */
    public long getDistanceToNextMaintenanceService() {
        return distanceToNextMaintenanceService;
    }

    /**
     * Door lock status.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Ignition status.
     */
    public boolean isIgnitionON() {
        return ignitionOn;
    }

    /**
     * Engine state.
     */
    public boolean isEngineRunning() {
        return engineRunning;
    }

    /**
     * Vehicle battery level.
     */
    public long getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Maintenance service indicator status.
     */
    public boolean isServiceIndicatorSet() {
        return serviceIndicatorSet;
    }

    /**
     * Whether the front left door is opened.
     */
    public boolean isFrontLeftDoorOpened() {
        return frontLeftDoorOpened;
    }

    /**
     * Whether the front right door is opened.
     */
    public boolean isFrontRightDoorOpened() {
        return frontRightDoorOpened;
    }

    /**
     * Whether the rear left door is opened.
     */
    public boolean isRearLeftDoorOpened() {
        return rearLeftDoorOpened;
    }

    /**
     * Whether the rear right door is opened.
     */
    public boolean isRearRightDoorOpened() {
        return rearRightDoorOpened;
    }

    /**
     * Whether the trunk is opened.
     */
    public boolean isTrunkOpened() {
        return trunkOpened;
    }

    /**
     * Whether the hood is opened.
     */
    public boolean isHoodOpened() {
        return hoodOpened;
    }

    /**
     * Whether the rear window is opened.
     */
    public boolean isRearWindowOpened() {
        return rearWindowOpened;
    }

    /**
     * Fuel level.
     */
    public float getFuelLevel() {
        return fuelLevel;
    }

    /**
     * Front left tire pressure.
     */
    public float getTireFrontLeftPressure() {
        return tireFrontLeftPressure;
    }

    /**
     * Front right tire pressure.
     */
    public float getTireFrontRightPressure() {
        return tireFrontRightPressure;
    }

    /**
     * Rear left tire pressure.
     */
    public float getTireRearLeftPressure() {
        return tireRearLeftPressure;
    }

    /**
     * Rear right tire pressure.
     */
    public float getTireRearRightPressure() {
        return tireRearRightPressure;
    }

    /**
     * Total distance driven.
     */
    public long getTotalDistanceDriven() {
        return totalDistanceDriven;
    }

    /**
     * Latitude of the vehicle location.
     */
    public float getLatitude() {
        return latitude;
    }

    /**
     * Longitude of the vehicle location.
     */
    public float getLongitude() {
        return longitude;
    }

    /**
     * Builder for InsyncData
     */
    public static final class Builder {

        /**
         * Named differently from the InsyncData fields (lockStatus, serviceStatus, and names
         * ending in State); the Builder constructor of InsyncData maps each one by hand. Fields
         * never set keep Java defaults: 0, false or 0.0f.
         */
        public long distanceToNextMaintenanceService;
        public boolean lockStatus;
        public boolean ignitionStatus;
        public boolean engineRunning;
        public long batteryLevel;
        public boolean serviceStatus;
        public boolean frontLeftDoorState;
        public boolean frontRightDoorState;
        public boolean rearLeftDoorState;
        public boolean rearRightDoorState;
        public boolean trunkState;
        public boolean hoodState;
        public boolean rearWindowState;
        public float fuelLevel;
        public float tireFrontLeftPressure;
        public float tireFrontRightPressure;
        public float tireRearLeftPressure;
        public float tireRearRightPressure;
        public long totalDistanceDriven;
        public float latitude;
        public float longitude;
        public DiagnosticData diagnosticData;

        /**
         * Starts with every value at its default, so a Builder built with no setters gives an
         * all-zero, all-false snapshot.
         */
        public Builder() {
        }

        /**
         * Each setter stores one value and returns the same Builder, so calls can be chained
         * before build().
         */
        public Builder setDistanceToNextMaintenanceService(long distanceToNextMaintenanceService) {
            this.distanceToNextMaintenanceService = distanceToNextMaintenanceService;
            return this;
        }

        /**
         * Becomes the locked field, read by isLocked().
         */
        public Builder setLockStatus(boolean lockStatus) {
            this.lockStatus = lockStatus;
            return this;
        }

        public Builder setIgnitionStatus(boolean ignitionStatus) {
            this.ignitionStatus = ignitionStatus;
            return this;
        }

        public Builder setEngineRunning(boolean engineRunning) {
            this.engineRunning = engineRunning;
            return this;
        }

        public Builder setBatteryLevel(long batteryLevel) {
            this.batteryLevel = batteryLevel;
            return this;
        }

        /**
         * Becomes serviceIndicatorSet, read by isServiceIndicatorSet().
         */
        public Builder setServiceStatus(boolean serviceStatus) {
            this.serviceStatus = serviceStatus;
            return this;
        }

        /**
         * The door, trunk, hood and rear window setters feed the fields whose names end in Opened,
         * so true here means the getter reports that part as opened.
         */
        public Builder setFrontLeftDoorState(boolean frontLeftDoorState) {
            this.frontLeftDoorState = frontLeftDoorState;
            return this;
        }

        public Builder setFrontRightDoorState(boolean frontRightDoorState) {
            this.frontRightDoorState = frontRightDoorState;
            return this;
        }

        public Builder setRearLeftDoorState(boolean rearLeftDoorState) {
            this.rearLeftDoorState = rearLeftDoorState;
            return this;
        }

        public Builder setRearRightDoorState(boolean rearRightDoorState) {
            this.rearRightDoorState = rearRightDoorState;
            return this;
        }

        public Builder setTrunkState(boolean trunkState) {
            this.trunkState = trunkState;
            return this;
        }

        public Builder setHoodState(boolean hoodState) {
            this.hoodState = hoodState;
            return this;
        }

        public Builder setRearWindowState(boolean rearWindowState) {
            this.rearWindowState = rearWindowState;
            return this;
        }

        public Builder setFuelLevel(float fuelLevel) {
            this.fuelLevel = fuelLevel;
            return this;
        }

        public Builder setTireFrontLeftPressure(float tireFrontLeftPressure) {
            this.tireFrontLeftPressure = tireFrontLeftPressure;
            return this;
        }

        public Builder setTireFrontRightPressure(float tireFrontRightPressure) {
            this.tireFrontRightPressure = tireFrontRightPressure;
            return this;
        }

        public Builder setTireRearLeftPressure(float tireRearLeftPressure) {
            this.tireRearLeftPressure = tireRearLeftPressure;
            return this;
        }

        public Builder setTireRearRightPressure(float tireRearRightPressure) {
            this.tireRearRightPressure = tireRearRightPressure;
            return this;
        }

        public Builder setTotalDistanceDriven(long totalDistanceDriven) {
            this.totalDistanceDriven = totalDistanceDriven;
            return this;
        }

        public Builder setLatitude(float latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(float longitude) {
            this.longitude = longitude;
            return this;
        }

        /**
         * Each call creates a new InsyncData from the Builder's current values. Because primitives
         * are copied, later setter calls on the same Builder do not change snapshots already
         * built.
         */
        public InsyncData build() {
            return new InsyncData(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay in step with the Parcel constructor. The order is not the field
     * declaration order, so a new field has to go into the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each boolean takes one byte, 1 for true and 0 for false.
        out.writeByte(locked ? (byte) 1 : 0);
        out.writeByte(ignitionOn ? (byte) 1 : 0);
        out.writeByte(engineRunning ? (byte) 1 : 0);
        // The battery level is written as a long between the boolean bytes, and the Parcel
        // constructor reads it at that same position.
        out.writeLong(batteryLevel);
        out.writeByte(serviceIndicatorSet ? (byte) 1 : 0);
        out.writeByte(frontLeftDoorOpened ? (byte) 1 : 0);
        out.writeByte(frontRightDoorOpened ? (byte) 1 : 0);
        out.writeByte(rearLeftDoorOpened ? (byte) 1 : 0);
        out.writeByte(rearRightDoorOpened ? (byte) 1 : 0);
        out.writeByte(trunkOpened ? (byte) 1 : 0);
        out.writeByte(hoodOpened ? (byte) 1 : 0);
        out.writeByte(rearWindowOpened ? (byte) 1 : 0);
        out.writeFloat(fuelLevel);
        out.writeFloat(tireFrontLeftPressure);
        out.writeFloat(tireFrontRightPressure);
        out.writeFloat(tireRearLeftPressure);
        out.writeFloat(tireRearRightPressure);
        // The distance to the next service is written late, after the tire pressures, even though
        // it is the first field declared.
        out.writeLong(distanceToNextMaintenanceService);
        out.writeLong(totalDistanceDriven);
        out.writeFloat(latitude);
        out.writeFloat(longitude);
    }

    /**
     * The labels use the Builder-style names (lockStatus, trunkState, and so on) rather than the
     * field names, so a log line has to be matched through the Builder mapping.
     */
    @Override
    public String toString() {
        return "InsyncData{" +
                "distanceToNextMaintenanceService=" + distanceToNextMaintenanceService +
                ", lockStatus=" + locked +
                ", ignitionStatus=" + ignitionOn +
                ", isEngineRunning=" + engineRunning +
                ", batteryLevel=" + batteryLevel +
                ", maintenanceServiceStatus=" + serviceIndicatorSet +
                ", frontLeftDoorState=" + frontLeftDoorOpened +
                ", frontRightDoorState=" + frontRightDoorOpened +
                ", rearLeftDoorState=" + rearLeftDoorOpened +
                ", rearRightDoorState=" + rearRightDoorOpened +
                ", trunkState=" + trunkOpened +
                ", hoodState=" + hoodOpened +
                ", rearWindowState=" + rearWindowOpened +
                ", fuelLevel=" + fuelLevel +
                ", tireFrontLeftPressure=" + tireFrontLeftPressure +
                ", tireFrontRightPressure=" + tireFrontRightPressure +
                ", tireRearLeftPressure=" + tireRearLeftPressure +
                ", tireRearRightPressure=" + tireRearRightPressure +
                ", totalDistanceDriven=" + totalDistanceDriven +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    /**
     * Copies each Builder value into its field under the new name, for example lockStatus into
     * locked and serviceStatus into serviceIndicatorSet. Every field is assigned, so nothing keeps
     * a value from an earlier object.
     */
    public InsyncData(Builder builder) {
        distanceToNextMaintenanceService = builder.distanceToNextMaintenanceService;
        locked = builder.lockStatus;
        ignitionOn = builder.ignitionStatus;
        engineRunning = builder.engineRunning;
        batteryLevel = builder.batteryLevel;
        serviceIndicatorSet = builder.serviceStatus;
        frontLeftDoorOpened = builder.frontLeftDoorState;
        frontRightDoorOpened = builder.frontRightDoorState;
        rearLeftDoorOpened = builder.rearLeftDoorState;
        rearRightDoorOpened = builder.rearRightDoorState;
        trunkOpened = builder.trunkState;
        hoodOpened = builder.hoodState;
        rearWindowOpened = builder.rearWindowState;
        fuelLevel = builder.fuelLevel;
        tireFrontLeftPressure = builder.tireFrontLeftPressure;
        tireFrontRightPressure = builder.tireFrontRightPressure;
        tireRearLeftPressure = builder.tireRearLeftPressure;
        tireRearRightPressure = builder.tireRearRightPressure;
        totalDistanceDriven = builder.totalDistanceDriven;
        latitude = builder.latitude;
        longitude = builder.longitude;
    }

    /**
     * Mirrors writeToParcel step by step. A byte, long or float read out of turn does not throw;
     * it shifts every later value, so fields come back with the wrong data.
     */
    public InsyncData(Parcel in) {

        // Any nonzero byte reads as true, so only 0 gives false.
        this.locked = in.readByte() != 0;
        this.ignitionOn = in.readByte() != 0;
        this.engineRunning = in.readByte() != 0;
        this.batteryLevel = in.readLong();
        this.serviceIndicatorSet = in.readByte() != 0;

        this.frontLeftDoorOpened = in.readByte() != 0;
        this.frontRightDoorOpened = in.readByte() != 0;
        this.rearLeftDoorOpened = in.readByte() != 0;
        this.rearRightDoorOpened = in.readByte() != 0;
        this.trunkOpened = in.readByte() != 0;
        this.hoodOpened = in.readByte() != 0;
        this.rearWindowOpened = in.readByte() != 0;

        this.fuelLevel = in.readFloat();
        this.tireFrontLeftPressure = in.readFloat();
        this.tireFrontRightPressure = in.readFloat();
        this.tireRearLeftPressure = in.readFloat();
        this.tireRearRightPressure = in.readFloat();

        // Read at the same late position where writeToParcel wrote them, after the four tire
        // pressures.
        this.distanceToNextMaintenanceService = in.readLong();
        this.totalDistanceDriven = in.readLong();

        this.latitude = in.readFloat();
        this.longitude = in.readFloat();

    }

    /**
     * Used by Android Parcel readers to rebuild instances through the Parcel constructor.
     */
    public static final Creator<InsyncData> CREATOR = new Creator<InsyncData>() {

        @Override
        public InsyncData createFromParcel(Parcel source) {
            return new InsyncData(source);
        }

        @Override
        public InsyncData[] newArray(int size) {
            return new InsyncData[size];
        }
    };

}
