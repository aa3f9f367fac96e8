/*
 * Exposes the SegmentedControl and title TextView of the segmented input layout as final fields.
 * It offers bind and inflate entry points for R.layout.layout_segmented_input_view. Overloads
 * without a component pass DataBindingUtil.getDefaultComponent() to deprecated overloads. These
 * call ViewDataBinding.bind or inflateInternal and cast the result to this type.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.SegmentedControl;

public abstract class LayoutSegmentedInputViewBinding extends ViewDataBinding {
  @NonNull
  public final SegmentedControl segmentedControl;

  @NonNull
  public final TextView tvTitle;

  /**
   * Argument order is the control first, then the title. A subclass must supply both views already
   * found in the layout.
   */
  public LayoutSegmentedInputViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SegmentedControl segmentedControl, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.segmentedControl = segmentedControl;
    this.tvTitle = tvTitle;
  }

  /**
   * The view must be the root of the segmented input layout; the default component may be null.
   */
  public static LayoutSegmentedInputViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSegmentedInputViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutSegmentedInputViewBinding)bind(component, view, R.layout.layout_segmented_input_view);
  }

  @NonNull
  public static LayoutSegmentedInputViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached from any parent; the caller decides where the root goes.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutSegmentedInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true and a non-null root, the layout is added to root; otherwise root only
    // shapes the layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutSegmentedInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id passed here is what makes the cast to this type valid.
    return (LayoutSegmentedInputViewBinding)inflateInternal(inflater, R.layout.layout_segmented_input_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutSegmentedInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with a null root and attachToRoot false.
    return (LayoutSegmentedInputViewBinding)inflateInternal(inflater, R.layout.layout_segmented_input_view, null, false, component);
  }
}
