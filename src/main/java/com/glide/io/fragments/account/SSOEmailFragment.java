/*
 * Dialog with one email field and a sign-up button. On a click the text is checked with
 * ValidatorHelper.validateEmail. If the check fails, an error appears on the field and the dialog
 * stays open. If it passes, the dialog closes and the email goes to the listener given to show, or
 * else to the host activity when it implements OnEmailEnteredListener.
 */
package com.glide.io.fragments.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.glide.io.R;
import com.glide.io.databinding.FragmentSsoEmailBinding;
import com.glide.io.utils.ValidatorHelper;

/**
 * Asks for the professional email that finds the member's company single sign-on, and hands it on once well formed.
 */
public class SSOEmailFragment extends DialogFragment {

    public interface OnEmailEnteredListener {
        void onEmailEntered(String email);
    }

    /**
     * This is held only in this instance, so it is null after the system recreates the fragment;
     * the click handler then falls back to the activity.
     */
    private OnEmailEnteredListener listener;

    public void show(@NonNull FragmentManager manager, String tag, OnEmailEnteredListener listener) {
        this.listener = listener;
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentSsoEmailBinding binding = FragmentSsoEmailBinding.inflate(inflater, container, false);
        binding.btnSignUp.setOnClickListener(view -> {
            // A null Editable becomes the empty string, and surrounding spaces are removed before
            // the check.
            String email = binding.etEmail.getText() == null ? "" : binding.etEmail.getText().toString().trim();
            if (!ValidatorHelper.validateEmail(email)) {
                binding.etEmail.setError(getString(R.string.authen_email_incorrect_pattern));
                return;
            }
            if (listener == null && getActivity() instanceof OnEmailEnteredListener) {
                listener = (OnEmailEnteredListener) getActivity();
            }
            // The dialog is dismissed first and the callback made after, so the dialog closes even
            // when no listener is found.
            dismiss();
            if (listener != null) {
                listener.onEmailEntered(email);
            }
        });
        return binding.getRoot();
    }
}
