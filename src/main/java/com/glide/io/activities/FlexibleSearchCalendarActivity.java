/*
 * Lists a vehicle's availability slots from the "flexibleSearchData" extra, one row per slot
 * showing its start and end. Rows for slots where the parking is closed are disabled and have no
 * click handler. Tapping any other row ends the screen with RESULT_PICK_DATES and no data, so the
 * caller learns only that a slot was chosen, not which one.
 */
package com.glide.io.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.models.booking.AvailabilityTimeSlot;
import com.glide.io.models.booking.AvailabilityTimelineResponse;
import com.glide.io.utils.DateHelper;

import java.io.IOException;

/**
 * A vehicle's availabilities over the flexible search's days (extra "flexibleSearchData": the
 * AvailabilityTimelineResponse JSON). Picking a free slot returns RESULT_PICK_DATES, on which the search asks
 * for the booking's dates.
 */
public class FlexibleSearchCalendarActivity extends BaseAppCompatActivity {

    /**
     * Custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_PICK_DATES = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flexible_search_calendar);
        setUpActionBar();
        setTitle(R.string.flexible_search_title);

        AvailabilityTimelineResponse timeline;
        try {
            timeline = LoganSquare.parse(getIntent().getStringExtra("flexibleSearchData"), AvailabilityTimelineResponse.class);
        } catch (IOException | RuntimeException e) {
            finish();
            return;
        }
        TextView tvVehicleName = findViewById(R.id.tv_vehicle_name);
        TextView tvParkingName = findViewById(R.id.tv_parking_name);
        // A missing vehicle or parking leaves its line blank.
        tvVehicleName.setText(timeline.getVehicle() != null ? timeline.getVehicle().getVehicleName() : null);
        tvParkingName.setText(timeline.getParking() != null ? timeline.getParking().getName() : null);

        LinearLayout slots = findViewById(R.id.layout_slots);
        // With no availabilities, the header shows over an empty list.
        if (timeline.getAvailabilities() == null) {
            return;
        }
        // The same padding goes above and below each row, in pixels converted from the dimen
        // resource.
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_12_dp);
        for (AvailabilityTimeSlot slot : timeline.getAvailabilities()) {
            TextView row = new TextView(this);
            row.setPadding(0, padding, 0, padding);
            // Two formatted date-times joined as "<start> - <end>".
            String period = DateHelper.prettyDateTime(this, slot.getStart()) + " - " + DateHelper.prettyDateTime(this, slot.getEnd());
            if (slot.isParkingClosed()) {
                row.setText(getString(R.string.flexible_search_parking_closed, period));
                row.setEnabled(false);
            } else {
                row.setText(period);
                row.setOnClickListener(v -> {
                    setResult(RESULT_PICK_DATES);
                    finish();
                });
            }
            slots.addView(row);
        }
    }
}
