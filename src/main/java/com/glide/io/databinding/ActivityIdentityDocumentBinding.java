/*
 * Wraps the activity_identity_document layout, exposing its toolbar, document view, footer, save
 * button and progress container as fields. The static methods inflate or bind that layout through
 * ViewDataBinding. Overloads that lack a component argument fill in DataBindingUtil's default.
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
import com.glide.io.views.account.IdentityDocumentView;

/**
 * Abstract; the object returned by inflate or bind is the concrete subclass for this layout.
 */
public abstract class ActivityIdentityDocumentBinding extends ViewDataBinding {
    @NonNull
    public final GlideButton btnSave;
    @NonNull
    public final LinearLayout footerView;
    @NonNull
    public final IdentityDocumentView identityDocumentView;
    @NonNull
    public final ProgressRelativeLayout progressRelativeLayout;
    @NonNull
    public final Toolbar toolbar;

    /**
     * Fields are final and set once here from views the subclass located in the layout;
     * _localFieldCount goes to ViewDataBinding as the number of tracked observables.
     */
    public ActivityIdentityDocumentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            GlideButton btnSave, LinearLayout footerView, IdentityDocumentView identityDocumentView,
            ProgressRelativeLayout progressRelativeLayout, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSave = btnSave;
        this.footerView = footerView;
        this.identityDocumentView = identityDocumentView;
        this.progressRelativeLayout = progressRelativeLayout;
        this.toolbar = toolbar;
    }

    /**
     * When attachToRoot is true the inflated views join root; when false, root may be null and
     * only supplies layout parameters.
     */
    @NonNull
    public static ActivityIdentityDocumentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityIdentityDocumentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view must already be the root of an inflated activity_identity_document layout; nothing
     * is inflated.
     */
    public static ActivityIdentityDocumentBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityIdentityDocumentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_identity_document, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ActivityIdentityDocumentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Equivalent to inflating with a null parent and attachToRoot false.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_identity_document, null, false, component);
    }

    @Deprecated
    public static ActivityIdentityDocumentBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityIdentityDocumentBinding) ViewDataBinding.bind(component, view, R.layout.activity_identity_document);
    }
}
