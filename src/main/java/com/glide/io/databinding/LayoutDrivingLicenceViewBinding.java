/*
 * Gives typed access to the ten views of layout_driving_licence_view, mostly date, switch, text
 * and image input views from the app's own input package, inside a scroll view. Callers either
 * inflate the layout or wrap a view tree that already holds it. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with this layout's id, both bind overloads end in
 * ViewDataBinding.bind, and DataBindingUtil's default component fills in when none is given. The
 * fields are final and set once, so the binding cannot be pointed at other views later.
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
import com.glide.io.views.input.DateInputView;
import com.glide.io.views.input.ImageInputView;
import com.glide.io.views.input.SwitchInputView;
import com.glide.io.views.input.TextInputView;

public abstract class LayoutDrivingLicenceViewBinding extends ViewDataBinding {
  @NonNull
  public final DateInputView divExpirationDate;

  @NonNull
  public final DateInputView divIssueDate;

  @NonNull
  public final ImageInputView iivLicenceBack;

  @NonNull
  public final ImageInputView iivLicenceFront;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SwitchInputView sivNoExpirationDate;

  @NonNull
  public final TextInputView tivIssuePlace;

  @NonNull
  public final TextInputView tivLicenceNumber;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameters come in alphabetical field order after the base-class trio, and a subclass must
   * pass each view in that exact position. The two DateInputView, two ImageInputView and two
   * TextInputView parameters share types, so a swap would compile but wire the wrong view.
   */
  public LayoutDrivingLicenceViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, DateInputView divExpirationDate, DateInputView divIssueDate,
      ImageInputView iivLicenceBack, ImageInputView iivLicenceFront, ImageView ivAvatar,
      ScrollView scrollView, SwitchInputView sivNoExpirationDate, TextInputView tivIssuePlace,
      TextInputView tivLicenceNumber, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divExpirationDate = divExpirationDate;
    this.divIssueDate = divIssueDate;
    this.iivLicenceBack = iivLicenceBack;
    this.iivLicenceFront = iivLicenceFront;
    this.ivAvatar = ivAvatar;
    this.scrollView = scrollView;
    this.sivNoExpirationDate = sivNoExpirationDate;
    this.tivIssuePlace = tivIssuePlace;
    this.tivLicenceNumber = tivLicenceNumber;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static LayoutDrivingLicenceViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Use this overload to inflate against a parent: with attachToRoot false, the parent only
   * supplies layout parameters.
   */
  @NonNull
  public static LayoutDrivingLicenceViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutDrivingLicenceViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutDrivingLicenceViewBinding>inflateInternal(inflater, R.layout.layout_driving_licence_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutDrivingLicenceViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutDrivingLicenceViewBinding>inflateInternal(inflater, R.layout.layout_driving_licence_view, null, false, component);
  }

  public static LayoutDrivingLicenceViewBinding bind(@NonNull View view) {
    // Uses the default component for an already inflated view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutDrivingLicenceViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutDrivingLicenceViewBinding)bind(component, view, R.layout.layout_driving_licence_view);
  }
}
