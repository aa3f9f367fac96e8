/*
 * Abstract binding for list_item_profile_language that exposes its flag ImageView and language
 * TextView as final fields. Every static entry point ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with that layout id. The overloads without a component fetch
 * DataBindingUtil.getDefaultComponent() and pass it to the deprecated overloads that take one. The
 * data binding library creates the object returned; ListItemProfileLanguageBindingImpl is the
 * subclass whose constructor finds both views and passes them here.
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

public abstract class ListItemProfileLanguageBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivFlag;
    @NonNull
    public final TextView tvLanguage;

    /**
     * Views arrive already found by the subclass, ivFlag first and tvLanguage second, and are
     * stored without any check.
     */
    public ListItemProfileLanguageBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView ivFlag, TextView tvLanguage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivFlag = ivFlag;
        this.tvLanguage = tvLanguage;
    }

    @NonNull
    public static ListItemProfileLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // With attachToRoot true the inflated view is added to root at once; with false, root only
        // supplies layout parameters.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ListItemProfileLanguageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ListItemProfileLanguageBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ListItemProfileLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_profile_language, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ListItemProfileLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the root's layout_ attributes are dropped at inflation; the overload
        // taking a root keeps them.
        return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_profile_language, null, false, component);
    }

    @Deprecated
    public static ListItemProfileLanguageBinding bind(@NonNull View view, @Nullable Object component) {
        return (ListItemProfileLanguageBinding) ViewDataBinding.bind(component, view, R.layout.list_item_profile_language);
    }
}
