/*
 * Holds direct references to the six views of the activity_personal_information layout, so callers
 * reach them without looking views up by id. Instances are built only through the static inflate
 * and bind factories, which pass the layout id to ViewDataBinding; a concrete subclass then
 * supplies the views to the constructor. The overloads without a component argument fetch
 * DataBindingUtil's default component and forward to the deprecated Object-typed variants, so all
 * the paths end in the same two ViewDataBinding calls.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.GlideButton;
import com.glide.io.views.ProgressRelativeLayout;
import com.glide.io.views.account.PersonalInformationView;

public abstract class ActivityPersonalInformationBinding extends ViewDataBinding {
  /**
   * Every view field is final and assigned once in the constructor, so it refers to the same view
   * for the whole life of the binding.
   */
  @NonNull
  public final GlideButton btnSave;

  @NonNull
  public final LinearLayout footerView;

  @NonNull
  public final PersonalInformationView personalInformationView;

  @NonNull
  public final ProgressRelativeLayout progressRelativeLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvTitle;

  /**
   * Views must be passed in the same order as the fields; the super call stores the component,
   * root and field count before any view is kept.
   */
  public ActivityPersonalInformationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, GlideButton btnSave, LinearLayout footerView,
      PersonalInformationView personalInformationView,
      ProgressRelativeLayout progressRelativeLayout, Toolbar toolbar, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSave = btnSave;
    this.footerView = footerView;
    this.personalInformationView = personalInformationView;
    this.progressRelativeLayout = progressRelativeLayout;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so callers need not supply one; when attachToRoot is true the
    // inflated layout is added as a child of root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_personal_information and returns the binding
    // matched to that layout id.
    return ViewDataBinding.<ActivityPersonalInformationBinding>inflateInternal(inflater, R.layout.activity_personal_information, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is attached nowhere and the caller must add
    // binding.getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityPersonalInformationBinding>inflateInternal(inflater, R.layout.activity_personal_information, null, false, component);
  }

  public static ActivityPersonalInformationBinding bind(@NonNull View view) {
    // The view must be the root of an already inflated activity_personal_information layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityPersonalInformationBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityPersonalInformationBinding)bind(component, view, R.layout.activity_personal_information);
  }
}
