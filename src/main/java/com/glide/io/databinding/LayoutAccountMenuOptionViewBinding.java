/*
 * Exposes three views of the layout_account_menu_option_view layout, a status icon, a LinearLayout
 * and a title text, as final fields. Static inflate methods create the hierarchy with that layout
 * id through inflateInternal. The bind methods wrap an existing view instead. Each overload that
 * takes no component passes DataBindingUtil's default one and forwards to the deprecated form.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public abstract class LayoutAccountMenuOptionViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivStatus;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView tvTitle;

  /**
   * The subclass supplies the views already cast; this only stores them after the base class is
   * set up with the component, root and watched-field count.
   */
  public LayoutAccountMenuOptionViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivStatus, LinearLayout linearLayout, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivStatus = ivStatus;
    this.linearLayout = linearLayout;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static LayoutAccountMenuOptionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutAccountMenuOptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the result stands alone until the
    // caller adds it somewhere.
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_account_menu_option_view, null, false,
        component);
  }

  @NonNull
  public static LayoutAccountMenuOptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing the intended parent here lets the inflater use its layout params; attachToRoot
    // decides whether the view is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutAccountMenuOptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_account_menu_option_view, root, attachToRoot, component);
  }

  public static LayoutAccountMenuOptionViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutAccountMenuOptionViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must come from layout_account_menu_option_view for this cast to hold.
    return (LayoutAccountMenuOptionViewBinding)bind(component, view, R.layout.layout_account_menu_option_view);
  }
}
