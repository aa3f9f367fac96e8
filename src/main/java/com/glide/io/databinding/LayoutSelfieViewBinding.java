/*
 * Exposes the ImageInputView, ScrollView and title TextView of the selfie layout as final fields.
 * It offers bind and inflate entry points for R.layout.layout_selfie_view. The overloads without a
 * component fill in DataBindingUtil.getDefaultComponent() and forward to deprecated overloads.
 * These call ViewDataBinding.bind or inflateInternal and cast the result back to this type.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.input.ImageInputView;

public abstract class LayoutSelfieViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageInputView imageInputView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvTitle;

  /**
   * Argument order is the image input, then the scroll view, then the title. A subclass must
   * supply views already found in the layout.
   */
  public LayoutSelfieViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageInputView imageInputView, ScrollView scrollView, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageInputView = imageInputView;
    this.scrollView = scrollView;
    this.tvTitle = tvTitle;
  }

  /**
   * Expects the root of the selfie layout; the default component may be null.
   */
  public static LayoutSelfieViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSelfieViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutSelfieViewBinding)bind(component, view, R.layout.layout_selfie_view);
  }

  @NonNull
  public static LayoutSelfieViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is not yet in any hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutSelfieViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true and root is non-null, the inflated layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutSelfieViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because the layout id requested matches this binding type.
    return (LayoutSelfieViewBinding)inflateInternal(inflater, R.layout.layout_selfie_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutSelfieViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument overload with a null root and attachToRoot false.
    return (LayoutSelfieViewBinding)inflateInternal(inflater, R.layout.layout_selfie_view, null, false, component);
  }
}
