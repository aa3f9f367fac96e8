/*
 * Typed wrapper for the switch input layout, exposing a SwitchCompat and a title TextView. Every
 * factory method passes R.layout.layout_switch_input_view to ViewDataBinding. The ones without a
 * component argument use DataBindingUtil's default component.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

/**
 * Both views are non-null and final, so they cannot be swapped after binding.
 */
public abstract class LayoutSwitchInputViewBinding extends ViewDataBinding {
    @NonNull
    public final SwitchCompat switchView;
    @NonNull
    public final TextView tvTitle;

    /**
     * Views arrive as switchView then tvTitle; the subclass maps them from indices 2 and 1.
     */
    public LayoutSwitchInputViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            SwitchCompat switchView, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.switchView = switchView;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static LayoutSwitchInputViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Same as calling the four-argument overload with the default component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutSwitchInputViewBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root comes back unattached and without container layout
        // params.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSwitchInputViewBinding bind(@NonNull View view) {
        // Expects the root view of this layout and casts the framework's result to this type.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutSwitchInputViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_switch_input_view, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static LayoutSwitchInputViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_switch_input_view, null, false, component);
    }

    @Deprecated
    public static LayoutSwitchInputViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (LayoutSwitchInputViewBinding) ViewDataBinding.bind(component, view, R.layout.layout_switch_input_view);
    }
}
