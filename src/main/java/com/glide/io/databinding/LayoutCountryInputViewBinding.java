/*
 * Gives typed access to the country spinner and title view of layout_country_input_view, either by
 * inflating the layout or by wrapping an existing view tree. The spinner is a BetterSpinner from
 * an external library. Each inflate overload ends in ViewDataBinding.inflateInternal with this
 * layout's id, and each bind overload ends in ViewDataBinding.bind. The default data binding
 * component is used when none is passed.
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
import com.weiwangcn.betterspinner.library.BetterSpinner;

public abstract class LayoutCountryInputViewBinding extends ViewDataBinding {
  @NonNull
  public final BetterSpinner countrySpinner;

  @NonNull
  public final TextView tvTitle;

  /**
   * Subclasses supply the two views already located. They are stored once, after the base class
   * takes the component, root and observable-field count.
   */
  public LayoutCountryInputViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, BetterSpinner countrySpinner, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.countrySpinner = countrySpinner;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static LayoutCountryInputViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutCountryInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutCountryInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutCountryInputViewBinding>inflateInternal(inflater, R.layout.layout_country_input_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutCountryInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller must add the returned root to
    // a view group itself.
    return ViewDataBinding.<LayoutCountryInputViewBinding>inflateInternal(inflater, R.layout.layout_country_input_view, null, false, component);
  }

  public static LayoutCountryInputViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutCountryInputViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutCountryInputViewBinding)bind(component, view, R.layout.layout_country_input_view);
  }
}
