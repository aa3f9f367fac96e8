/*
 * Exposes the views of the activity_change_password layout as typed fields. These are the toolbar,
 * the scroll view, the labels and inputs for the current and new password, the save button in its
 * container and a progress view. Every factory ends in ViewDataBinding with this layout's id, and
 * the shorter overloads fill in DataBindingUtil's default component.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.GlideButton;

/**
 * Abstract; inflate and bind hand back the concrete subclass tied to this layout, and callers see
 * only this type.
 */
public abstract class ActivityChangePasswordBinding extends ViewDataBinding {
    @NonNull
    public final GlideButton btnSaveChanges;
    @NonNull
    public final EditText etCurrentPassword;
    @NonNull
    public final EditText etNewPassword;
    @NonNull
    public final LinearLayout notifsSettingsSaveButtonContainer;
    @NonNull
    public final RelativeLayout progressView;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvCurrentPassword;
    @NonNull
    public final TextView tvNewPassword;

    /**
     * The parameter order is the contract with the concrete subclass, which casts each view to
     * match. Swapping the two EditText arguments would still compile but would wire the current
     * and new password fields the wrong way round.
     */
    public ActivityChangePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
            GlideButton btnSaveChanges, EditText etCurrentPassword, EditText etNewPassword,
            LinearLayout notifsSettingsSaveButtonContainer, RelativeLayout progressView, ScrollView scrollView,
            Toolbar toolbar, TextView tvCurrentPassword, TextView tvNewPassword) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSaveChanges = btnSaveChanges;
        this.etCurrentPassword = etCurrentPassword;
        this.etNewPassword = etNewPassword;
        this.notifsSettingsSaveButtonContainer = notifsSettingsSaveButtonContainer;
        this.progressView = progressView;
        this.scrollView = scrollView;
        this.toolbar = toolbar;
        this.tvCurrentPassword = tvCurrentPassword;
        this.tvNewPassword = tvNewPassword;
    }

    @NonNull
    public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and no attachment, so the returned root has no layout parameters
     * until it is added to a container.
     */
    @NonNull
    public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Wraps a view that was already inflated from activity_change_password instead of creating new
     * views.
     */
    public static ActivityChangePasswordBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_change_password, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Same as the four-argument form with a null root and attachToRoot false.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_change_password, null, false, component);
    }

    @Deprecated
    public static ActivityChangePasswordBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityChangePasswordBinding) ViewDataBinding.bind(component, view, R.layout.activity_change_password);
    }
}
