/*
 * Shows an about screen whose text is a string resource filled with the app's version name and
 * version code, plus a button that opens the privacy policy address through any app that handles
 * ACTION_VIEW. Both failure paths are caught, leaving a blank text or a tap that does nothing
 * instead of a crash.
 */
package com.glide.io.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.glide.io.R;
import com.glide.io.utils.Log;

import java.util.Objects;

public class AboutFragment extends BaseFragment {

    public static final String ABOUT_FRAGMENT_TAG = "aboutFragment";

    public AboutFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        TextView aboutText = view.findViewById(R.id.text_about);
        // Starts empty so a failed package lookup leaves the text view blank.
        String aboutString = "";
        try {
            // requireNonNull throws if the fragment has no activity when the view is built; flags
            // 0 is enough because only version fields are read.
            PackageInfo packageInfo = Objects.requireNonNull(getActivity()).getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The version name fills the resource's first format argument and the version code its
            // second.
            aboutString = getString(R.string.about_text, packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        aboutText.setText(aboutString);

        view.findViewById(R.id.btn_privacy_policy).setOnClickListener(v -> {
            try {
                String privacyPolicyUrl = getString(R.string.about_privacy_policy_url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(privacyPolicyUrl));
                startActivity(intent);
            }catch (Exception e){
                Log.e(ABOUT_FRAGMENT_TAG,e.toString());
            }
        });

        return view;
    }

}
