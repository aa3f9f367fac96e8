/*
 * Ties the Google Map's My Location layer to the fine-location permission. Once the map is ready,
 * updateLocationUI does one of two things. With permission, it enables the layer and fetches the
 * last known location through the fused client created in onCreate. Without it, it disables the
 * layer and requests permission, and a grant arriving in onRequestPermissionsResult re-enters
 * updateLocationUI. Subclasses react through onDeviceLocationResolved and read the public
 * googleMap and lastKnownLocation fields.
 */
package com.glide.io.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.glide.io.utils.Log;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class BaseMapFragment extends BaseFragment implements OnMapReadyCallback {

    public static final String TAG = "BaseMapFragment";
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    public static final int DEFAULT_ZOOM = 15;
    public FusedLocationProviderClient fusedLocationProviderClient;
    public Location lastKnownLocation;
    public GoogleMap googleMap;
    public final LatLng DEFAULT_LOCATION = new LatLng(48.8396930, 2.3315270);

    /**
     * Works asynchronously. On success the result is stored in lastKnownLocation, and
     * onDeviceLocationResolved then runs whether the lookup succeeded or failed. A failed task
     * only hides the My Location button. This method needs the client from onCreate and the map
     * from onMapReady.
     */
    private void getDeviceLocation() {
        try {
            if (isLocationPermissionGranted()) {
                fusedLocationProviderClient.getLastLocation().addOnCompleteListener(getActivity(), task -> {
                    if (task.isSuccessful()) {
                        lastKnownLocation = task.getResult();
                    } else {
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    }
                    onDeviceLocationResolved();
                });
            }
        } catch (
                SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    public void onDeviceLocationResolved() {
        // Called once the last known location lookup completes; subclasses override it.
    }

    private void getLocationPermission() {
        if (isLocationPermissionGranted()) {
            updateLocationUI();
        } else {
            // The user's answer arrives in onRequestPermissionsResult under this request code.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    private boolean isLocationPermissionGranted() {
        // A detached fragment has no context and counts as not granted.
        return getContext() != null && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void updateLocationUI() {
        // Before onMapReady there is no map, so the call does nothing; onMapReady calls this
        // method again once the map exists.
        if (googleMap == null) {
            return;
        }
        try {
            if (isLocationPermissionGranted()) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                getDeviceLocation();
            } else {
                // Without permission the layer and button are turned off, any earlier location is
                // cleared, and permission is requested again.
                googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                lastKnownLocation = null;
                getLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a context the client stays null, and getDeviceLocation would fail on first use.
        if (getContext() != null) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Turn on the My Location layer and the related control on the map.
        updateLocationUI();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // An empty result array counts as denied. A denial leaves the layer off and does
                // not ask again from here.
                boolean hasLocationPermission = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (hasLocationPermission) {
                    updateLocationUI();
                }
            }
        }
    }
}
