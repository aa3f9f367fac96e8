/*
 * Exposes the five views of the activity_selfie layout, including a toolbar, a SelfieView and a
 * save button in a footer, through final fields. The static inflate methods build the tree from
 * R.layout.activity_selfie, and the bind methods wrap an existing one. ActivitySelfieBindingImpl
 * locates the views and calls the constructor. Overloads without a component add DataBindingUtil's
 * default component and forward.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.GlideButton;
import com.glide.io.views.ProgressRelativeLayout;
import com.glide.io.views.account.SelfieView;

public abstract class ActivitySelfieBinding extends ViewDataBinding {
  /**
   * Set once in the constructor; every view field stays bound to the same view for the binding's
   * lifetime.
   */
  @NonNull
  public final GlideButton btnSave;

  @NonNull
  public final LinearLayout footerView;

  @NonNull
  public final ProgressRelativeLayout progressRelativeLayout;

  @NonNull
  public final SelfieView selfieView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * View arguments must line up with the field order, because the subclass passes them
   * positionally.
   */
  public ActivitySelfieBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GlideButton btnSave, LinearLayout footerView,
      ProgressRelativeLayout progressRelativeLayout, SelfieView selfieView,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSave = btnSave;
    this.footerView = footerView;
    this.progressRelativeLayout = progressRelativeLayout;
    this.selfieView = selfieView;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivitySelfieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component; attachToRoot true makes root the parent of the new
    // layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivitySelfieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal uses R.layout.activity_selfie both to inflate the views and to choose the
    // binding class.
    return ViewDataBinding.<ActivitySelfieBinding>inflateInternal(inflater, R.layout.activity_selfie, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySelfieBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the caller attaches the returned root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivitySelfieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySelfieBinding>inflateInternal(inflater, R.layout.activity_selfie, null, false, component);
  }

  public static ActivitySelfieBinding bind(@NonNull View view) {
    // Wraps a view that is already the root of an activity_selfie tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivitySelfieBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is valid because the binding is resolved by the activity_selfie layout id.
    return (ActivitySelfieBinding)bind(component, view, R.layout.activity_selfie);
  }
}
