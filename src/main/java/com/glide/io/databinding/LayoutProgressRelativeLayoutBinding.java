/*
 * Wraps a layout whose only referenced view is a RelativeLayout named progressView. It offers bind
 * and inflate entry points for R.layout.layout_progress_relative_layout. The overloads without a
 * component supply DataBindingUtil.getDefaultComponent() and forward to deprecated overloads.
 * Those overloads reach ViewDataBinding.bind or inflateInternal and cast the result back to this
 * type.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public abstract class LayoutProgressRelativeLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout progressView;

  /**
   * Only stores the RelativeLayout it is given; the abstract class does no view lookup itself.
   */
  public LayoutProgressRelativeLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout progressView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressView = progressView;
  }

  /**
   * Expects a view inflated from the progress layout; the default component may be null.
   */
  public static LayoutProgressRelativeLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutProgressRelativeLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutProgressRelativeLayoutBinding)bind(component, view, R.layout.layout_progress_relative_layout);
  }

  @NonNull
  public static LayoutProgressRelativeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and uses no parent-derived layout
    // parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutProgressRelativeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true and root is non-null, the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutProgressRelativeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on inflateInternal producing the binding registered for this layout id.
    return (LayoutProgressRelativeLayoutBinding)inflateInternal(inflater, R.layout.layout_progress_relative_layout, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutProgressRelativeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to passing a null root and attachToRoot false.
    return (LayoutProgressRelativeLayoutBinding)inflateInternal(inflater, R.layout.layout_progress_relative_layout, null, false, component);
  }
}
