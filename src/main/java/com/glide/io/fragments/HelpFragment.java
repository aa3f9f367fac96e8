/*
 * Builds the help screen. It shows an expandable list of FAQ sections loaded from a bundled raw
 * JSON resource, each opening FAQActivity with its section. It also shows links to the legal pages
 * of the session's company, the app version and a hotline button. A link button is hidden when the
 * company has no URL for it. When the session holds no company, the method returns before setting
 * up the links, the version text and the hotline button.
 */
package com.glide.io.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.activities.FAQActivity;
import com.glide.io.models.Help;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Company;
import com.glide.io.utils.ModelsHelper;
import com.glide.io.utils.SessionDataHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.support.util.AppUtils;

import java.io.IOException;
import java.util.List;

public class HelpFragment extends BaseFragment {

    public static final String HELP_FRAGMENT_TAG = "helpFragment";
    public TextView btnFAQ;
    public LinearLayout layoutFAQSections;

    /**
     * Opens the URL with any app that handles ACTION_VIEW. Any exception, such as no app being
     * able to open it, is ignored, so a tap can do nothing.
     */
    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception ignore) {

        }
    }

    @Override
    public Bundle getTrackingBundle() {
        Bundle bundle = AppUtils.createStringBundle("pageTopCategory", "PrivacyPolicy",
                "pageCategory", "PrivacyPolicy");
        bundle.putString("screenName", "PrivacyPolicy");
        return bundle;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        btnFAQ = v.findViewById(R.id.btn_faq);
        layoutFAQSections = v.findViewById(R.id.layout_faq_sections_container);

        // Toggles the sections container and swaps the end arrow drawable: right when collapsed,
        // down when expanded.
        btnFAQ.setOnClickListener(v1 -> {
            if (layoutFAQSections.getVisibility() == View.VISIBLE) {
                layoutFAQSections.setVisibility(View.GONE);
                btnFAQ.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        R.drawable.ic_hardware_keyboard_arrow_right, 0);
            } else {
                layoutFAQSections.setVisibility(View.VISIBLE);
                btnFAQ.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        R.drawable.ic_hardware_keyboard_arrow_down, 0);
            }
        });

        // When loadJsonFromRaw returns null, no section titles are added.
        List<Help> helpList = ModelsHelper.loadJsonFromRaw(Help.class,
                getResources().openRawResource(R.raw.help_engie_fr));
        if (helpList != null) {
            for (int i = 0; i < helpList.size(); i++) {
                View layout = getLayoutInflater().inflate(R.layout.layout_faq_title_item, null);
                TextView btnHelpTitle = layout.findViewById(R.id.btn_faq_title);
                btnHelpTitle.setText(helpList.get(i).getSection());
                // The list index is stored as the view's tag so the shared click handler can find
                // its section; for example, the third title carries tag 2.
                btnHelpTitle.setTag(i);
                btnHelpTitle.setOnClickListener(v1 -> {
                    try {
                        Intent faqActivity = new Intent(getContext(), FAQActivity.class);
                        // The section is passed as LoganSquare JSON. If serialization throws
                        // IOException, the activity is not started and nothing is shown.
                        faqActivity.putExtra("faqSection", LoganSquare.serialize(helpList.get((int) v1.getTag())));
                        startActivity(faqActivity);
                    } catch (IOException e) {

                    }
                });
                layoutFAQSections.addView(layout);
            }
        }

        Company company = SessionData.getInstance().getCompany();
        if (company == null) {
            return v;
        }
        if (TextUtils.isEmpty(company.getPrivacyPolicyUrl())) {
            v.findViewById(R.id.btn_privacy_policy).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.btn_privacy_policy).setOnClickListener(v1 -> openUrl(company.getPrivacyPolicyUrl()));
        }
        if (TextUtils.isEmpty(company.getTermsOfSubscriptionUrl())) {
            v.findViewById(R.id.btn_terms_of_subscription).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.btn_terms_of_subscription).setOnClickListener(v1 -> {
                openUrl(company.getTermsOfSubscriptionUrl());
            });
        }
        if (TextUtils.isEmpty(company.getTermsOfUseUrl())) {
            v.findViewById(R.id.btn_terms_of_use).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.btn_terms_of_use).setOnClickListener(v1 -> {
                openUrl(company.getTermsOfUseUrl());
            });
        }
        // versionName is formatted into the version_text string. If the package lookup fails, the
        // view keeps its layout text.
        try {
            ((TextView) v.findViewById(R.id.tv_app_version)).setText(getString(R.string.version_text,
                    getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e1) {

        }
        ((FloatingActionButton) v.findViewById(R.id.call_hotline)).setOnClickListener(v1 -> SessionDataHelper.callHotline(getContext()));
        return v;
    }
}
