/*
 * Holds typed references to the views of one technician vehicle row (lock and unlock buttons, a
 * vehicle image, and plate and vehicle name text) so an adapter can fill the row and attach button
 * actions without view lookups. inflate creates the layout and bind wraps an existing root. The
 * forms without a component argument fall through to the component-taking overloads with
 * DataBindingUtil's default component.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.GlideButton;
import com.glide.io.views.WebImageView;

public abstract class RecyclerItemTechnicianVehicleBinding
    extends ViewDataBinding {
  @NonNull
  public final GlideButton btnLock;

  @NonNull
  public final GlideButton btnUnlock;

  @NonNull
  public final WebImageView ivVehicle;

  @NonNull
  public final TextView tvPlateNumber;

  @NonNull
  public final TextView tvVehicleName;

  /**
   * Passes the component, root and field count up to ViewDataBinding and stores each view; the two
   * GlideButton arguments are stored by position, so passing them in the wrong order would swap
   * lock and unlock.
   */
  public RecyclerItemTechnicianVehicleBinding(Object _bindingComponent,
      View _root, int _localFieldCount, GlideButton btnLock, GlideButton btnUnlock,
      WebImageView ivVehicle, TextView tvPlateNumber, TextView tvVehicleName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLock = btnLock;
    this.btnUnlock = btnUnlock;
    this.ivVehicle = ivVehicle;
    this.tvPlateNumber = tvPlateNumber;
    this.tvVehicleName = tvVehicleName;
  }

  @NonNull
  public static RecyclerItemTechnicianVehicleBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent and attachToRoot false, the caller must attach the returned root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecyclerItemTechnicianVehicleBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // For list rows, pass the parent with attachToRoot false so layout params come from the parent
    // while the list still does the attaching.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerItemTechnicianVehicleBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // The cast narrows inflateInternal's generic result to this binding type for the fixed layout.
    return (RecyclerItemTechnicianVehicleBinding)ViewDataBinding.<RecyclerItemTechnicianVehicleBinding>inflateInternal(
        inflater, R.layout.recycler_item_technician_vehicle, null, false,
        component);
  }

  @NonNull
  @Deprecated
  public static RecyclerItemTechnicianVehicleBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (RecyclerItemTechnicianVehicleBinding)ViewDataBinding.<RecyclerItemTechnicianVehicleBinding>inflateInternal(
        inflater, R.layout.recycler_item_technician_vehicle, root, attachToRoot,
        component);
  }

  public static RecyclerItemTechnicianVehicleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecyclerItemTechnicianVehicleBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Only a root view inflated from recycler_item_technician_vehicle matches this binding type.
    return (RecyclerItemTechnicianVehicleBinding)bind(component, view, R.layout.recycler_item_technician_vehicle);
  }
}
