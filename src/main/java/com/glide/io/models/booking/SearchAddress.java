/*
 * Pairs a formatted address string with its Coordinates. LoganSquare maps the two annotated public
 * fields, and equals, hashCode and toString all cover both of them.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class SearchAddress {

    @JsonField
    public Coordinates coordinates;

    @JsonField
    public String formattedAddress;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the exact same class can match, so subclass instances never compare equal.
        // Objects.equals lets a null field match another null field.
        if (o == null || SearchAddress.class != o.getClass()) return false;
        SearchAddress that = (SearchAddress) o;
        return Objects.equals(formattedAddress, that.formattedAddress) &&
                Objects.equals(coordinates, that.coordinates);
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, so two equal addresses produce the
        // same hash as long as their Coordinates hash the same.
        return Objects.hash(formattedAddress, coordinates);
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    @NonNull
    @Override
    public String toString() {
        return "SearchAddress{" +
                "formattedAddress='" + formattedAddress + '\'' +
                ", coordinates=" + coordinates +
                '}';
    }
}
