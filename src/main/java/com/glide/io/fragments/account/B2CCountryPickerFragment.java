/*
 * Bottom sheet that lets the user choose a company by country. On view creation it requests the
 * country list from AWSService. When the list arrives it hides the progress indicator and adds one
 * CountryView for each country whose company id is not already a super-company of the member's
 * profiles. Tapping a country reports its company id to the listener passed to show() and closes
 * the sheet. An empty list or an error closes the sheet without a selection.
 */
package com.glide.io.fragments.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.glide.io.R;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.CompanyCountry;
import com.glide.io.models.account.MemberProfile;
import com.glide.io.network.AWSService;
import com.glide.io.network.ApiService;
import com.glide.io.views.CountryView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class B2CCountryPickerFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "B2CCountryPickerFragment";

    public LinearLayout layoutCountries;
    public View progressBar;
    /**
     * This is a plain field that is not kept in arguments or saved state, so a sheet recreated by
     * the system has no listener.
     */
    public B2CCountryPickerListener b2CCountryPickerListener;

    @Override
    public void onClick(View view) {
        if (b2CCountryPickerListener != null &&
                view instanceof CountryView &&
                view.getTag() instanceof CompanyCountry) {
            b2CCountryPickerListener.onB2CCompanySelected(((CompanyCountry) view.getTag()).getCompanyId());
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_b2c_country_picker, container, false);

        layoutCountries = v.findViewById(R.id.layout_countries);
        progressBar = v.findViewById(R.id.progress_bar);

        AWSService.getCountries(new ApiService.ApiResult<List<CompanyCountry>>() {
            @Override
            public void success(List<CompanyCountry> companyCountries) {
                // The result can arrive after the fragment has detached. Returning here avoids
                // building views without a context.
                if (getContext() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (companyCountries == null || companyCountries.isEmpty()) {
                    dismissAllowingStateLoss();
                } else {
                    // Example: if the profiles have super-company ids [A] and the countries belong
                    // to A and B, only B is listed. With no profiles, the empty list filters
                    // nothing.
                    List<String> superCompanyIds = Collections.emptyList();
                    if (SessionData.getInstance().getProfiles() != null) {
                        superCompanyIds = SessionData.getInstance().getProfiles().stream().map(MemberProfile::getSuperCompanyId).collect(Collectors.toList());
                    }
                    // If every country is filtered out, the sheet stays open with an empty list.
                    for (CompanyCountry cc : companyCountries) {
                        if (superCompanyIds.contains(cc.getCompanyId())) {
                            continue;
                        }
                        CountryView countryView = new CountryView(getContext());
                        countryView.setCompanyCountry(cc);
                        // The tag carries the CompanyCountry so the click handler can read it back
                        // from the tapped view.
                        countryView.setTag(cc);
                        countryView.setOnClickListener(view -> {
                            CompanyCountry countryViewCc = (CompanyCountry) view.getTag();
                            // A null company id skips the callback, but the sheet still closes.
                            if (b2CCountryPickerListener != null && countryViewCc.getCompanyId() != null) {
                                b2CCountryPickerListener.onB2CCompanySelected(countryViewCc.getCompanyId());
                            }
                            dismissAllowingStateLoss();
                        });
                        layoutCountries.addView(countryView);
                    }
                }
            }

            @Override
            public void error(com.glide.io.models.booking.Error error) {
                // Any error closes the sheet silently, with no selection reported.
                progressBar.setVisibility(View.GONE);
                dismissAllowingStateLoss();
            }
        });

        setCancelable(true);
        return v;
    }

    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag, B2CCountryPickerListener listener) {
        // The listener is stored before showing, so it is in place when the asynchronous country
        // result arrives.
        this.b2CCountryPickerListener = listener;
        super.show(fragmentManager, tag);
    }

    public interface B2CCountryPickerListener {
        void onB2CCompanySelected(String companyId);
    }
}
