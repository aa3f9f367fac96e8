/*
 * Gives typed access to the views of the activity_additional_information layout: the toolbar, the
 * form view, the save button, its footer and the progress container. The static methods either
 * inflate the layout or wrap a view already inflated from it. Each overload without a component
 * forwards to one that passes DataBindingUtil's default component, and those call into
 * ViewDataBinding with this layout's id.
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
import com.glide.io.views.account.AdditionalInformationView;

/**
 * Abstract, so instances come only from inflate or bind, which return the concrete binding
 * registered for this layout.
 */
public abstract class ActivityAdditionalInformationBinding extends ViewDataBinding {
    @NonNull
    public final AdditionalInformationView additionalInformationView;
    @NonNull
    public final GlideButton btnSave;
    @NonNull
    public final LinearLayout footerView;
    @NonNull
    public final ProgressRelativeLayout progressRelativeLayout;
    @NonNull
    public final Toolbar toolbar;

    /**
     * _localFieldCount tells ViewDataBinding how many observable fields to track; the view
     * arguments are the ones the concrete binding found in the layout.
     */
    public ActivityAdditionalInformationBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AdditionalInformationView additionalInformationView, GlideButton btnSave, LinearLayout footerView,
            ProgressRelativeLayout progressRelativeLayout, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.additionalInformationView = additionalInformationView;
        this.btnSave = btnSave;
        this.footerView = footerView;
        this.progressRelativeLayout = progressRelativeLayout;
        this.toolbar = toolbar;
    }

    /**
     * With attachToRoot true the inflated views are added to root; with false, root only supplies
     * layout parameters and may be null.
     */
    @NonNull
    public static ActivityAdditionalInformationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAdditionalInformationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view must already be the root of an inflated copy of this layout; it is not inflated
     * again.
     */
    public static ActivityAdditionalInformationBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAdditionalInformationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // A null component means no DataBindingComponent is consulted for binding adapters.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_additional_information, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ActivityAdditionalInformationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_additional_information, null, false, component);
    }

    @Deprecated
    public static ActivityAdditionalInformationBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityAdditionalInformationBinding) ViewDataBinding.bind(component, view, R.layout.activity_additional_information);
    }
}
