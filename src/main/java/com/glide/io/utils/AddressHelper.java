/*
 * Turns a device Location into the app's Address model by reverse geocoding it with the platform
 * Geocoder. The coordinates are filled in first, so a failed or empty lookup still returns an
 * Address holding them.
 */
package com.glide.io.utils;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;

import com.glide.io.models.account.Address;
import com.glide.io.models.booking.Coordinates;

import java.io.IOException;
import java.util.List;

/**
 * Postal addresses of places (reverse geocoding).
 */
public final class AddressHelper {

    private static final String TAG = "AddressHelper";

    private AddressHelper() {
    }

    /**
     * @return the address at the location, with the location's coordinates; only the coordinates when
     * the geocoder knows no address there (or can't be reached).
     */
    public static Address getAddressFromLocation(Context context, Location location) {
        // A null location gives null, not an empty Address, so callers must check for it.
        if (location == null) {
            return null;
        }
        Address address = new Address();
        address.setCoordinates(new Coordinates(location.getLatitude(), location.getLongitude()));
        try {
            // Asks for at most one result. The Geocoder throws IOException when its service can't
            // be reached and IllegalArgumentException for a latitude or longitude out of range;
            // both are caught below.
            List<android.location.Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                android.location.Address place = found.get(0);
                address.setStreetNumber(place.getSubThoroughfare());
                address.setStreetName(place.getThoroughfare());
                address.setPostalCode(place.getPostalCode());
                address.setCity(place.getLocality());
                address.setCountry(place.getCountryName());
                address.setCountryCode(place.getCountryCode());
                address.setFormattedAddress(place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.d(TAG, "No address for the location", e);
        }
        return address;
    }
}
