/*
 * Builds a centred vertical stack in code and switches it between the seven states with setState,
 * which picks the title, the details text and either the spinner or the result icon. The unlock
 * flag only changes the titles of the sending and success states, so setUnlock reapplies the
 * current state to refresh them. The view starts in CONNECTING. The vehicle name, close action and
 * button visibility are set apart from the state and are kept across state changes.
 */
package com.glide.io.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.glide.io.R;

/**
 * The state of a Bluetooth connection with the booking's vehicle: connecting, sending the lock/unlock command,
 * done or failed, or what the phone misses (Bluetooth, location). Shows the vehicle name, a progress or result
 * icon, a title, details and a close button.
 */
public class BLEConnectionView extends LinearLayout {

    /**
     * CONNECTING and SENDING_COMMAND are the progress states, shown with the spinner; every other
     * state shows a result icon.
     */
    public enum State {
        CONNECTING, SENDING_COMMAND, SUCCESS, FAILURE, MISSING_BLE, MISSING_GPS, MISSING_BLE_GPS
    }

    private final TextView tvVehicleName;
    private final ProgressBar progressBar;
    private final ImageView ivResult;
    private final TextView tvTitle;
    private final TextView tvDetails;
    private final Button btnClose;

    private boolean unlock;
    /**
     * Last state shown, kept so setUnlock can redraw it; assigned at the end of the constructor.
     */
    private State state;

    public BLEConnectionView(Context context) {
        this(context, null);
    }

    public BLEConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp turned into pixels; at density 2 that is 32 px, and the details get half of it
        // above.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        tvVehicleName = new TextView(context);
        tvVehicleName.setTextSize(18);
        tvVehicleName.setGravity(Gravity.CENTER);
        addView(tvVehicleName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ivResult = new ImageView(context);
        ivResult.setVisibility(GONE);
        addView(ivResult, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvTitle = new TextView(context);
        tvTitle.setTextSize(20);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(0, padding, 0, 0);
        addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tvDetails = new TextView(context);
        tvDetails.setGravity(Gravity.CENTER);
        tvDetails.setPadding(0, padding / 2, 0, padding);
        addView(tvDetails, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        btnClose = new Button(context);
        btnClose.setText(R.string.ble_connection_close);
        addView(btnClose, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Gives the view a title and spinner from the start and makes state non-null before any
        // setter runs.
        setState(State.CONNECTING);
    }

    /** The command this screen sends: unlock (else lock), for the texts. */
    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
        // Redrawing goes through setState(state) with no message, so a custom details message
        // given earlier is replaced by the state's default details, or cleared.
        if (state != null) {
            setState(state);
        }
    }

    public void setVehicleName(CharSequence vehicleName) {
        tvVehicleName.setText(vehicleName);
        // Null or empty hides the name line so it leaves no blank gap.
        tvVehicleName.setVisibility(TextUtils.isEmpty(vehicleName) ? GONE : VISIBLE);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        btnClose.setOnClickListener(listener);
    }

    public void hideButton(boolean hide) {
        btnClose.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Any later setState call overwrites this text.
     */
    public void setDetailsText(CharSequence details) {
        tvDetails.setText(details);
    }

    public void setState(State state) {
        setState(state, null);
    }

    /** Shows the state; message (e.g. the error of a failure) replaces the state's usual details when given. */
    public void setState(State state, String message) {
        this.state = state;
        // Exactly one of the spinner and the result icon is visible.
        boolean inProgress = state == State.CONNECTING || state == State.SENDING_COMMAND;
        progressBar.setVisibility(inProgress ? VISIBLE : GONE);
        ivResult.setVisibility(inProgress ? GONE : VISIBLE);

        int title;
        // 0 means the state has no default details, and the details line is then cleared.
        int details = 0;
        switch (state) {
            case CONNECTING:
                title = R.string.ble_connection_connecting;
                details = R.string.ble_connection_connecting_details;
                break;
            case SENDING_COMMAND:
                // No default details here; the title follows the unlock flag set beforehand.
                title = unlock ? R.string.ble_connection_unlocking : R.string.ble_connection_locking;
                break;
            case SUCCESS:
                title = unlock ? R.string.ble_connection_unlocked : R.string.ble_connection_locked;
                // The icon is only set in states where it is visible; progress states hide it and
                // keep whatever image it last had.
                ivResult.setImageResource(android.R.drawable.checkbox_on_background);
                break;
            case FAILURE:
                title = R.string.ble_connection_failure;
                details = R.string.ble_connection_failure_details;
                ivResult.setImageResource(android.R.drawable.ic_dialog_alert);
                break;
            case MISSING_BLE:
                title = R.string.ble_connection_missing_ble;
                ivResult.setImageResource(android.R.drawable.stat_sys_data_bluetooth);
                break;
            case MISSING_GPS:
                title = R.string.ble_connection_missing_gps;
                ivResult.setImageResource(android.R.drawable.ic_menu_mylocation);
                break;
            // Catches MISSING_BLE_GPS, the only value left; a null state never gets here, since
            // switching on a null enum throws NullPointerException.
            default:
                title = R.string.ble_connection_missing_ble_gps;
                ivResult.setImageResource(android.R.drawable.stat_sys_data_bluetooth);
                break;
        }
        tvTitle.setText(title);
        // A message wins over the default details: FAILURE with "Timeout" shows "Timeout" in place
        // of the failure details.
        if (!TextUtils.isEmpty(message)) {
            tvDetails.setText(message);
        } else if (details != 0) {
            tvDetails.setText(details);
        } else {
            tvDetails.setText(null);
        }
    }
}
