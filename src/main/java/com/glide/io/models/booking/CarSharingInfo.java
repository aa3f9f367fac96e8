/*
 * Car-sharing details of a booking: seats, cost, distance, late duration, pickup, payment status,
 * usage type and two flags. The fields are public and can also be reached through getters and
 * setters, which CarSharingInfo$$JsonObjectMapper uses to fill and write the object. equals and
 * hashCode read the same eight fields, and openToRideSharing is not among them.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class CarSharingInfo {

    @JsonField
    public int availableSeats;

    /**
     * Null when the JSON has no cost object; BookingCreate.getPriceText checks for that before
     * reading prices.
     */
    @JsonField
    public Cost cost;

    @JsonField
    public double distanceTravelled;

    @JsonField
    public int lateDuration;

    @JsonField
    public boolean openToRideSharing;

    @JsonField
    public PickUp pickUp;

    @JsonField
    public boolean preBooked;

    /**
     * Kept as raw text; the mapper writes it only when it is non-null.
     */
    @JsonField
    public String statusPayment;

    /**
     * Read and written through UsageType.EnumConverter instead of a default enum mapping.
     */
    @JsonField(typeConverter = UsageType.EnumConverter.class)
    public UsageType usageType;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CarSharingInfo.class != o.getClass()) return false;
        CarSharingInfo info = (CarSharingInfo) o;
        return availableSeats == info.availableSeats &&
                Double.compare(info.distanceTravelled, distanceTravelled) == 0 &&
                lateDuration == info.lateDuration &&
                Objects.equals(cost, info.cost) &&
                Objects.equals(statusPayment, info.statusPayment) &&
                usageType == info.usageType &&
                Objects.equals(pickUp, info.pickUp) &&
                preBooked == info.preBooked;
    }

    public int getAvailableSeats() {
        return availableSeats;
    }

    public Cost getCost() {
        return cost;
    }

    public double getDistanceTravelled() {
        return distanceTravelled;
    }

    public int getLateDuration() {
        return lateDuration;
    }

    public PickUp getPickUp() {
        return pickUp;
    }

    public String getStatusPayment() {
        return statusPayment;
    }

    public UsageType getUsageType() {
        return usageType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cost, availableSeats, distanceTravelled, lateDuration, statusPayment, usageType, pickUp, preBooked);
    }

    public boolean isOpenToRideSharing() {
        return openToRideSharing;
    }

    public boolean isPreBooked() {
        return preBooked;
    }

    public void setAvailableSeats(int availableSeats) {
        this.availableSeats = availableSeats;
    }

    public void setCost(Cost cost) {
        this.cost = cost;
    }

    public void setDistanceTravelled(double distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public void setLateDuration(int lateDuration) {
        this.lateDuration = lateDuration;
    }

    public void setOpenToRideSharing(boolean openToRideSharing) {
        this.openToRideSharing = openToRideSharing;
    }

    public void setPickUp(PickUp pickUp) {
        this.pickUp = pickUp;
    }

    public void setPreBooked(boolean preBooked) {
        this.preBooked = preBooked;
    }

    public void setStatusPayment(String statusPayment) {
        this.statusPayment = statusPayment;
    }

    public void setUsageType(UsageType usageType) {
        this.usageType = usageType;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the same eight fields that equals uses, leaving out openToRideSharing.
        return "CarSharingInfo{" +
                "availableSeats=" + availableSeats +
                ", cost=" + cost +
                ", usageType='" + usageType + '\'' +
                ", distanceTravelled=" + distanceTravelled +
                ", lateDuration=" + lateDuration +
                ", statusPayment='" + statusPayment + '\'' +
                ", pickUp='" + pickUp + '\'' +
                ", preBooked='" + preBooked + '\'' +
                '}';
    }
}
