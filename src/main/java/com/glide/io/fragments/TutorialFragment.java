/*
 * Shows the tutorial as a ViewPager of pages from TutorialPagerAdapter with a CircleIndicator, and
 * supplies a Tutorial tracking bundle.
 */
package com.glide.io.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.io.R;
import com.glide.io.adapter.TutorialPagerAdapter;

import app.support.util.AppUtils;

import me.relex.circleindicator.CircleIndicator;

public class TutorialFragment extends BaseFragment {

    public static final String TUTORIAL_FRAGMENT_TAG = "tutorialFragment";

    public View rootView;

    /**
     * Must run after rootView is inflated. Because the adapter uses the child fragment manager,
     * the page fragments belong to this fragment. The indicator is bound to the pager once the
     * adapter is set.
     */
    private void initView() {
        ViewPager vpTutorial = rootView.findViewById(R.id.vp_tutorial);
        CircleIndicator ciTutorial = rootView.findViewById(R.id.ci_tutorial);

        PagerAdapter adapter = new TutorialPagerAdapter(getChildFragmentManager());
        vpTutorial.setAdapter(adapter);
        ciTutorial.setViewPager(vpTutorial);
    }

    @Override
    public Bundle getTrackingBundle() {
        Bundle bundle = AppUtils.createStringBundle("pageTopCategory", "Tutorial",
                "pageCategory", "Tutorial");
        bundle.putString("screenName", "Tutorial");
        return bundle;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        initView();
        return rootView;
    }
}
