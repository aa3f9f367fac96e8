/*
 * Inflates a layout holding one accessories text into itself and shows the vehicle's
 * formatAccessories text. The whole view is hidden when that text is null or empty.
 */
package com.glide.io.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.glide.io.R;
import com.glide.io.models.booking.Vehicle;

/**
 * The vehicle's accessories (air conditioning, GPS...); hidden when it has none.
 */
public class VehicleOptionsView extends LinearLayout {

    public TextView tvAccessories;

    public VehicleOptionsView(Context context) {
        super(context);
        inflate(context);
    }

    public VehicleOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public VehicleOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    /**
     * Each constructor ends here, so tvAccessories is set however the view is built.
     */
    private void inflate(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_vehicle_options_view, this, true);

        tvAccessories = findViewById(R.id.vehicle_options_tv_accessories);
    }

    public void setVehicle(Vehicle vehicle) {
        // A null vehicle gives null text, which clears the field and hides the view.
        String accessories = vehicle != null ? vehicle.formatAccessories(getContext()) : null;
        tvAccessories.setText(accessories);
        setVisibility(TextUtils.isEmpty(accessories) ? GONE : VISIBLE);
    }
}
