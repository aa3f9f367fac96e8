/*
 * Shared fragment base whose onResume reports a screen view through TrackingUtils only when a
 * subclass supplies parameters. The progress and locale helpers read the host activity and the
 * current resources configuration.
 */
package com.glide.io.fragments;

import android.os.Bundle;

import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;

import com.glide.io.activities.BookingListener;
import com.glide.io.utils.analytics.TrackingUtils;

import java.util.Locale;

/**
 * Base of the app's fragments: progress through the hosting BookingListener, the locale, and the screen view
 * tracking. A fragment gives its tracking parameters under one of several names; getScreenTrackingParams joins them.
 */
public class BaseFragment extends Fragment {

    /**
     * Returns the first non-null result in the order getTrackingBundle, getTrackingParams,
     * getAnalyticsParams, getAnalyticsData, getAnalyticsArguments. For example, a subclass that
     * overrides both getTrackingParams and getAnalyticsData is tracked with the getTrackingParams
     * bundle alone. All five hooks run on every call.
     */
    public Bundle getScreenTrackingParams() {
        Bundle[] given = {getTrackingBundle(), getTrackingParams(), getAnalyticsParams(), getAnalyticsData(), getAnalyticsArguments()};
        for (Bundle bundle : given) if (bundle != null) return bundle;
        return null;
    }

    public Bundle getTrackingBundle() { return null; }

    public Bundle getTrackingParams() { return null; }

    public Bundle getAnalyticsParams() { return null; }

    public Bundle getAnalyticsData() { return null; }

    public Bundle getAnalyticsArguments() { return null; }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = getScreenTrackingParams();
        if (params != null) {
            TrackingUtils.trackScreenView(params);
        }
    }

    public void showProgress() {
        // A detached fragment has a null activity, which fails the instanceof test, so the call
        // does nothing.
        if (getActivity() instanceof BookingListener) {
            ((BookingListener) getActivity()).showProgressBar();
        }
    }

    public void hideProgress() {
        if (getActivity() instanceof BookingListener) {
            ((BookingListener) getActivity()).hideProgressBar();
        }
    }

    public Locale getLocale() {
        // getResources needs an attached fragment and throws IllegalStateException otherwise.
        return ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
    }
}
