/*
 * Exposes the views of the fragment_my_account layout: ten AccountMenuOptionView rows, the
 * active-profile block, the name, status and log-out texts, the scroll container and the
 * manage-profiles card. The constructor takes these views in the same alphabetical order as the
 * fields and stores each one. A subclass that locates the views must therefore pass them in
 * exactly that order. The static inflate and bind methods reach the base class with this layout id
 * and use the default component when none is given.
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
import com.glide.io.views.account.AccountMenuOptionView;
import com.google.android.material.card.MaterialCardView;

public abstract class FragmentMyAccountBinding extends ViewDataBinding {
  /**
   * All ten amov fields share one type, so passing two of them in swapped order to the constructor
   * still compiles and binds the wrong row to the wrong field.
   */
  @NonNull
  public final AccountMenuOptionView amovAdditionalInformation;

  @NonNull
  public final AccountMenuOptionView amovChangePassword;

  @NonNull
  public final AccountMenuOptionView amovDrivingLicence;

  @NonNull
  public final AccountMenuOptionView amovIdentityDocument;

  @NonNull
  public final AccountMenuOptionView amovNotificationsAndAlerts;

  @NonNull
  public final AccountMenuOptionView amovPaymentInformation;

  @NonNull
  public final AccountMenuOptionView amovPersonalInformation;

  @NonNull
  public final AccountMenuOptionView amovProfileLanguage;

  @NonNull
  public final AccountMenuOptionView amovSelfie;

  @NonNull
  public final AccountMenuOptionView amovTechnicianAccess;

  /**
   * layoutActiveProfile and the three tvActiveProfile or tvChangeActiveProfile texts make up the
   * active-profile block; they are plain views with no binding expressions attached here.
   */
  @NonNull
  public final LinearLayout layoutActiveProfile;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvActiveProfile;

  @NonNull
  public final TextView tvActiveProfileTitle;

  @NonNull
  public final TextView tvChangeActiveProfile;

  @NonNull
  public final TextView tvLogOut;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final MaterialCardView viewManageProfiles;

  /**
   * Nineteen views follow the three base-class arguments, ten menu rows, one LinearLayout, one
   * ScrollView, six TextViews and one card, and each is stored unchecked in the field of the same
   * name.
   */
  public FragmentMyAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AccountMenuOptionView amovAdditionalInformation, AccountMenuOptionView amovChangePassword,
      AccountMenuOptionView amovDrivingLicence, AccountMenuOptionView amovIdentityDocument,
      AccountMenuOptionView amovNotificationsAndAlerts,
      AccountMenuOptionView amovPaymentInformation, AccountMenuOptionView amovPersonalInformation,
      AccountMenuOptionView amovProfileLanguage, AccountMenuOptionView amovSelfie,
      AccountMenuOptionView amovTechnicianAccess, LinearLayout layoutActiveProfile,
      ScrollView scrollView, TextView tvActiveProfile, TextView tvActiveProfileTitle,
      TextView tvChangeActiveProfile, TextView tvLogOut, TextView tvName, TextView tvStatus,
      MaterialCardView viewManageProfiles) {
    // _localFieldCount goes to the base class untouched.
    super(_bindingComponent, _root, _localFieldCount);
    this.amovAdditionalInformation = amovAdditionalInformation;
    this.amovChangePassword = amovChangePassword;
    this.amovDrivingLicence = amovDrivingLicence;
    this.amovIdentityDocument = amovIdentityDocument;
    this.amovNotificationsAndAlerts = amovNotificationsAndAlerts;
    this.amovPaymentInformation = amovPaymentInformation;
    this.amovPersonalInformation = amovPersonalInformation;
    this.amovProfileLanguage = amovProfileLanguage;
    this.amovSelfie = amovSelfie;
    this.amovTechnicianAccess = amovTechnicianAccess;
    this.layoutActiveProfile = layoutActiveProfile;
    this.scrollView = scrollView;
    this.tvActiveProfile = tvActiveProfile;
    this.tvActiveProfileTitle = tvActiveProfileTitle;
    this.tvChangeActiveProfile = tvChangeActiveProfile;
    this.tvLogOut = tvLogOut;
    this.tvName = tvName;
    this.tvStatus = tvStatus;
    this.viewManageProfiles = viewManageProfiles;
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the shortest form: it uses no parent and the default component, and it goes through
    // the deprecated overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the hierarchy is built unattached, so layout params that would
    // come from a parent are not applied.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_my_account, null, false, component);
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Pass the real container with attachToRoot false to get its layout params without adding the
    // view; passing true adds the view to the container as well.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_my_account, root, attachToRoot, component);
  }

  public static FragmentMyAccountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMyAccountBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from fragment_my_account, because the base class is told that layout id
    // and the result is cast to this binding type.
    return (FragmentMyAccountBinding)bind(component, view, R.layout.fragment_my_account);
  }
}
