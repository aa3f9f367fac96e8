/*
 * Reads the vehicle's coordinates from the intent and shows them with a marker on a MapView once
 * the map is ready. A button builds a geo URI for an external maps application. The MapView needs
 * its host to forward the lifecycle calls, which the overrides below do, with onCreate and
 * onSaveInstanceState using the activity's state bundle.
 */
package com.glide.io.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.glide.io.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * Shows where the booked vehicle is (KEY_LATITUDE/KEY_LONGITUDE) on a map, and hands the place to a maps application.
 */
public class VehicleLocationActivity extends BaseAppCompatActivity {

    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";

    public MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_location);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar();
        View backImageView = findViewById(R.id.btn_back);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(view -> onBackPressed());
        setTitle(R.string.vehicle_location_title);

        // A missing extra defaults to 0, which puts the marker at latitude 0, longitude 0.
        final double latitude = getIntent().getDoubleExtra(KEY_LATITUDE, 0);
        final double longitude = getIntent().getDoubleExtra(KEY_LONGITUDE, 0);
        final LatLng position = new LatLng(latitude, longitude);

        mapView = findViewById(R.id.vehicle_location_map_view);
        // The MapView must receive onCreate with the saved state before getMapAsync and before the
        // other lifecycle calls.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(googleMap -> {
            googleMap.addMarker(new MarkerOptions().position(position));
            // The camera jumps to the vehicle at zoom level 16 with no animation.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
        });

        findViewById(R.id.vehicle_location_btn_open_maps).setOnClickListener(v -> {
            // Locale.US keeps a dot as the decimal separator, and %f gives six decimals. For
            // example, 48.85 and 2.35 give geo:48.850000,2.350000?q=48.850000,2.350000, where the
            // q part asks the maps application to drop a pin.
            String geo = String.format(Locale.US, "geo:%f,%f?q=%f,%f", latitude, longitude, latitude, longitude);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
            } catch (ActivityNotFoundException e) {
                // No maps application installed
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // When the screen goes away the map is paused before the activity, the reverse of the
        // start order where the activity goes first.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
