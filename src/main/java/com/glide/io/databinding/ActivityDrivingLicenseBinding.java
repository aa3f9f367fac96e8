/*
 * Gives typed references to the activity_driving_license views: the toolbar, the licence view, the
 * footer, the save button and the progress container. Overloads without a component argument pass
 * DataBindingUtil's default component to the ones that take it. Those inflate or bind through
 * ViewDataBinding using this layout's id.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.GlideButton;
import com.glide.io.views.ProgressRelativeLayout;
import com.glide.io.views.account.DrivingLicenceView;

/**
 * Instances exist only through inflate or bind, which select the concrete implementation for this
 * layout.
 */
public abstract class ActivityDrivingLicenseBinding extends ViewDataBinding {
    @NonNull
    public final GlideButton btnSave;
    @NonNull
    public final DrivingLicenceView drivingLicenceView;
    @NonNull
    public final LinearLayout footerView;
    @NonNull
    public final ProgressRelativeLayout progressRelativeLayout;
    @NonNull
    public final Toolbar toolbar;

    /**
     * Subclasses supply the views found in the layout in this argument order; _localFieldCount is
     * how many observable fields ViewDataBinding must track.
     */
    public ActivityDrivingLicenseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            GlideButton btnSave, DrivingLicenceView drivingLicenceView, LinearLayout footerView,
            ProgressRelativeLayout progressRelativeLayout, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSave = btnSave;
        this.drivingLicenceView = drivingLicenceView;
        this.footerView = footerView;
        this.progressRelativeLayout = progressRelativeLayout;
        this.toolbar = toolbar;
    }

    /**
     * attachToRoot true adds the inflated tree to root; false only borrows root's layout
     * parameters.
     */
    @NonNull
    public static ActivityDrivingLicenseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDrivingLicenseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Takes a view that is already the root of an inflated activity_driving_license layout.
     */
    public static ActivityDrivingLicenseBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityDrivingLicenseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // A null component means no DataBindingComponent is used for binding adapters.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_driving_license, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ActivityDrivingLicenseBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Shorthand for an inflation with no parent and no attachment.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_driving_license, null, false, component);
    }

    @Deprecated
    public static ActivityDrivingLicenseBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityDrivingLicenseBinding) ViewDataBinding.bind(component, view, R.layout.activity_driving_license);
    }
}
