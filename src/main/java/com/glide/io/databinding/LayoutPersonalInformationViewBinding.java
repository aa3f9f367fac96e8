/*
 * Exposes the views of the personal information layout as final, typed fields. It offers static
 * ways to get an instance, either by inflating R.layout.layout_personal_information_view or by
 * binding a view that is already inflated. Each non-deprecated overload fills in
 * DataBindingUtil.getDefaultComponent() and forwards to a deprecated overload that takes an
 * explicit component. Every path therefore ends in ViewDataBinding.bind or inflateInternal with
 * the same layout id. The class is abstract and its constructor only stores the views it is
 * handed, so the subclass that instantiates it must find them first.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.input.CheckmarkInputView;
import com.glide.io.views.input.CountryDependedTextInputView;
import com.glide.io.views.input.CountryInputView;
import com.glide.io.views.input.DateInputView;
import com.glide.io.views.input.PhoneNumberInputView;
import com.glide.io.views.input.SegmentedInputView;
import com.glide.io.views.input.TextInputView;

public abstract class LayoutPersonalInformationViewBinding extends ViewDataBinding {
  @NonNull
  public final CheckmarkInputView chivCommercialPurposes;

  @NonNull
  public final CheckmarkInputView chivPrivacyPolicy;

  @NonNull
  public final CheckmarkInputView chivTermsOfSubscription;

  @NonNull
  public final CheckmarkInputView chivTermsOfUse;

  @NonNull
  public final CountryInputView countryInputView;

  @NonNull
  public final DateInputView divBirthday;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final PhoneNumberInputView phoneNumberInputView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SegmentedInputView sivCivility;

  @NonNull
  public final CountryDependedTextInputView tivAddress;

  @NonNull
  public final CountryDependedTextInputView tivCity;

  @NonNull
  public final TextInputView tivEmail;

  @NonNull
  public final TextInputView tivFirstName;

  @NonNull
  public final TextInputView tivLastName;

  @NonNull
  public final TextInputView tivPlaceOfBirth;

  @NonNull
  public final CountryDependedTextInputView tivPostalCode;

  @NonNull
  public final TextView tvTitle;

  /**
   * Arguments arrive in the same order as the fields. Several share a type: four
   * CheckmarkInputView, three CountryDependedTextInputView and four TextInputView. Swapping two of
   * them still compiles but wires a field to the wrong view.
   */
  public LayoutPersonalInformationViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckmarkInputView chivCommercialPurposes,
      CheckmarkInputView chivPrivacyPolicy, CheckmarkInputView chivTermsOfSubscription,
      CheckmarkInputView chivTermsOfUse, CountryInputView countryInputView,
      DateInputView divBirthday, ImageView ivAvatar, PhoneNumberInputView phoneNumberInputView,
      ScrollView scrollView, SegmentedInputView sivCivility,
      CountryDependedTextInputView tivAddress, CountryDependedTextInputView tivCity,
      TextInputView tivEmail, TextInputView tivFirstName, TextInputView tivLastName,
      TextInputView tivPlaceOfBirth, CountryDependedTextInputView tivPostalCode, TextView tvTitle) {
    // _localFieldCount tells ViewDataBinding how many observable fields this binding can track; it
    // sizes that tracking before any view is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.chivCommercialPurposes = chivCommercialPurposes;
    this.chivPrivacyPolicy = chivPrivacyPolicy;
    this.chivTermsOfSubscription = chivTermsOfSubscription;
    this.chivTermsOfUse = chivTermsOfUse;
    this.countryInputView = countryInputView;
    this.divBirthday = divBirthday;
    this.ivAvatar = ivAvatar;
    this.phoneNumberInputView = phoneNumberInputView;
    this.scrollView = scrollView;
    this.sivCivility = sivCivility;
    this.tivAddress = tivAddress;
    this.tivCity = tivCity;
    this.tivEmail = tivEmail;
    this.tivFirstName = tivFirstName;
    this.tivLastName = tivLastName;
    this.tivPlaceOfBirth = tivPlaceOfBirth;
    this.tivPostalCode = tivPostalCode;
    this.tvTitle = tvTitle;
  }

  /**
   * Binds to a view already inflated from layout_personal_information_view, using whatever default
   * component DataBindingUtil holds, which may be null.
   */
  public static LayoutPersonalInformationViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutPersonalInformationViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because the base bind returns a plain ViewDataBinding; the layout id
    // passed here states which layout the view is expected to come from.
    return (LayoutPersonalInformationViewBinding)bind(component, view, R.layout.layout_personal_information_view);
  }

  /**
   * Inflates without a parent: the delegate passes a null root and attachToRoot false. The
   * returned root view is detached, and the caller must add it to a hierarchy.
   */
  @NonNull
  public static LayoutPersonalInformationViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With a non-null root and attachToRoot true, the inflated layout is added to root. With false,
   * root only supplies layout parameters.
   */
  @NonNull
  public static LayoutPersonalInformationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutPersonalInformationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (LayoutPersonalInformationViewBinding)inflateInternal(inflater, R.layout.layout_personal_information_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutPersonalInformationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument overload with root null and attachToRoot false.
    return (LayoutPersonalInformationViewBinding)inflateInternal(inflater, R.layout.layout_personal_information_view, null, false, component);
  }
}
