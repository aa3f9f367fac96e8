/*
 * Holds the filters a member chooses for a vehicle search and reports how many are active.
 * getFiltersCount sums the options that are set, noFilter is derived from that count, and
 * isRoundTrip is derived from oneWayTrip. The lists are held by reference, so a setter stores the
 * caller's list itself and a getter hands that same list back.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

/**
 * Filters the member sets on a vehicle search.
 */
@JsonObject
public class SearchBookingFilters {

    @JsonField
    public ArrayList<String> accessories;

    @JsonField
    public ArrayList<String> fuelTypes;

    @JsonField
    public boolean oneWayTrip;

    /**
     * Defaults to 1, which getFiltersCount does not count as a filter. Only two or more passengers
     * add one.
     */
    @JsonField
    public int passengers = 1;

    @JsonField
    public ArrayList<String> transmissionTypes;

    @JsonField
    public String vehicleType;

    /**
     * @return how many filters are set: the one-way trip, more than one passenger, the vehicle type,
     * and each fuel type, transmission type and accessory checked.
     */
    public int getFiltersCount() {
        int count = 0;
        if (oneWayTrip) count++;
        if (passengers > 1) count++;
        if (vehicleType != null) count++;
        // Lists count each entry, not each category. For example, oneWayTrip true, passengers 3
        // and two fuel types give 1 + 1 + 2 = 4. An empty list adds 0, the same as null.
        if (fuelTypes != null) count += fuelTypes.size();
        if (transmissionTypes != null) count += transmissionTypes.size();
        if (accessories != null) count += accessories.size();
        return count;
    }

    /**
     * True for a freshly built instance, because passengers 1, oneWayTrip false and null lists
     * count 0.
     */
    public boolean noFilter() {
        return getFiltersCount() == 0;
    }

    public boolean isRoundTrip() {
        return !oneWayTrip;
    }

    public ArrayList<String> getAccessories() {
        return accessories;
    }

    public ArrayList<String> getFuelTypes() {
        return fuelTypes;
    }

    public int getPassengers() {
        return passengers;
    }

    public ArrayList<String> getTransmissionTypes() {
        return transmissionTypes;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public boolean isOneWayTrip() {
        return oneWayTrip;
    }

    public void setAccessories(ArrayList<String> accessories) {
        this.accessories = accessories;
    }

    public void setFuelTypes(ArrayList<String> fuelTypes) {
        this.fuelTypes = fuelTypes;
    }

    public void setOneWayTrip(boolean oneWayTrip) {
        this.oneWayTrip = oneWayTrip;
    }

    public void setPassengers(int passengers) {
        this.passengers = passengers;
    }

    public void setTransmissionTypes(ArrayList<String> transmissionTypes) {
        this.transmissionTypes = transmissionTypes;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }
}
