/*
 * Declares the binding type for the image input layout: it holds the image view and title text and
 * offers static ways to get an instance. The inflate and bind overloads without a component fetch
 * the default component from DataBindingUtil and delegate to the deprecated overloads, which call
 * ViewDataBinding.inflateInternal or bind with the layout_image_input_view resource. The library
 * picks the concrete subclass from that resource.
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

public abstract class LayoutImageInputViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final TextView tvTitle;

    public LayoutImageInputViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView imageView, TextView tvTitle) {
        // Field count comes from the subclass; its implementation passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static LayoutImageInputViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // attachToRoot decides whether the inflated layout is added to root; root may be null.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutImageInputViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutImageInputViewBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutImageInputViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_image_input_view, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static LayoutImageInputViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so the view is inflated without being attached anywhere.
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_image_input_view, null, false, component);
    }

    @Deprecated
    public static LayoutImageInputViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (LayoutImageInputViewBinding) ViewDataBinding.bind(component, view, R.layout.layout_image_input_view);
    }
}
