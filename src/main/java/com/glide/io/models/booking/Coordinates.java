/*
 * Holds a latitude and longitude pair, compared by value. Two instances are equal when both
 * doubles match under Double.compare, and hashCode is built from the same two values so the pair
 * works as a key in hash-based collections.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import java.util.Objects;

/**
 * Latitude and longitude of a place.
 */
@JsonObject
public class Coordinates {
    @JsonField
    public double latitude;
    @JsonField
    public double longitude;

    public Coordinates() {
    }

    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // Coordinates.
        if (obj == null || Coordinates.class != obj.getClass()) {
            return false;
        }
        Coordinates other = (Coordinates) obj;
        // Unlike ==, Double.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        // This matches the boxed Double values used by hashCode.
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Boxes both doubles, so equal points always give the same hash.
        return Objects.hash(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
