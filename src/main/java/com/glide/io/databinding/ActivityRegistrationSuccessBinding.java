/*
 * Gives typed, final references to the five views of the activity_registration_success layout: a
 * continue button inside a footer, an icon and two text views. The inflate factories create the
 * views from R.layout.activity_registration_success, and the bind factories attach a binding to a
 * tree that already exists. The overloads without a component pass DataBindingUtil's default
 * component to the deprecated Object-typed versions.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.GlideButton;

public abstract class ActivityRegistrationSuccessBinding extends ViewDataBinding {
  /**
   * Assigned only in the constructor and never reassigned, so the reference stays valid for the
   * life of the binding.
   */
  @NonNull
  public final GlideButton btnContinue;

  @NonNull
  public final LinearLayout footerView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvCongrats;

  @NonNull
  public final TextView tvExplanation;

  /**
   * The base constructor runs first; the five views are then stored in field order.
   */
  public ActivityRegistrationSuccessBinding(Object _bindingComponent, View _root,
      int _localFieldCount, GlideButton btnContinue, LinearLayout footerView, ImageView ivIcon,
      TextView tvCongrats, TextView tvExplanation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContinue = btnContinue;
    this.footerView = footerView;
    this.ivIcon = ivIcon;
    this.tvCongrats = tvCongrats;
    this.tvExplanation = tvExplanation;
  }

  @NonNull
  public static ActivityRegistrationSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; when attachToRoot is false, root is used only as the
    // parent context and the view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityRegistrationSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells inflateInternal which binding subclass to build and return.
    return ViewDataBinding.<ActivityRegistrationSuccessBinding>inflateInternal(inflater, R.layout.activity_registration_success, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRegistrationSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and returns a detached view tree.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityRegistrationSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityRegistrationSuccessBinding>inflateInternal(inflater, R.layout.activity_registration_success, null, false, component);
  }

  public static ActivityRegistrationSuccessBinding bind(@NonNull View view) {
    // The view must be the root of an activity_registration_success tree that has already been
    // inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityRegistrationSuccessBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the lookup by R.layout.activity_registration_success returning this
    // binding type.
    return (ActivityRegistrationSuccessBinding)bind(component, view, R.layout.activity_registration_success);
  }
}
