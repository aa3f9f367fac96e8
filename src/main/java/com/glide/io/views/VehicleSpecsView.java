/*
 * Inflates a layout with four spec rows into itself and fills them from a Vehicle in setVehicle.
 * The whole view is hidden when there is no vehicle, and each row is hidden when its value is
 * missing.
 */
package com.glide.io.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.glide.io.R;
import com.glide.io.models.booking.Vehicle;

/**
 * The vehicle's characteristics: energy, gearbox, seats and doors.
 */
public class VehicleSpecsView extends LinearLayout {

    public TextView tvFuelType;
    public TextView tvTransmission;
    public TextView tvSeats;
    public TextView tvDoors;

    public VehicleSpecsView(Context context) {
        super(context);
        inflate(context);
    }

    public VehicleSpecsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public VehicleSpecsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    /**
     * Shared by the three constructors, so the four fields are set however the view is built.
     */
    private void inflate(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_vehicle_specs_view, this, true);

        tvFuelType = findViewById(R.id.vehicle_specs_tv_fuel_type);
        tvTransmission = findViewById(R.id.vehicle_specs_tv_transmission);
        tvSeats = findViewById(R.id.vehicle_specs_tv_seats);
        tvDoors = findViewById(R.id.vehicle_specs_tv_doors);
    }

    public void setVehicle(Vehicle vehicle) {
        if (vehicle == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // A row gets null, and so is hidden, when its value is absent: no fuel type, no
        // transmission type, or zero or fewer seats or doors. For 5 seats the row shows the
        // vehicle_specs_seats string formatted with 5.
        setText(tvFuelType, vehicle.getFuelType() != null ? vehicle.getFuelType().stringify(getContext()) : null);
        setText(tvTransmission, vehicle.getTransmissionType() != null ? vehicle.formatTransmission(getContext()) : null);
        setText(tvSeats, vehicle.getSeats() > 0 ? getContext().getString(R.string.vehicle_specs_seats, vehicle.getSeats()) : null);
        setText(tvDoors, vehicle.getDoors() > 0 ? getContext().getString(R.string.vehicle_specs_doors, vehicle.getDoors()) : null);
    }

    /**
     * Only null hides the row; an empty string leaves it visible and blank.
     */
    private static void setText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(text == null ? GONE : VISIBLE);
    }
}
