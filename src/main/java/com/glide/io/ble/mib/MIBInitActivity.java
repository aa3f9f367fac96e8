/*
 * Runs a blocking screen that starts key-library initialization for the booking in progress and
 * reports the outcome to the caller as the activity result. onStart re-registers
 * mibCallbacksReceiver and then checks, in order, for a secure device lock, a network connection
 * and location permission; the first check that fails switches the screen to an error state
 * through onKeyDowloadFailed. When all checks pass, initObvoBex starts initialization, either
 * directly from onStart or after the permission result arrives, and the didLaunchMibInit guard
 * means it runs at most once per instance. The receiver turns progress, success and failure
 * broadcasts into percentage text, a RESULT_OK finish, or the error layout, and each of these UI
 * updates is posted to the UI thread.
 */
package com.glide.io.ble.mib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.glide.io.R;
import com.glide.io.activities.BaseAppCompatActivity;
import com.glide.io.network.ApiService;
import com.glide.io.utils.PreferenceHelper;
import com.google.android.gms.common.util.ArrayUtils;
import com.obvobex.sdk.MIBManager;

import java.util.ArrayList;
import java.util.Objects;

public class MIBInitActivity extends BaseAppCompatActivity {

    /**
     * Only permission results carrying this request code lead to initialization or to the retry
     * dialog in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 129;

    public TextView tvPercentage;
    public TextView tvProgress;
    public Button btnCancel;
    public View progressBar;

    /**
     * Set by initObvoBex before it calls initializeMIB, so later onStart calls and permission
     * results cannot start a second initialization for this instance.
     */
    public boolean didLaunchMibInit = false;

    /**
     * True when no entry equals PERMISSION_DENIED; an empty grantResults array also gives true.
     */
    private boolean areAllPermissionGranted(@NonNull int[] grantResults) {
        return !ArrayUtils.contains(grantResults, PackageManager.PERMISSION_DENIED);
    }

    @NonNull
    private String[] checkAllPermissions() {
        // Only fine location is checked here; the list becomes an array because requestPermissions
        // takes String[], and a zero-length result means nothing is missing.
        ArrayList<String> deniedPermissions = new ArrayList<>();
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 4096, deniedPermissions);

        String[] deniedPermissionsArray = new String[deniedPermissions.size()];
        deniedPermissions.toArray(deniedPermissionsArray);

