/*
 * BluetoothInfo holds one vehicle status snapshot: engine state, door and immobilizer locks,
 * mileage, fuel, position, GPS time and cruising range. It is filled either through the setters by
 * the JSON mapper, or by one of two constructors that copy from a VehicleInfo or an MIBVehicle.
 * toGsonObject builds a Gson object that always contains the three booleans but omits each numeric
 * field equal to 0.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.ble.invers.VehicleInfo;
import com.obvobex.sdk.MIBSyncData;
import com.obvobex.sdk.MIBVehicle;

/**
 * The LoganSquare annotations pair this class with BluetoothInfo$$JsonObjectMapper; the JSON
 * property names equal the field names.
 */
@JsonObject
public class BluetoothInfo {
    @JsonField
    public boolean engineOn;
    @JsonField
    public boolean lockedDoors;
    @JsonField
    public boolean lockedImmobilizer;
    @JsonField
    public double mileage;
    @JsonField
    public int fuel;
    @JsonField
    public double latitude;
    @JsonField
    public double longitude;
    @JsonField
    public long gpsTimestamp;
    // Only filled in for INVERS devices
    @JsonField
    public int cruisingRange;

    public int getCruisingRange() {
        return cruisingRange;
    }

    public int getFuel() {
        return fuel;
    }

    public long getGpsTimestamp() {
        return gpsTimestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getMileage() {
        return mileage;
    }

    public boolean isEngineOn() {
        return engineOn;
    }

    public boolean isLockedDoors() {
        return lockedDoors;
    }

    public boolean isLockedImmobilizer() {
        return lockedImmobilizer;
    }

    public void setCruisingRange(int cruisingRange) {
        this.cruisingRange = cruisingRange;
    }

    public void setEngineOn(boolean engineOn) {
        this.engineOn = engineOn;
    }

    public void setFuel(int fuel) {
        this.fuel = fuel;
    }

    public void setGpsTimestamp(long gpsTimestamp) {
        this.gpsTimestamp = gpsTimestamp;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLockedDoors(boolean lockedDoors) {
        this.lockedDoors = lockedDoors;
    }

    public void setLockedImmobilizer(boolean lockedImmobilizer) {
        this.lockedImmobilizer = lockedImmobilizer;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    /**
     * The mapper's parse needs this no-argument constructor; every field starts at 0 or false.
     */
    public BluetoothInfo() {

    }

    /**
     * A null vehicleInfo yields an all-default instance rather than an exception.
     */
    public BluetoothInfo(VehicleInfo vehicleInfo) {
        if (vehicleInfo != null) {
            this.engineOn = vehicleInfo.isEngineOn();
            // lockedDoors is the negation of areDoorsOpen, so closed doors count as locked here;
            // lockedImmobilizer likewise negates isImmobilizerUnlocked.
            this.lockedDoors = !vehicleInfo.areDoorsOpen();
            this.lockedImmobilizer = !vehicleInfo.isImmobilizerUnlocked();
            this.mileage = vehicleInfo.getMileageInKM();
            this.fuel = vehicleInfo.getFuelLevel();
            this.latitude = vehicleInfo.getLatitude();
            this.longitude = vehicleInfo.getLongitude();
            this.gpsTimestamp = vehicleInfo.getTimestamp();
            this.cruisingRange = vehicleInfo.getCruisingRangeInKM();
        }
    }

    /**
     * Both the vehicle and its sync data must be non-null, otherwise every field keeps its
     * default; this constructor never sets lockedImmobilizer or cruisingRange, so those stay false
     * and 0.
     */
    public BluetoothInfo(MIBVehicle mibVehicle, boolean isGasDrive) {
        if (mibVehicle != null && mibVehicle.getMibSyncData() != null) {
            // With the enum constant on the left of ==, a null ignition or lock state simply gives
            // false.
            engineOn = MIBVehicle.IgnitionState.ON == mibVehicle.getMibIgnitionState();
            lockedDoors = MIBVehicle.LockState.LOCKED == mibVehicle.getMibLockState();
            final MIBSyncData syncData = mibVehicle.getMibSyncData();
            mileage = syncData.getMileage();
            // isGasDrive true reads getBatteryLevel and false reads getEnergyLevel; the cast
            // narrows to int and drops any fraction, so 57.9 becomes 57.
            fuel = (int) (isGasDrive ? syncData.getBatteryLevel() : syncData.getEnergyLevel());
            latitude = syncData.getLatitude();
            longitude = syncData.getLongitude();
            gpsTimestamp = syncData.getGenDataTimeStamp();
        }
    }

    /**
     * The Gson type is fully qualified because the simple name JsonObject is already taken by the
     * imported LoganSquare annotation.
     */
    public com.google.gson.JsonObject toGsonObject() {
        final com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("engineOn", this.engineOn);
        jsonObject.addProperty("lockedDoors", this.lockedDoors);
        jsonObject.addProperty("lockedImmobilizer", this.lockedImmobilizer);
        // Each numeric field is added only when it differs from exactly 0, so an instance from the
        // MIB constructor never carries cruisingRange and a default instance carries only the
        // three booleans.
        if (0 != mileage)
            jsonObject.addProperty("mileage", mileage);

        if (0 != fuel)
            jsonObject.addProperty("fuel", fuel);

        if (0 != latitude)
            jsonObject.addProperty("latitude", latitude);

        if (0 != longitude)
            jsonObject.addProperty("longitude", longitude);

        if (0 != gpsTimestamp)
            jsonObject.addProperty("gpsTimestamp", gpsTimestamp);

        if (0 != cruisingRange)
            jsonObject.addProperty("cruisingRange", cruisingRange);

        return jsonObject;
    }
}
