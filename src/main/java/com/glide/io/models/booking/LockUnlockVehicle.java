/*
 * Holds one vehicle status snapshot: centralLock, ignition, immobilizer, keyfob and position as
 * strings, and fuelLvel and mileage as numbers. The generated LockUnlockVehicle$$JsonObjectMapper
 * reads and writes it, constructing it with the no-arg constructor and filling it through the
 * setters. equals and hashCode compare all seven fields by value, so instances can serve as map
 * keys or be compared after parsing.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class LockUnlockVehicle {

    @JsonField
    public String centralLock;

    /**
     * When the key is missing, the field keeps the default 0. A JSON null also parses to 0.
     */
    @JsonField
    public int fuelLvel;

    @JsonField
    public String position;

    @JsonField
    public String immobilizer;

    @JsonField
    public String ignition;

    @JsonField
    public String keyfob;

    /**
     * Stored as float, so mileage read from JSON keeps about seven significant digits.
     */
    @JsonField
    public float mileage;

    /**
     * The mapper calls this constructor before setting any field, so every field starts at null or
     * 0 until its key is parsed.
     */
    public LockUnlockVehicle() {
        super();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        final LockUnlockVehicle vehicle = (LockUnlockVehicle) obj;
        // Objects.equals boxes the primitives, so mileage is compared through Float.equals. Two
        // NaN values count as equal, while 0.0f and -0.0f do not.
        return Objects.equals(fuelLvel, vehicle.fuelLvel) &&
                Objects.equals(mileage, vehicle.mileage) &&
                Objects.equals(position, vehicle.position) &&
                Objects.equals(immobilizer, vehicle.immobilizer) &&
                Objects.equals(ignition, vehicle.ignition) &&
                Objects.equals(centralLock, vehicle.centralLock) &&
                Objects.equals(keyfob, vehicle.keyfob);
    }

    public String getCentralLock() {
        return centralLock;
    }

    public int getFuelLvel() {
        return fuelLvel;
    }

    public String getIgnition() {
        return ignition;
    }

    public String getImmobilizer() {
        return immobilizer;
    }

    public String getKeyfob() {
        return keyfob;
    }

    public float getMileage() {
        return mileage;
    }

    public String getPosition() {
        return position;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal objects always give equal
        // hashes. The boxed Float hash agrees with the Float.equals rule above.
        return Objects.hash(fuelLvel, position, immobilizer, ignition, centralLock, keyfob, mileage);
    }

    public void setCentralLock(String centralLock) {
        this.centralLock = centralLock;
    }

    public void setFuelLvel(int fuelLvel) {
        this.fuelLvel = fuelLvel;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public void setImmobilizer(String immobilizer) {
        this.immobilizer = immobilizer;
    }

    public void setKeyfob(String keyfob) {
        this.keyfob = keyfob;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @NonNull
    @Override
    public String toString() {
        // String fields are shown in single quotes, and a null one prints as 'null'. This text is
        // meant for logs, not for parsing.
        return "LockUnlockVehicle{" +
                "centralLock='" + centralLock + '\'' +
                ", fuelLvel=" + fuelLvel +
                ", position='" + position + '\'' +
                ", immobilizer='" + immobilizer + '\'' +
                ", ignition='" + ignition + '\'' +
                ", keyfob='" + keyfob + '\'' +
                ", mileage=" + mileage +
                '}';
    }
}
