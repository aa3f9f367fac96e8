/*
 * Holds typed references to the views of one search-result list row (a book button, fuel level
 * icon and text, a vehicle image, and text for parking name, plate, price and vehicle name) so
 * callers can fill the row without looking views up. The static inflate overloads create the row's
 * layout and return its binding, and bind wraps a view already inflated from that layout.
 * Overloads without a component argument pass DataBindingUtil's default component to the
 * deprecated overloads that take one, so every path ends in ViewDataBinding's inflateInternal or
 * bind with this layout resource.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.GlideButton;
import com.glide.io.views.WebImageView;

public abstract class RecyclerItemListSearchResultItemBinding
    extends ViewDataBinding {
  @NonNull
  public final GlideButton btnBook;

  @NonNull
  public final ImageView ivFuelLevel;

  @NonNull
  public final WebImageView ivVehicle;

  @NonNull
  public final TextView tvFuelLevel;

  @NonNull
  public final TextView tvParkingName;

  @NonNull
  public final TextView tvPlateNumber;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvVehicleName;

  /**
   * Hands the component, root view and local field count to ViewDataBinding and keeps each child
   * view in its final field; the three TextView-typed arguments after tvFuelLevel are stored
   * strictly by position, so swapping two arguments swaps which field points at which view.
   */
  public RecyclerItemListSearchResultItemBinding(Object _bindingComponent,
      View _root, int _localFieldCount, GlideButton btnBook, ImageView ivFuelLevel,
      WebImageView ivVehicle, TextView tvFuelLevel, TextView tvParkingName,
      TextView tvPlateNumber, TextView tvPrice, TextView tvVehicleName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBook = btnBook;
    this.ivFuelLevel = ivFuelLevel;
    this.ivVehicle = ivVehicle;
    this.tvFuelLevel = tvFuelLevel;
    this.tvParkingName = tvParkingName;
    this.tvPlateNumber = tvPlateNumber;
    this.tvPrice = tvPrice;
    this.tvVehicleName = tvVehicleName;
  }

  @NonNull
  public static RecyclerItemListSearchResultItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root to
    // a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecyclerItemListSearchResultItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Use this form from a list adapter, passing the parent and false, so the row gets the
    // parent's layout params without being attached twice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerItemListSearchResultItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // The cast narrows inflateInternal's generic result to this binding type for the fixed row
    // layout.
    return (RecyclerItemListSearchResultItemBinding)ViewDataBinding.<RecyclerItemListSearchResultItemBinding>inflateInternal(
        inflater, R.layout.recycler_item_list_search_result_item, null, false,
        component);
  }

  @NonNull
  @Deprecated
  public static RecyclerItemListSearchResultItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (RecyclerItemListSearchResultItemBinding)ViewDataBinding.<RecyclerItemListSearchResultItemBinding>inflateInternal(
        inflater, R.layout.recycler_item_list_search_result_item, root,
        attachToRoot, component);
  }

  public static RecyclerItemListSearchResultItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecyclerItemListSearchResultItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of the same row layout; the layout id is what ties the view to
    // this binding type.
    return (RecyclerItemListSearchResultItemBinding)bind(component, view, R.layout.recycler_item_list_search_result_item);
  }
}
