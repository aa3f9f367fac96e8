/*
 * Declares the binding type for the search-results list layout, whose one named view is a
 * RecyclerView. The static inflate and bind overloads without a component pass DataBindingUtil's
 * default component on to the deprecated ones, which hand the layout_list_search_results_view
 * resource to ViewDataBinding.inflateInternal or bind. The constructor only forwards the root and
 * field count to ViewDataBinding and stores the list view.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.glide.io.R;

public abstract class LayoutListSearchResultsViewBinding extends ViewDataBinding {
    /**
     * Set once in the constructor; the subclass passes the view mapped from the layout.
     */
    @NonNull
    public final RecyclerView recyclerView;

    public LayoutListSearchResultsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static LayoutListSearchResultsViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutListSearchResultsViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutListSearchResultsViewBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutListSearchResultsViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true the layout is added to root; root may be null.
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_list_search_results_view, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static LayoutListSearchResultsViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and false leave the inflated view unattached.
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_list_search_results_view, null, false, component);
    }

    @Deprecated
    public static LayoutListSearchResultsViewBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the library's result to this type for the caller.
        return (LayoutListSearchResultsViewBinding) ViewDataBinding.bind(component, view, R.layout.layout_list_search_results_view);
    }
}
