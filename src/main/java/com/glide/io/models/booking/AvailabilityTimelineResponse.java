/*
 * Holds one flexible-search result: a vehicle, its parking, its free time slots and a
 * private-carsharing flag. Because it extends CarouselModel, it can be an item of that carousel.
 * correspondsToCriterias tests the vehicle against SearchBookingFilters one criterion after
 * another and returns false at the first one that fails.
 */
package com.glide.io.models.booking;

import alirezat775.lib.carouselview.CarouselModel;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A vehicle of a parking with its free time slots, as a flexible search answers.
 */
@JsonObject
public class AvailabilityTimelineResponse extends CarouselModel {

    @JsonField
    public ArrayList<AvailabilityTimeSlot> availabilities;

    @JsonField
    public Parking parking;

    @JsonField
    public boolean privateCarsharing;

    @JsonField
    public Vehicle vehicle;

    /**
     * @return true when the vehicle matches every criteria of the search filters.
     */
    public boolean correspondsToCriterias(SearchBookingFilters filters) {
        // A null filter set, or one whose noFilter() returns true, accepts every result, even one
        // without a vehicle.
        if (filters == null || filters.noFilter()) {
            return true;
        }
        // When any filter is active, a result without a vehicle is rejected, since no criterion
        // can be checked.
        if (vehicle == null) {
            return false;
        }
        // Objects.equals makes the comparison null-safe, so once a type is requested, a vehicle
        // with a null type fails.
        if (filters.getVehicleType() != null && !Objects.equals(filters.getVehicleType(), vehicle.getType())) {
            return false;
        }
        // A passenger count of 0 or 1 skips the seat check. For example, 4 passengers and a 2-seat
        // vehicle fail, while 1 passenger passes even with 0 seats.
        if (filters.getPassengers() > 1 && vehicle.getSeats() < filters.getPassengers()) {
            return false;
        }
        // Fuel types are matched by the vehicle enum's name() against the filter's strings, so
        // those strings must equal the constant names exactly. Once any fuel type is chosen, a
        // vehicle without one fails.
        if (!isEmpty(filters.getFuelTypes())
                && (vehicle.getFuelType() == null || !filters.getFuelTypes().contains(vehicle.getFuelType().name()))) {
            return false;
        }
        // Follows the same rule as fuel types: matching is by exact constant name, and a vehicle
        // with a null transmission fails once any transmission is requested.
        if (!isEmpty(filters.getTransmissionTypes())
                && (vehicle.getTransmissionType() == null || !filters.getTransmissionTypes().contains(vehicle.getTransmissionType().name()))) {
            return false;
        }
        // The vehicle must have every requested accessory, not just one of them. An empty or null
        // request passes, and a vehicle with null accessories fails any non-empty request.
        return isEmpty(filters.getAccessories())
                || (vehicle.getAccessories() != null && vehicle.getAccessories().containsAll(filters.getAccessories()));
    }

    /**
     * Treats null and an empty list the same, as a criterion that is not set.
     */
    private static boolean isEmpty(List<String> list) {
        return list == null || list.isEmpty();
    }

    public ArrayList<AvailabilityTimeSlot> getAvailabilities() {
        return availabilities;
    }

    public Parking getParking() {
        return parking;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public boolean isPrivateCarsharing() {
        return privateCarsharing;
    }

    public void setAvailabilities(ArrayList<AvailabilityTimeSlot> availabilities) {
        this.availabilities = availabilities;
    }

    public void setParking(Parking parking) {
        this.parking = parking;
    }

    public void setPrivateCarsharing(boolean privateCarsharing) {
        this.privateCarsharing = privateCarsharing;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }
}
