/*
 * Gives typed access to the edit text and title view of layout_date_input_view, by inflating the
 * layout or by wrapping a view tree that already contains it. The inflate overloads resolve to
 * ViewDataBinding.inflateInternal with this layout's id, and the bind overloads resolve to
 * ViewDataBinding.bind. DataBindingUtil's default component is supplied when the caller passes
 * none.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public abstract class LayoutDateInputViewBinding extends ViewDataBinding {
  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called by subclasses with views they have already found. The base class gets the component,
   * root and observable-field count before the two fields are set.
   */
  public LayoutDateInputViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText editText, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editText = editText;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static LayoutDateInputViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutDateInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutDateInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutDateInputViewBinding>inflateInternal(inflater, R.layout.layout_date_input_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutDateInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutDateInputViewBinding>inflateInternal(inflater, R.layout.layout_date_input_view, null, false, component);
  }

  public static LayoutDateInputViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutDateInputViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base-class result to this type; the layout id tells ViewDataBinding which binding
    // to build for the view.
    return (LayoutDateInputViewBinding)bind(component, view, R.layout.layout_date_input_view);
  }
}
