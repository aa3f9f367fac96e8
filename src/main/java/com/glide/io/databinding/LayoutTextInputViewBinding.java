/*
 * Typed wrapper for the text input layout: an EditText and a title TextView. The inflate and bind
 * paths all pass R.layout.layout_text_input_view to ViewDataBinding. The short forms fetch
 * DataBindingUtil's default component first.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

/**
 * The framework returns the concrete subclass from these factories, and callers use the public
 * fields.
 */
public abstract class LayoutTextInputViewBinding extends ViewDataBinding {
    @NonNull
    public final EditText editText;
    @NonNull
    public final TextView tvTitle;

    /**
     * editText comes before tvTitle here, although the subclass maps them from indices 2 and 1.
     */
    public LayoutTextInputViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            EditText editText, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editText = editText;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static LayoutTextInputViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // attachToRoot true makes root the parent of the inflated view; false uses a non-null root
        // only for layout params.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutTextInputViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root comes back detached.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutTextInputViewBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutTextInputViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_text_input_view, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static LayoutTextInputViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_text_input_view, null, false, component);
    }

    @Deprecated
    public static LayoutTextInputViewBinding bind(@NonNull View view, @Nullable Object component) {
        // The view is expected to be the root of layout_text_input_view.
        return (LayoutTextInputViewBinding) ViewDataBinding.bind(component, view, R.layout.layout_text_input_view);
    }
}
