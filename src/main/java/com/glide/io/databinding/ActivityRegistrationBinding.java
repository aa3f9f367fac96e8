/*
 * Binds the eleven views of the activity_registration layout, from the top bar and back button to
 * the breadcrumb, footer and next button, into one object with final fields. Callers create it
 * through inflate, which builds the view tree, or through bind, which wraps a tree that already
 * exists; both pass R.layout.activity_registration to ViewDataBinding.
 * ActivityRegistrationBindingImpl is the concrete subclass that finds these views and hands them
 * to the constructor. The overloads without a component parameter insert DataBindingUtil's default
 * component before delegating.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.BreadcrumbView;
import com.glide.io.views.GlideButton;
import com.glide.io.views.ProgressRelativeLayout;

public abstract class ActivityRegistrationBinding extends ViewDataBinding {
  /**
   * Each field is final and set exactly once in the constructor, from the view the subclass found
   * in the inflated tree.
   */
  @NonNull
  public final BreadcrumbView breadcrumbView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final GlideButton btnNext;

  @NonNull
  public final LinearLayout footerView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ProgressRelativeLayout progressRelativeLayout;

  /**
   * Typed as a plain View, so only View methods are available on the separator without a cast.
   */
  @NonNull
  public final View separatorView;

  @NonNull
  public final RelativeLayout topView;

  @NonNull
  public final TextView tvCompanyName;

  @NonNull
  public final TextView tvCreateAccountFor;

  @NonNull
  public final TextView tvUpdateProfile;

  /**
   * Eleven view arguments follow the three base arguments and must match the field order; swapping
   * two of the same type, such as the three TextViews, would still compile but bind the wrong
   * views.
   */
  public ActivityRegistrationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BreadcrumbView breadcrumbView, ImageView btnBack, GlideButton btnNext,
      LinearLayout footerView, LinearLayout linearLayout, ProgressRelativeLayout progressRelativeLayout,
      View separatorView, RelativeLayout topView, TextView tvCompanyName,
      TextView tvCreateAccountFor, TextView tvUpdateProfile) {
    super(_bindingComponent, _root, _localFieldCount);
    this.breadcrumbView = breadcrumbView;
    this.btnBack = btnBack;
    this.btnNext = btnNext;
    this.footerView = footerView;
    this.linearLayout = linearLayout;
    this.progressRelativeLayout = progressRelativeLayout;
    this.separatorView = separatorView;
    this.topView = topView;
    this.tvCompanyName = tvCompanyName;
    this.tvCreateAccountFor = tvCreateAccountFor;
    this.tvUpdateProfile = tvUpdateProfile;
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component; with attachToRoot true the layout is inflated straight into
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_registration and returns the binding created for
    // that layout id.
    return ViewDataBinding.<ActivityRegistrationBinding>inflateInternal(inflater, R.layout.activity_registration, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and must be placed by the caller.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityRegistrationBinding>inflateInternal(inflater, R.layout.activity_registration, null, false, component);
  }

  public static ActivityRegistrationBinding bind(@NonNull View view) {
    // Expects view to be the root of an activity_registration tree that has already been inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityRegistrationBinding bind(@NonNull View view, @Nullable Object component) {
    // Looking the binding up by R.layout.activity_registration is what makes the cast to this type
    // valid.
    return (ActivityRegistrationBinding)bind(component, view, R.layout.activity_registration);
  }
}