        return deniedPermissionsArray;
    }

    /**
     * Adds the permission when its status is neither PERMISSION_GRANTED nor equal to
     * permissionStatus; a null list makes the call do nothing. For example, when
     * checkAllPermissions passes 4096, a status of PERMISSION_DENIED (-1) matches neither value,
     * so the permission is added.
     */
    private void checkPermission(String permission, int permissionStatus, ArrayList<String> mPermissions) {
        int selfPermission = ContextCompat.checkSelfPermission(this, permission);
        if (selfPermission != PackageManager.PERMISSION_GRANTED &&
                selfPermission != permissionStatus && mPermissions != null) {
            mPermissions.add(permission);
        }
    }

    private void initObvoBex() {
        if (!didLaunchMibInit) {
            didLaunchMibInit = true;
            MIBGlobalListener.getInstance().initializeMIB(this, false);
        }
    }

    /**
     * Actions are compared with Objects.equals, so a broadcast with a null action matches no
     * branch and is ignored.
     */
    public BroadcastReceiver mibCallbacksReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals("com.rcimobility.engie.carsharing.ACTION_MIB_LIB_INIT_SUCCESS", intent.getAction())) {
                runOnUiThread(() -> {
                    // The receiver is detached first so that later broadcasts cannot reach a
                    // finishing activity; the booking is then flagged as initialized and RESULT_OK
                    // is returned.
                    detachMibReceiver(MIBInitActivity.this);
                    PreferenceHelper.getInstance().setMIBInitializedForBookingInProgress();
                    MIBInitActivity.this.setResult(RESULT_OK);
                    finish();
                });
            } else if (Objects.equals("com.rcimobility.engie.carsharing.ACTION_MIB_LIB_INIT_FAILURE", intent.getAction())) {
                runOnUiThread(() -> showDownloadFailed(MIBInitActivity.this, R.string.download_key_failed));
            } else if (Objects.equals("com.rcimobility.engie.carsharing.ACTION_MIB_LIB_INIT_PROGRESS", intent.getAction())) {
                // A missing extra gives 0, so the label shows "0%"; an extra of 42 shows "42%".
                final int percent = intent.getIntExtra("com.rcimobility.engie.carsharing.EXTRA_MIB_INIT_PERCENTAGE", 0);
                runOnUiThread(() -> getPercentageText(MIBInitActivity.this).setText(percent + "%"));
            }

        }
    };

    public static TextView getPercentageText(MIBInitActivity mibInitActivity) {
        return mibInitActivity.tvPercentage;
    }

    /**
     * Wired to the cancel button; after a failure the button reads OK but still only finishes, and
     * setResult is not called here.
     */
    public void cancelAction(View view) {
        finish();
    }

    /**
     * Back presses are swallowed, so the screen can be left only through the cancel button or by a
     * successful initialization.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is ignored
    }

    /**
     * Stops listening for further callbacks, clears the percentage, puts the message where the
     * progress text was, hides the spinner and relabels the cancel button as OK.
     */
    private void onKeyDowloadFailed(@StringRes int errorMessage) {
        unregisterMIbReceiver();
        tvPercentage.setText(null);
        tvProgress.setText(errorMessage);
        progressBar.setVisibility(View.GONE);
        btnCancel.setText(R.string.ok);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mib_init);

        tvPercentage = findViewById(R.id.tv_ta_percentage);
        tvProgress = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    @Override
    public void onDestroy() {
        // super.onDestroy is called from the destroyService callback, or directly if
        // destroyService throws.
        unregisterMIbReceiver();
        try {
            MIBManager.destroyService(() -> super.onDestroy());
        } catch (Exception e) {
            super.onDestroy();
        }
    }

    public static void detachMibReceiver(MIBInitActivity mibInitActivity) {
        mibInitActivity.unregisterMIbReceiver();
    }

    public static void showDownloadFailed(MIBInitActivity mibInitActivity, @StringRes int errorMessage) {
        mibInitActivity.onKeyDowloadFailed(errorMessage);
    }

    /**
     * Requests any missing permissions but returns true only if none were missing when the method
     * was called. The request is asynchronous, so a newly granted permission leads to
     * initialization through onRequestPermissionsResult, not through this return value.
     */
    private boolean requestForAllPermissions() {

        // If no permissions are missing, don't request any...
        String[] unauthorizedPermissions = checkAllPermissions();
        if (unauthorizedPermissions.length != 0) {
            ActivityCompat.requestPermissions(this, unauthorizedPermissions, PERMISSIONS_REQUEST_CODE);
        }

        //... but return if permissions have already been granted
        return checkAllPermissions().length == 0;
    }

    /**
     * unregisterReceiver throws when the receiver is not registered; catching the exception lets
     * onStart, the failure path, the success path and onDestroy each call this without tracking
     * registration.
     */
    private void unregisterMIbReceiver() {
        try {
            unregisterReceiver(mibCallbacksReceiver);
        } catch (Exception ignored) {
            //no-op
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unregistering first keeps the receiver from being registered twice when onStart runs
        // again.
        unregisterMIbReceiver();
        MIBConfig.registerMibReceiver(this, mibCallbacksReceiver);
        if (!MIBConfig.isDeviceSecure(this)) {
            onKeyDowloadFailed(R.string.missing_device_auth_method);
            return;
        }

        if (!ApiService.getInstance(this).verifyConnection()) {
            onKeyDowloadFailed(R.string.error_network_required);
            return;
        }

        if (requestForAllPermissions()) {
            initObvoBex();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                if (areAllPermissionGranted(grantResults)) {
                    initObvoBex();
                } else {
                    // On denial a dialog asks again, and its OK button re-runs
                    // requestForAllPermissions, which prompts again and returns here.
                    showAlertDialog(R.string.accept_authorizations, R.string.ok, this::requestForAllPermissions);
                }
            }
            break;
        }
    }

    public void showAlertDialog(int messageTitle, int okButtonResourceId, Runnable OnValidationAction) {
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(messageTitle)
                    .setPositiveButton(okButtonResourceId, (dialog, which) -> {
                        if (OnValidationAction != null) {
                            OnValidationAction.run();
                        }
                        dialog.dismiss();
                    })
                    .show();
        });
    }
}
