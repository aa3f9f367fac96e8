/*
 * Typed holder for the views of the activity_member_profiles layout: a toolbar, an active-profile
 * container with its MemberProfileView, an other-profiles container, and a footer with the
 * add-profile button. Every static bind and inflate overload ends in ViewDataBinding.bind or
 * inflateInternal with R.layout.activity_member_profiles. A subclass supplies the already-found
 * views through the constructor, which stores them in final fields.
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
import com.glide.io.views.MemberProfileView;
import com.glide.io.views.ProgressRelativeLayout;

public abstract class ActivityMemberProfilesBinding extends ViewDataBinding {
  @NonNull
  public final GlideButton btnAddProfile;

  @NonNull
  public final LinearLayout footerView;

  @NonNull
  public final LinearLayout layoutActiveProfileContainer;

  @NonNull
  public final LinearLayout layoutOtherProfiles;

  @NonNull
  public final LinearLayout layoutOtherProfilesContainer;

  @NonNull
  public final ProgressRelativeLayout progressRelativeLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MemberProfileView viewActiveProfile;

  /**
   * The four LinearLayout arguments share one type, so a caller that swaps their order still
   * compiles but fills the wrong fields. _localFieldCount goes unchanged to ViewDataLinding's
   * constructor.
   */
  public ActivityMemberProfilesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GlideButton btnAddProfile, LinearLayout footerView,
      LinearLayout layoutActiveProfileContainer, LinearLayout layoutOtherProfiles,
      LinearLayout layoutOtherProfilesContainer, ProgressRelativeLayout progressRelativeLayout,
      Toolbar toolbar, MemberProfileView viewActiveProfile) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddProfile = btnAddProfile;
    this.footerView = footerView;
    this.layoutActiveProfileContainer = layoutActiveProfileContainer;
    this.layoutOtherProfiles = layoutOtherProfiles;
    this.layoutOtherProfilesContainer = layoutOtherProfilesContainer;
    this.progressRelativeLayout = progressRelativeLayout;
    this.toolbar = toolbar;
    this.viewActiveProfile = viewActiveProfile;
  }

  /**
   * Binds an already inflated view using DataBindingUtil's default component. The view must be the
   * root of activity_member_profiles.
   */
  public static ActivityMemberProfilesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMemberProfilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMemberProfilesBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds because the layout id passed here selects this layout's binding class.
    return (ActivityMemberProfilesBinding)bind(component, view, R.layout.activity_member_profiles);
  }

  @NonNull
  @Deprecated
  public static ActivityMemberProfilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityMemberProfilesBinding)inflateInternal(inflater, R.layout.activity_member_profiles, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMemberProfilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMemberProfilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // There is no parent and attachToRoot is false, so the returned root is detached and no parent
    // layout params are applied to it.
    return (ActivityMemberProfilesBinding)inflateInternal(inflater, R.layout.activity_member_profiles, 
                              null, false, component);
  }
}
