/*
 * Exposes the sign-up button, the content container and the email field of the fragment_sso_email
 * layout as final fields. The static inflate overloads all reach inflateInternal with that layout
 * id, and bind attaches to a view that was already inflated. Overloads without a component
 * argument fall back to DataBindingUtil's default component.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.GlideButton;

public abstract class FragmentSsoEmailBinding extends ViewDataBinding {
  @NonNull
  public final GlideButton btnSignUp;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AppCompatEditText etEmail;

  /**
   * The three views are stored in the order given; a subclass such as the Impl class casts them
   * from its mapped array before calling this.
   */
  public FragmentSsoEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GlideButton btnSignUp, LinearLayout contentLayout, AppCompatEditText etEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSignUp = btnSignUp;
    this.contentLayout = contentLayout;
    this.etEmail = etEmail;
  }

  @NonNull
  public static FragmentSsoEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSsoEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the caller owns placing the root.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_sso_email, null, false, component);
  }

  @NonNull
  public static FragmentSsoEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The non-deprecated three-argument form fills in the default component and forwards to the
    // four-argument form below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSsoEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_sso_email, root, attachToRoot, component);
  }

  public static FragmentSsoEmailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSsoEmailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_sso_email, the layout id passed
    // alongside it.
    return (FragmentSsoEmailBinding)bind(component, view, R.layout.fragment_sso_email);
  }
}
