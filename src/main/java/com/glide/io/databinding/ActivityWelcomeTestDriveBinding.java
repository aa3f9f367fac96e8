/*
 * Exposes the four views of the activity_welcome_test_drive layout as final fields and offers
 * static ways to create the binding. Every inflate overload ends in inflateInternal with that
 * layout id. Overloads without a component pass the default component from DataBindingUtil. bind
 * wraps a view that already exists instead of inflating a new one.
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

public abstract class ActivityWelcomeTestDriveBinding extends ViewDataBinding {
  @NonNull
  public final GlideButton btnNext;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout nextButtonContainer;

  @NonNull
  public final TextView tvWelcome;

  /**
   * A subclass finds and casts the views and hands them in; _localFieldCount is the number of
   * observable fields that subclass watches, and it goes straight to the base class.
   */
  public ActivityWelcomeTestDriveBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GlideButton btnNext, ImageView ivIcon, LinearLayout nextButtonContainer, TextView tvWelcome) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.ivIcon = ivIcon;
    this.nextButtonContainer = nextButtonContainer;
    this.tvWelcome = tvWelcome;
  }

  @NonNull
  public static ActivityWelcomeTestDriveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWelcomeTestDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false means the new hierarchy is attached to nothing, so the caller must
    // add the binding's root to a container itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_welcome_test_drive, null, false, component);
  }

  @NonNull
  public static ActivityWelcomeTestDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When root is not null and attachToRoot is true, the inflated layout is added to root as a
    // child.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWelcomeTestDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_welcome_test_drive, root, attachToRoot, component);
  }

  public static ActivityWelcomeTestDriveBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWelcomeTestDriveBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the base class which layout the view is expected to come from, and the
    // result is cast to this type.
    return (ActivityWelcomeTestDriveBinding)bind(component, view, R.layout.activity_welcome_test_drive);
  }
}
