/*
 * Bottom sheet where the user enters an invitation code that resolves to a company. On submit, the
 * input is trimmed and lowercased, and only a code of exactly eight characters is sent to
 * ApiService to look up the matching company by short id. On success the company id goes to the
 * country picker's listener type and the sheet closes. On failure an error message is shown and
 * the sheet stays open for another attempt. The listener comes from show(), or otherwise from a
 * parent fragment or activity that implements it.
 */
package com.glide.io.fragments.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.glide.io.R;
import com.glide.io.models.account.Company;
import com.glide.io.network.ApiService;
import com.glide.io.utils.ErrorHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class RegistrationInvitationCodeFragment extends BottomSheetDialogFragment {

    public static final String TAG = "RegistrationInvitationCodeFragment";
    public static final String ARG_HIDE_SUBTITLE = "hideSubtitle";

    public boolean hideSubtitle = false;
    public EditText etInvitationCode;
    public View progressView;
    public B2CCountryPickerFragment.B2CCountryPickerListener b2CCountryPickerListener;

    /**
     * Puts the flag into the arguments bundle, which the framework restores when the fragment is
     * recreated.
     */
    public static RegistrationInvitationCodeFragment newInstance(boolean hideSubtitle) {
        RegistrationInvitationCodeFragment registrationInvitationCodeFragment = new RegistrationInvitationCodeFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_HIDE_SUBTITLE, hideSubtitle);
        registrationInvitationCodeFragment.setArguments(args);
        return registrationInvitationCodeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            hideSubtitle = arguments.getBoolean(ARG_HIDE_SUBTITLE);
        }
        // A listener passed through show() takes precedence. Otherwise the parent fragment is
        // checked before the activity. This lookup also restores a listener after recreation, when
        // the field set by show() is lost.
        if (b2CCountryPickerListener == null) {
            if (getParentFragment() instanceof B2CCountryPickerFragment.B2CCountryPickerListener) {
                b2CCountryPickerListener = (B2CCountryPickerFragment.B2CCountryPickerListener) getParentFragment();
            } else if (getActivity() instanceof B2CCountryPickerFragment.B2CCountryPickerListener) {
                b2CCountryPickerListener = (B2CCountryPickerFragment.B2CCountryPickerListener) getActivity();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_registration_invitation_code, container, false);

        etInvitationCode = v.findViewById(R.id.et_invitation_code);

        TextView tvTitle = v.findViewById(R.id.tv_title);
        TextView tvSubTitle = v.findViewById(R.id.tv_subtitle);
        tvTitle.setText(R.string.company_corporate_chooser_header_renault);
        tvSubTitle.setVisibility(View.GONE);

        progressView = v.findViewById(R.id.progress_view);

        v.findViewById(R.id.btn_submit).setOnClickListener(view -> {
            // The trimmed text is written back so the field shows exactly what is submitted.
            // Example: " AbCd1234 " becomes "AbCd1234" in the box, and "abcd1234" is sent.
            etInvitationCode.setText(etInvitationCode.getText().toString().trim());
            String invitationCode = etInvitationCode.getText().toString().toLowerCase();
            // Length is checked after trimming. A 7 or 9 character code shows the invalid-input
            // error without making a network call.
            if (invitationCode.length() == 8) {
                // Clears an error left by an earlier invalid attempt.
                etInvitationCode.setError(null);
                showProgressBar();
                ApiService.getInstance(getContext()).getCompanyFromShortId(invitationCode, new ApiService.ApiResult<Company>() {
                    @Override
                    public void success(Company company) {
                        hideProgressBar();
                        if (b2CCountryPickerListener != null) {
                            b2CCountryPickerListener.onB2CCompanySelected(company.getId());
                        }
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void error(com.glide.io.models.booking.Error error) {
                        // On failure the sheet and the typed code stay in place, so the user can
                        // correct the code and resubmit.
                        hideProgressBar();
                        ErrorHelper.showErrorMessage(getContext(), error);
                    }
                });
            } else {
                etInvitationCode.setError(getResources().getString(R.string.input_error_invalid));
            }
        });
        setCancelable(true);
        return v;
    }

    public void showProgressBar() {
        // progressView is null until onCreateView has run, so calls made before that do nothing.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag,
                     B2CCountryPickerFragment.B2CCountryPickerListener listener) {
        // The listener is stored before showing, so onCreate finds it set and skips the parent and
        // activity lookup.
        this.b2CCountryPickerListener = listener;
        super.show(fragmentManager, tag);
    }
}
