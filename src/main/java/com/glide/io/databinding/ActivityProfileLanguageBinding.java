/*
 * Exposes the five views of the activity_profile_language layout, including a BetterSpinner and
 * the save button, as final fields on one binding object. The static inflate methods create the
 * view tree from R.layout.activity_profile_language, and the bind methods wrap a tree that already
 * exists. Each convenience overload adds DataBindingUtil's default component and delegates to a
 * deprecated overload that takes the component as Object.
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
import com.weiwangcn.betterspinner.library.BetterSpinner;

public abstract class ActivityProfileLanguageBinding extends ViewDataBinding {
  /**
   * Fields are final and filled only by the constructor, so callers can keep references for as
   * long as the binding lives.
   */
  @NonNull
  public final GlideButton btnSaveChanges;

  @NonNull
  public final LinearLayout notifsSettingsSaveButtonContainer;

  @NonNull
  public final ProgressRelativeLayout progressRelativeLayout;

  @NonNull
  public final BetterSpinner spinnerSelectedLanguage;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The super call must come first in Java; the views are stored after it, in declaration order.
   */
  public ActivityProfileLanguageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, GlideButton btnSaveChanges,
      LinearLayout notifsSettingsSaveButtonContainer,
      ProgressRelativeLayout progressRelativeLayout, BetterSpinner spinnerSelectedLanguage,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSaveChanges = btnSaveChanges;
    this.notifsSettingsSaveButtonContainer = notifsSettingsSaveButtonContainer;
    this.progressRelativeLayout = progressRelativeLayout;
    this.spinnerSelectedLanguage = spinnerSelectedLanguage;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityProfileLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component; root may be null, in which case attachToRoot has no
    // parent to attach to.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityProfileLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id passed here decides which binding subclass inflateInternal returns, so the
    // result can be typed as ActivityProfileLanguageBinding.
    return ViewDataBinding.<ActivityProfileLanguageBinding>inflateInternal(inflater, R.layout.activity_profile_language, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityProfileLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent, with attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityProfileLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityProfileLanguageBinding>inflateInternal(inflater, R.layout.activity_profile_language, null, false, component);
  }

  public static ActivityProfileLanguageBinding bind(@NonNull View view) {
    // Use this when the activity_profile_language view tree was inflated elsewhere and only the
    // binding is needed.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityProfileLanguageBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the binding is looked up by R.layout.activity_profile_language, the
    // same layout this class describes.
    return (ActivityProfileLanguageBinding)bind(component, view, R.layout.activity_profile_language);
  }
}
