/*
 * Holds a parking's JSON-mapped properties and adds two derived views: a platform Location built
 * from its coordinates, and the address as one line of text. equals and hashCode use the same
 * seven fields, so parkings with identical data match in lists and in hash-based collections. Its
 * mapper reads and writes through the public fields and setters.
 */
package com.glide.io.models.booking;

import android.location.Location;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.models.account.Address;
import java.util.Objects;

/**
 * A parking where the company's vehicles start and end their bookings.
 */
@JsonObject
public class Parking {
    @JsonField
    public String additionalInformation;
    @JsonField
    public Address address;
    @JsonField
    public Coordinates coordinates;
    @JsonField
    public String id;
    @JsonField
    public String name;
    @JsonField
    public boolean pluggedCheck;
    @JsonField
    public Site site;

    /**
     * @return the parking's position as a Location, or null without coordinates.
     */
    public Location getLocation() {
        if (coordinates == null) {
            return null;
        }
        // A new Location is built on each call from the coordinates' latitude and longitude, so
        // changing the result does not alter this parking.
        Location location = new Location("");
        location.setLatitude(coordinates.getLatitude());
        location.setLongitude(coordinates.getLongitude());
        return location;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a Parking, which keeps equals symmetric.
        if (obj == null || Parking.class != obj.getClass()) {
            return false;
        }
        Parking other = (Parking) obj;
        // Objects.equals counts two null fields as equal. The address comparison uses
        // Address.equals, not the text that getAddress returns.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(address, other.address)
                && Objects.equals(coordinates, other.coordinates) && Objects.equals(site, other.site)
                && Objects.equals(additionalInformation, other.additionalInformation) && pluggedCheck == other.pluggedCheck;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal parkings get equal hashes.
        // Changing any of these fields after the object is stored in a HashSet, or used as a
        // HashMap key, makes that entry unreachable.
        return Objects.hash(id, name, address, coordinates, site, additionalInformation, pluggedCheck);
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    /**
     * @return the parking's address as one line of text, or null without an address.
     */
    public String getAddress() {
        return address != null ? address.getAddressText() : null;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getPluggedCheck() {
        return pluggedCheck;
    }

    public void setPluggedCheck(boolean pluggedCheck) {
        this.pluggedCheck = pluggedCheck;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }
}
