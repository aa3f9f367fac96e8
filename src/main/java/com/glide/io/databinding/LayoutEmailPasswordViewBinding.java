/*
 * Gives typed access to the email field, password field and scroll view of
 * layout_email_password_view, either by inflating that layout or by binding to a tree that already
 * holds it. Each inflate overload leads to ViewDataBinding.inflateInternal with this layout's id,
 * and each bind overload leads to ViewDataBinding.bind. DataBindingUtil's default component is
 * used when the caller passes none.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public abstract class LayoutEmailPasswordViewBinding extends ViewDataBinding {
  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Subclasses pass the three views already found. The base class receives the component, root and
   * observable-field count before the fields are stored.
   */
  public LayoutEmailPasswordViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText etEmail, EditText etPassword, ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.scrollView = scrollView;
  }

  @NonNull
  public static LayoutEmailPasswordViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutEmailPasswordViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing root with attachToRoot false gives the layout its parent's layout parameters without
    // adding it to the parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutEmailPasswordViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutEmailPasswordViewBinding>inflateInternal(inflater, R.layout.layout_email_password_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutEmailPasswordViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutEmailPasswordViewBinding>inflateInternal(inflater, R.layout.layout_email_password_view, null, false, component);
  }

  public static LayoutEmailPasswordViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutEmailPasswordViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind chooses the returned object's concrete type from the layout id, and the result
    // is cast here.
    return (LayoutEmailPasswordViewBinding)bind(component, view, R.layout.layout_email_password_view);
  }
}
