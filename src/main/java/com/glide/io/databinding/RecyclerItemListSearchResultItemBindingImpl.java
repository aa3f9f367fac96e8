/*
 * Implementation of the search result item binding that finds nine views, the root LinearLayout
 * and eight children with ids, and binds no data to them. sViewsWithIds fixes each id's slot in
 * the array returned by mapBindings. The second constructor casts each slot to its view type and
 * passes the eight children to the parent. Afterwards only mDirtyFlags changes: invalidateAll sets
 * it and requests a rebind, and executeBindings clears it.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class RecyclerItemListSearchResultItemBindingImpl extends RecyclerItemListSearchResultItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_vehicle, 1);
        sViewsWithIds.put(R.id.tv_vehicle_name, 2);
        sViewsWithIds.put(R.id.tv_plate_number, 3);
        sViewsWithIds.put(R.id.tv_parking_name, 4);
        sViewsWithIds.put(R.id.iv_fuel_level, 5);
        sViewsWithIds.put(R.id.tv_fuel_level, 6);
        sViewsWithIds.put(R.id.tv_price, 7);
        sViewsWithIds.put(R.id.btn_book, 8);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    public long mDirtyFlags = -1;

    public RecyclerItemListSearchResultItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 9 covers slot 0 for the root plus slots 1 to 8 from sViewsWithIds; the count must be
        // greater than the highest slot number.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public RecyclerItemListSearchResultItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in alphabetical order of their view ids: btn_book (8), iv_fuel_level
        // (5), iv_vehicle (1), tv_fuel_level (6), and on to tv_vehicle_name (2). Each cast throws
        // ClassCastException if the layout holds a different view type at that id.
        super(bindingComponent, root, 0
            , (com.glide.io.views.GlideButton) bindings[8]
            , (android.widget.ImageView) bindings[5]
            , (com.glide.io.views.WebImageView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
