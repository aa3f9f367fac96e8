/*
 * Typed holder for the views of activity_notifications_settings: a toolbar, five SwitchCompat
 * toggles, two SegmentedControl pickers for arrival and departure, a footer with a save button,
 * and a ProgressRelativeLayout. The static bind and inflate overloads all funnel into
 * ViewDataBinding.bind or inflateInternal with that layout id. A subclass passes the found views
 * to the constructor, which keeps them in final fields.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.GlideButton;
import com.glide.io.views.ProgressRelativeLayout;
import com.glide.io.views.SegmentedControl;

public abstract class ActivityNotificationsSettingsBinding extends ViewDataBinding {
  @NonNull
  public final GlideButton btnSave;

  @NonNull
  public final LinearLayout footerView;

  @NonNull
  public final ProgressRelativeLayout progressRelativeLayout;

  @NonNull
  public final SegmentedControl scArrival;

  @NonNull
  public final SegmentedControl scDeparture;

  @NonNull
  public final SwitchCompat swArrival;

  @NonNull
  public final SwitchCompat swBackOfficeChange;

  @NonNull
  public final SwitchCompat swDeparture;

  @NonNull
  public final SwitchCompat swPersonalChange;

  @NonNull
  public final SwitchCompat swPushNotif;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Several arguments share a type: five SwitchCompat and two SegmentedControl. A subclass must
   * pass its views in exactly this order, because a swap would still compile yet bind the wrong
   * toggle.
   */
  public ActivityNotificationsSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, GlideButton btnSave, LinearLayout footerView,
      ProgressRelativeLayout progressRelativeLayout, SegmentedControl scArrival,
      SegmentedControl scDeparture, SwitchCompat swArrival, SwitchCompat swBackOfficeChange,
      SwitchCompat swDeparture, SwitchCompat swPersonalChange, SwitchCompat swPushNotif,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSave = btnSave;
    this.footerView = footerView;
    this.progressRelativeLayout = progressRelativeLayout;
    this.scArrival = scArrival;
    this.scDeparture = scDeparture;
    this.swArrival = swArrival;
    this.swBackOfficeChange = swBackOfficeChange;
    this.swDeparture = swDeparture;
    this.swPersonalChange = swPersonalChange;
    this.swPushNotif = swPushNotif;
    this.toolbar = toolbar;
  }

  /**
   * Binds an existing view with the default component. The view has to be the root of
   * activity_notifications_settings.
   */
  public static ActivityNotificationsSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload, so every path with a parent goes through
    // inflateInternal with this layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityNotificationsSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the layout id choosing this layout's binding class. The component
    // argument is forwarded as is and may be null.
    return (ActivityNotificationsSettingsBinding)bind(component, view, R.layout.activity_notifications_settings);
  }

  @NonNull
  @Deprecated
  public static ActivityNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityNotificationsSettingsBinding)inflateInternal(inflater, R.layout.activity_notifications_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the root comes back detached and the caller must
    // add it to a hierarchy itself.
    return (ActivityNotificationsSettingsBinding)inflateInternal(inflater, R.layout.activity_notifications_settings, 
                              null, false, component);
  }
}
