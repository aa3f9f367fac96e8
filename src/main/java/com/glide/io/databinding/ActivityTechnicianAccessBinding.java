/*
 * Holds final references to the eight views of the activity_technician_access layout: a back
 * button, a plate-number EditText and its label, a RecyclerView, a SwipeRefreshLayout, a
 * MaterialCardView top bar, a no-results container and the root ProgressRelativeLayout. Callers
 * obtain it through inflate, which builds the tree from R.layout.activity_technician_access, or
 * through bind, which wraps a tree that already exists. Overloads without a component fetch
 * DataBindingUtil's default component and forward to the deprecated versions that take it as
 * Object, so every path ends in inflateInternal or ViewDataBinding.bind.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.glide.io.R;
import com.glide.io.views.ProgressRelativeLayout;
import com.google.android.material.card.MaterialCardView;

public abstract class ActivityTechnicianAccessBinding extends ViewDataBinding {
  /**
   * Every view field is final and assigned only in the constructor, so callers can hold the
   * references for the lifetime of the binding.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final EditText etPlateNumber;

  @NonNull
  public final ProgressRelativeLayout progressRelativeLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialCardView topBar;

  @NonNull
  public final TextView tvTypePlateNumber;

  @NonNull
  public final LinearLayout viewNoSearchResults;

  /**
   * Eight view arguments follow the three base ones in field order; a subclass must keep that
   * order when passing views.
   */
  public ActivityTechnicianAccessBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView btnBack, EditText etPlateNumber,
      ProgressRelativeLayout progressRelativeLayout, RecyclerView recyclerView,
      SwipeRefreshLayout swipeRefreshLayout, MaterialCardView topBar, TextView tvTypePlateNumber,
      LinearLayout viewNoSearchResults) {
    // Java requires the super call first; it stores the component, root and field count before the
    // views are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.etPlateNumber = etPlateNumber;
    this.progressRelativeLayout = progressRelativeLayout;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.topBar = topBar;
    this.tvTypePlateNumber = tvTypePlateNumber;
    this.viewNoSearchResults = viewNoSearchResults;
  }

  @NonNull
  public static ActivityTechnicianAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component; with attachToRoot true the new layout becomes a child of root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityTechnicianAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_technician_access and returns the binding type
    // registered for that id.
    return ViewDataBinding.<ActivityTechnicianAccessBinding>inflateInternal(inflater, R.layout.activity_technician_access, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTechnicianAccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the returned root is not yet placed in
    // any hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityTechnicianAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityTechnicianAccessBinding>inflateInternal(inflater, R.layout.activity_technician_access, null, false, component);
  }

  public static ActivityTechnicianAccessBinding bind(@NonNull View view) {
    // The view must be the root of an activity_technician_access tree that has already been
    // inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityTechnicianAccessBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup by R.layout.activity_technician_access is what lets the result be cast to this
    // class.
    return (ActivityTechnicianAccessBinding)bind(component, view, R.layout.activity_technician_access);
  }
}
