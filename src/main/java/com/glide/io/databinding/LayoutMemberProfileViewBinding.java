/*
 * Wraps the member profile layout and gives typed access to its company-name TextView. Every
 * public factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.layout_member_profile_view. The overloads without a component argument first fetch
 * DataBindingUtil's default component and pass it on.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

/**
 * Abstract so the framework can return a layout-specific subclass, while callers hold this type
 * and read the public view fields.
 */
public abstract class LayoutMemberProfileViewBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvCompanyName;

    /**
     * The local field count tells ViewDataBinding how many observable fields the subclass listens
     * to; the generated subclass passes 0.
     */
    public LayoutMemberProfileViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView tvCompanyName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvCompanyName = tvCompanyName;
    }

    @NonNull
    public static LayoutMemberProfileViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutMemberProfileViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so the root comes back detached and gets
        // no layout params from a container.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutMemberProfileViewBinding bind(@NonNull View view) {
        // The view must be the root of this layout; the framework's result is cast to this type.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutMemberProfileViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_member_profile_view, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static LayoutMemberProfileViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_member_profile_view, null, false, component);
    }

    @Deprecated
    public static LayoutMemberProfileViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (LayoutMemberProfileViewBinding) ViewDataBinding.bind(component, view, R.layout.layout_member_profile_view);
    }
}
