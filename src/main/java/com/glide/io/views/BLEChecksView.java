package com.glide.io.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.glide.io.R;
import com.glide.io.ble.invers.VehicleInfo;
import com.glide.io.ble.invers.VehicleInfo.VehicleStateCheckValue;

/**
 * The checks before locking the vehicle or finishing the booking: the vehicle's states read over Bluetooth (engine,
 * key, doors, ...; those the vehicle reports), and what the member confirms (the vehicle is clean, the charger is
 * plugged in). The listener hears each change, with whether a check fails.
 */
public class BLEChecksView extends LinearLayout {

    public interface OnBLEChecksViewListener {
        void onChecksChanged(boolean checkFailed);
    }

    private final TextView tvTitle;
    private final LinearLayout layoutStates;
    private final CheckBox cbCarClean;
    private final CheckBox cbChargerPlugged;

    private OnBLEChecksViewListener listener;
    private boolean stateFailed;

    public BLEChecksView(Context context) {
        this(context, null);
    }

    public BLEChecksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp in pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(20);
        tvTitle.setText(R.string.ble_checks_title);
        tvTitle.setPadding(0, 0, 0, padding);
        addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        layoutStates = new LinearLayout(context);
        layoutStates.setOrientation(VERTICAL);
        addView(layoutStates, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The charger box is added before the cleanliness box, so it appears above it.
        cbChargerPlugged = new CheckBox(context);
        cbChargerPlugged.setText(R.string.ble_check_charger_plugged);
        cbChargerPlugged.setVisibility(GONE);
        // The listener hears from the two checkboxes only; updateVehicleInfo never calls it.
        cbChargerPlugged.setOnCheckedChangeListener((button, checked) -> notifyListener());
        addView(cbChargerPlugged, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        cbCarClean = new CheckBox(context);
        cbCarClean.setText(R.string.ble_check_car_clean);
        cbCarClean.setVisibility(GONE);
        cbCarClean.setOnCheckedChangeListener((button, checked) -> notifyListener());
        addView(cbCarClean, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnBLEChecksViewListener(OnBLEChecksViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the checks for this vehicle and step.
     *
     * @param vehicleInfo         the states read from the vehicle (UNKNOWN ones aren't shown)
     * @param isElectric          the vehicle has a charger to plug in
     * @param isScooter           scooter checks (helmet, handlebar) instead of the car's
     * @param isVirtualKey        the vehicle reports no states over its virtual key
     * @param isLockDuringTrip    a lock during the trip: nothing to confirm
     * @param checkChargerPlugged ask to confirm the charger is plugged in (electric vehicles)
     * @param checkCleanliness    ask to confirm the vehicle is clean
     */
    public void updateVehicleInfo(VehicleInfo vehicleInfo, boolean isElectric, boolean isScooter, boolean isVirtualKey,
                                  boolean isLockDuringTrip, boolean checkChargerPlugged, boolean checkCleanliness) {
        // The rows and the failure flag are rebuilt on each call, so states from an earlier
        // reading don't carry over.
        layoutStates.removeAllViews();
        stateFailed = false;
        if (vehicleInfo != null && !isVirtualKey) {
            addState(R.string.ble_check_engine, vehicleInfo.getEngineState());
            if (isScooter) {
                addState(R.string.ble_check_helmet, vehicleInfo.getHelmetState());
                addState(R.string.ble_check_handlebar, vehicleInfo.getHandlebarState());
            } else {
                addState(R.string.ble_check_key, vehicleInfo.getKeyState());
                addState(R.string.ble_check_cards, vehicleInfo.getCardsState());
                addState(R.string.ble_check_doors, vehicleInfo.getDoorsState());
                addState(R.string.ble_check_windows, vehicleInfo.getWindowsState());
                addState(R.string.ble_check_handbrake, vehicleInfo.getHandbrakeState());
            }
            // The charger state is shown only when a plugged charger is asked for.
            if (isElectric && checkChargerPlugged) {
                addState(R.string.ble_check_charger, vehicleInfo.getChargerState());
            }
        }
        // The member is asked to confirm the charger only when its state can't be read: no vehicle
        // info, an UNKNOWN state, or a virtual key. It is never asked during a lock in the trip.
        boolean askCharger = isElectric && checkChargerPlugged && !isLockDuringTrip
                && (vehicleInfo == null || vehicleInfo.getChargerState() == VehicleStateCheckValue.UNKNOWN || isVirtualKey);
        cbChargerPlugged.setVisibility(askCharger ? VISIBLE : GONE);
        cbCarClean.setVisibility(checkCleanliness && !isLockDuringTrip ? VISIBLE : GONE);
    }

    /** The member confirmed the vehicle is clean, or isn't asked to. */
    public boolean isCarClean() {
        // A hidden box counts as confirmed.
        return cbCarClean.getVisibility() != VISIBLE || cbCarClean.isChecked();
    }

    private void addState(int label, VehicleStateCheckValue value) {
        // Null and UNKNOWN states get no row and never count as a failure.
        if (value == null || value == VehicleStateCheckValue.UNKNOWN) {
            return;
        }
        // Any value other than OK counts as failed.
        boolean ok = value == VehicleStateCheckValue.OK;
        // OR-ed in, so one failing state keeps the flag set until the next updateVehicleInfo.
        stateFailed |= !ok;
        TextView row = new TextView(getContext());
        row.setText(getContext().getString(R.string.ble_check_row, getContext().getString(label),
                getContext().getString(ok ? R.string.ble_check_state_ok : R.string.ble_check_state_not_ok)));
        row.setTextColor(ok ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0xC6, 0x28, 0x28));
        // Raw pixels, not dp.
        row.setPadding(0, 8, 0, 8);
        layoutStates.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void notifyListener() {
        if (listener != null) {
            // A check fails on any failed state, an unconfirmed cleanliness box, or a shown
            // charger box left unticked.
            boolean checkFailed = stateFailed || !isCarClean()
                    || (cbChargerPlugged.getVisibility() == VISIBLE && !cbChargerPlugged.isChecked());
            listener.onChecksChanged(checkFailed);
        }
    }
}
