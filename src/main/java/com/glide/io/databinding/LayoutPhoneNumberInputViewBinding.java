/*
 * Holds typed references to the three views of the phone number input layout: an EditText for the
 * number, a BetterSpinner for the code and a TextView title. It provides bind and inflate entry
 * points for R.layout.layout_phone_number_input_view. Each overload without a component argument
 * supplies DataBindingUtil.getDefaultComponent() and forwards to a deprecated overload. That
 * overload calls ViewDataBinding.bind or inflateInternal and casts the result to this type.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.weiwangcn.betterspinner.library.BetterSpinner;

public abstract class LayoutPhoneNumberInputViewBinding extends ViewDataBinding {
  @NonNull
  public final EditText etPhoneNumber;

  @NonNull
  public final BetterSpinner spinnerPhoneCode;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the views it is given; the order is EditText, then spinner, then title. A subclass must
   * pass views that it has already looked up.
   */
  public LayoutPhoneNumberInputViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText etPhoneNumber, BetterSpinner spinnerPhoneCode,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etPhoneNumber = etPhoneNumber;
    this.spinnerPhoneCode = spinnerPhoneCode;
    this.tvTitle = tvTitle;
  }

  /**
   * Wraps an already inflated root of the phone number layout, using the default binding
   * component.
   */
  public static LayoutPhoneNumberInputViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutPhoneNumberInputViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutPhoneNumberInputViewBinding)bind(component, view, R.layout.layout_phone_number_input_view);
  }

  @NonNull
  public static LayoutPhoneNumberInputViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflation with no parent; the root view comes back unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutPhoneNumberInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true and root is non-null, the inflated layout is added to root;
    // otherwise root only informs layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutPhoneNumberInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (LayoutPhoneNumberInputViewBinding)inflateInternal(inflater, R.layout.layout_phone_number_input_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutPhoneNumberInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The cast is safe only because inflateInternal is asked for this class's own layout id.
    return (LayoutPhoneNumberInputViewBinding)inflateInternal(inflater, R.layout.layout_phone_number_input_view, null, false, component);
  }
}
