/*
 * Typed holder for the views of activity_payment_information: a toolbar, a PaymentInformationView,
 * and a footer with an add-or-update button, plus a ProgressRelativeLayout. The bind and inflate
 * overloads all reach ViewDataBinding.bind or inflateInternal with that layout id. A subclass
 * passes the found views into the constructor's final fields.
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
import com.glide.io.views.account.payment.PaymentInformationView;

public abstract class ActivityPaymentInformationBinding extends ViewDataBinding {
  @NonNull
  public final GlideButton btnAddOrUpdate;

  @NonNull
  public final LinearLayout footerView;

  @NonNull
  public final PaymentInformationView paymentInformationView;

  @NonNull
  public final ProgressRelativeLayout progressRelativeLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The two custom view types and the GlideButton differ in type, but the LinearLayout and the
   * ProgressRelativeLayout must still arrive in this exact order.
   */
  public ActivityPaymentInformationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, GlideButton btnAddOrUpdate, LinearLayout footerView,
      PaymentInformationView paymentInformationView, ProgressRelativeLayout progressRelativeLayout,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddOrUpdate = btnAddOrUpdate;
    this.footerView = footerView;
    this.paymentInformationView = paymentInformationView;
    this.progressRelativeLayout = progressRelativeLayout;
    this.toolbar = toolbar;
  }

  /**
   * Wraps an existing activity_payment_information root using the default component.
   */
  public static ActivityPaymentInformationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityPaymentInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Routes through the four-argument overload with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPaymentInformationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only because the given layout id selects this binding class.
    return (ActivityPaymentInformationBinding)bind(component, view, R.layout.activity_payment_information);
  }

  @NonNull
  @Deprecated
  public static ActivityPaymentInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityPaymentInformationBinding)inflateInternal(inflater, R.layout.activity_payment_information, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPaymentInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPaymentInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false return a detached root.
    return (ActivityPaymentInformationBinding)inflateInternal(inflater, R.layout.activity_payment_information, 
                              null, false, component);
  }
}
