/*
 * Gives typed access to the image and title views of the layout_checkmark_input_view layout. It
 * can inflate that layout or wrap a view tree that already holds it. Every inflate overload ends
 * in ViewDataBinding.inflateInternal with this layout's resource id, and both bind overloads end
 * in ViewDataBinding.bind. The concrete object returned therefore comes from the data binding
 * library, and the default component is filled in when the caller gives none.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public abstract class LayoutCheckmarkInputViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only subclasses call this. It hands the component, root and observable-field count to the base
   * class before storing the two views, which then stay fixed for the binding's life.
   */
  public LayoutCheckmarkInputViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView image, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static LayoutCheckmarkInputViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, which inflates with no parent and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutCheckmarkInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutCheckmarkInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutCheckmarkInputViewBinding>inflateInternal(inflater, R.layout.layout_checkmark_input_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutCheckmarkInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutCheckmarkInputViewBinding>inflateInternal(inflater, R.layout.layout_checkmark_input_view, null, false, component);
  }

  public static LayoutCheckmarkInputViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutCheckmarkInputViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutCheckmarkInputViewBinding)bind(component, view, R.layout.layout_checkmark_input_view);
  }
}
