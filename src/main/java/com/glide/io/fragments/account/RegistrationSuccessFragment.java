/*
 * Shows the screen that closes registration. The finish button tells the host that registration is
 * finished, provided the host implements OnRegistrationStepsListener. getTrackingParams gives
 * BaseFragment fixed screen labels for analytics. The listener is captured in onAttach and cleared
 * in onDetach, so callbacks reach only a host that is currently attached.
 */
package com.glide.io.fragments.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.glide.io.R;
import com.glide.io.activities.OnRegistrationStepsListener;
import com.glide.io.fragments.BaseFragment;

import app.support.util.AppUtils;

public class RegistrationSuccessFragment extends BaseFragment {

    public static final String TAG = "RegistrationSuccessFragment";

    public OnRegistrationStepsListener registrationStepsListener;

    private void addPaymentAction() {
    }

    private void nextAction() {
        // Nothing happens if the host does not implement the listener or the fragment has
        // detached.
        if (registrationStepsListener != null) {
            registrationStepsListener.onRegistrationFinished();
        }
    }

    // -----------------------------------------------------
    // BaseFragment
    // -----------------------------------------------------

    @Override
    public Bundle getTrackingParams() {
        // The values are constant. screenName is added alongside the two category keys that
        // createStringBundle builds.
        Bundle bundle = AppUtils.createStringBundle(
                "pageTopCategory", "Registration",
                "pageCategory", "RegistrationSuccess"
        );
        bundle.putString("screenName", "RegistrationSuccess");
        return bundle;
    }

    // -----------------------------------------------------
    // Fragment
    // -----------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the field null, so the finish button
        // then does nothing.
        if (context instanceof OnRegistrationStepsListener) {
            registrationStepsListener = (OnRegistrationStepsListener) context;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_success, container, false);

        view.findViewById(R.id.register_add_payment_method).setOnClickListener(v -> addPaymentAction());

        view.findViewById(R.id.register_finish_registration).setOnClickListener(v -> nextAction());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from holding the old host after detachment.
        registrationStepsListener = null;
    }
}
