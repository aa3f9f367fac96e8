/*
 * Gives typed access to the subtitle button layout: an icon ImageView plus title and subtitle
 * TextViews. The static inflate and bind methods all end in ViewDataBinding calls with
 * R.layout.layout_subtitle_button. The shorter ones first take DataBindingUtil's default
 * component.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

/**
 * Instances come from the framework through the static factories, and the concrete subclass
 * supplies the mapped views.
 */
public abstract class LayoutSubtitleButtonBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final TextView tvSubtitle;
    @NonNull
    public final TextView tvTitle;

    /**
     * Arguments arrive alphabetically by field, so tvSubtitle comes before tvTitle even though the
     * title has the lower id index in the subclass.
     */
    public LayoutSubtitleButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView ivIcon, TextView tvSubtitle, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivIcon = ivIcon;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static LayoutSubtitleButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // attachToRoot decides whether the inflated root is added to root; either way, a non-null
        // root supplies layout params.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutSubtitleButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSubtitleButtonBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutSubtitleButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_subtitle_button, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static LayoutSubtitleButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the root is detached.
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_subtitle_button, null, false, component);
    }

    @Deprecated
    public static LayoutSubtitleButtonBinding bind(@NonNull View view, @Nullable Object component) {
        return (LayoutSubtitleButtonBinding) ViewDataBinding.bind(component, view, R.layout.layout_subtitle_button);
    }
}
