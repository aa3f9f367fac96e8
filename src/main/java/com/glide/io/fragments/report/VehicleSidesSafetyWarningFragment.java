/*
 * Builds an AlertDialog around an inflated layout that holds a never-show checkbox, with Cancel
 * and Continue buttons. On Continue, the checkbox is read at click time and, when ticked, saved
 * through PreferenceHelper before the listener runs. Cancel only closes the dialog.
 */
package com.glide.io.fragments.report;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.glide.io.R;
import com.glide.io.utils.PreferenceHelper;

/**
 * Safety advice shown before the vehicle photos are taken; "don't show again" stops it for the next times.
 * Continue calls the listener, which opens the camera.
 */
public class VehicleSidesSafetyWarningFragment extends DialogFragment {

    public interface Listener {
        void onContinue();
    }

    /**
     * Set through setListener or directly; it is not kept when the fragment is recreated, so
     * Continue then only saves the preference.
     */
    public Listener listener;

    public VehicleSidesSafetyWarningFragment() {
        // Required empty public constructor
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because the AlertDialog supplies the container through setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.fragment_vehicle_sides_safety_warning, null);
        CheckBox cbNeverShow = view.findViewById(R.id.safety_warning_cb_never_show);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.vehicle_photos_safety_warning_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.vehicle_photos_safety_warning_continue, (dialog, which) -> {
                    if (cbNeverShow.isChecked()) {
                        // The flag is only ever set to true here; leaving the box unticked later
                        // does not clear it, and this class never reads it.
                        PreferenceHelper.getInstance().setNeverShowDrPhotosTutorial(true);
                    }
                    if (listener != null) {
                        listener.onContinue();
                    }
                })
                .create();
    }
}
