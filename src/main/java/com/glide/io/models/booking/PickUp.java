/*
 * Holds one pickup: an address, map coordinates and a date with time of day. The matching JSON
 * mapper fills and reads it through the accessors. equals and hashCode compare all three fields,
 * so two pickups count as equal exactly when their address, coordinates and date are each equal.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.models.account.Address;
import com.glide.io.utils.converter.StringFromDateHourMinuteConverter;

import java.util.Objects;

import org.joda.time.DateTime;

@JsonObject
public class PickUp {
    @JsonField
    public Address address;
    @JsonField
    public Coordinates coordinates;
    /**
     * A full date and time, turned to and from text by the converter named in the annotation.
     */
    @JsonField(typeConverter = StringFromDateHourMinuteConverter.class)
    public DateTime date;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Compares exact classes, so an instance of a subclass never equals a PickUp.
        if (null == o || PickUp.class != o.getClass()) {
            return false;
        }

        PickUp pickUp = (PickUp) o;
        // Each field is compared with its own equals, and nulls are handled, so two pickups with
        // all three fields null are equal.
        return Objects.equals(address, pickUp.address) &&
            Objects.equals(coordinates, pickUp.coordinates) &&
            Objects.equals(date, pickUp.date);
    }

    public Address getAddress() {
        return address;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public DateTime getDate() {
        return date;
    }

    /**
     * Hashes the same three fields that equals compares, so equal pickups give equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(address, coordinates, date);
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }
}
