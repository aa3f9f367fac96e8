/*
 * Builds the technician access screen's binding from an inflated view tree and tracks in one flag
 * word whether a rebind is pending. The static table assigns seven view ids to slots 1 to 7 of the
 * array that mapBindings fills, with the root in slot 0. The three-argument constructor casts each
 * slot to its view type for the abstract parent. The layout binds no variables or observable
 * fields, so executeBindings only clears the flags, and invalidateAll sets them and asks for a
 * rebind.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class ActivityTechnicianAccessBindingImpl extends ActivityTechnicianAccessBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each slot number here must match the index cast in the three-argument constructor:
        // et_plate_number goes to slot 3, which is cast to EditText, and recycler_view goes to
        // slot 7, which is cast to RecyclerView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_bar, 1);
        sViewsWithIds.put(com.rcimobility.engie.carsharing.R.id.btn_back, 2);
        sViewsWithIds.put(R.id.et_plate_number, 3);
        sViewsWithIds.put(R.id.view_no_search_results, 4);
        sViewsWithIds.put(R.id.tv_type_plate_number, 5);
        sViewsWithIds.put(R.id.swipe_refresh_layout, 6);
        sViewsWithIds.put(R.id.recycler_view, 7);
    }

    public ActivityTechnicianAccessBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array needs 8 slots, one for the root at index 0 and one for each of the seven ids
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public ActivityTechnicianAccessBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (com.glide.io.views.ProgressRelativeLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[6]
            , (com.google.android.material.card.MaterialCardView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            );
        // Slot 0 is the root itself, passed to the parent as progressRelativeLayout; its tag is
        // cleared once the views have been mapped.
        this.progressRelativeLayout.setTag(null);
        setRootTag(root);
        // Field initializers have already set the flags to all ones before this body runs, so this
        // call leaves them at 1, and hasPendingBindings reports true until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0x0L;
        }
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
    public boolean onFieldChange(int localFieldId, @Nullable Object variable, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

        @Override
        public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
        }

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
