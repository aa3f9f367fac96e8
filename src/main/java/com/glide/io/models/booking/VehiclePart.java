/*
 * Names four sides of a vehicle plus OTHER, and getNameTranslated turns each one into text from
 * Android string resources through the given Context. OTHER has no case of its own and falls to
 * the default branch.
 */
package com.glide.io.models.booking;

import android.content.Context;

import com.glide.io.R;

public enum VehiclePart {
    FRONT,
    RIGHT,
    BACK,
    LEFT,
    OTHER;

    public String getNameTranslated(Context context) {
        switch (this) {
            case FRONT:
                return context.getString(R.string.vehicle_part_front);
            case RIGHT:
                return context.getString(R.string.vehicle_part_right);
            case BACK:
                return context.getString(R.string.vehicle_part_back);
            case LEFT:
                return context.getString(R.string.vehicle_part_left);
            default:
                return context.getString(R.string.vehicle_part_other);
        }
    }
}
