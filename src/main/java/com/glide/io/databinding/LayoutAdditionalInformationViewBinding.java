/*
 * Exposes four views of the layout_additional_information_view layout, a LinearLayout, a
 * ScrollView and two TextViews, as final fields. The static inflate overloads build the hierarchy
 * through inflateInternal with that layout id. The bind overloads attach to an existing view.
 * Forms without a component argument supply DataBindingUtil's default component and delegate to
 * their deprecated counterparts.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public abstract class LayoutAdditionalInformationViewBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvExplication;

  @NonNull
  public final TextView tvTitle;

  /**
   * The four views are stored under the field of the same name, in the same order as the fields,
   * after the base class receives the component, root and watched-field count.
   */
  public LayoutAdditionalInformationViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout linearLayout, ScrollView scrollView, TextView tvExplication,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linearLayout = linearLayout;
    this.scrollView = scrollView;
    this.tvExplication = tvExplication;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static LayoutAdditionalInformationViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutAdditionalInformationViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with false yields an unattached hierarchy whose layout params are not taken
    // from any container.
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_additional_information_view, null, false, component);
  }

  @NonNull
  public static LayoutAdditionalInformationViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // This forwards to the four-argument form with the default component; root may be null, in
    // which case nothing is attached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutAdditionalInformationViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_additional_information_view, root, attachToRoot, component);
  }

  public static LayoutAdditionalInformationViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutAdditionalInformationViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base class receives layout_additional_information_view as the expected layout, and the
    // result is cast to this type.
    return (LayoutAdditionalInformationViewBinding)bind(component, view, R.layout.layout_additional_information_view);
  }
}
