/*
 * Abstract binding for recycler_item_list_search_result_header that gives direct access to its
 * distance and parking-name TextViews. The non-deprecated inflate and bind overloads add
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated ones. Those call
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the layout id. The data binding
 * library builds the returned instance; RecyclerItemListSearchResultHeaderBindingImpl is the
 * subclass that finds the views and calls this constructor.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public abstract class RecyclerItemListSearchResultHeaderBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvDistance;
    @NonNull
    public final TextView tvParkingName;

    /**
     * The parameter order is tvDistance then tvParkingName, and the subclass passes its slots to
     * match: slot 2 before slot 1.
     */
    public RecyclerItemListSearchResultHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView tvDistance, TextView tvParkingName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvDistance = tvDistance;
        this.tvParkingName = tvParkingName;
    }

    @NonNull
    public static RecyclerItemListSearchResultHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // When attachToRoot is true the inflated view joins root immediately; when false, root
        // only lends its layout parameters.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecyclerItemListSearchResultHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static RecyclerItemListSearchResultHeaderBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RecyclerItemListSearchResultHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.recycler_item_list_search_result_header, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static RecyclerItemListSearchResultHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent means the root's layout_ attributes are ignored during inflation.
        return ViewDataBinding.inflateInternal(inflater, R.layout.recycler_item_list_search_result_header, null, false, component);
    }

    @Deprecated
    public static RecyclerItemListSearchResultHeaderBinding bind(@NonNull View view, @Nullable Object component) {
        return (RecyclerItemListSearchResultHeaderBinding) ViewDataBinding.bind(component, view, R.layout.recycler_item_list_search_result_header);
    }
}
