/*
 * Concrete binding for activity_registration: it finds the eleven views by id, passes them to the
 * parent constructor and runs a dirty-flag cycle that has no bound variables. mDirtyFlags is the
 * shared state: invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it,
 * each under the object's lock.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.glide.io.R;

public class ActivityRegistrationBindingImpl extends ActivityRegistrationBinding {

    /**
     * sIncludes is null because the layout includes no other layouts; sViewsWithIds maps each view
     * id to its slot in the bindings array, with slot 0 kept for the root.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_view, 1);
        sViewsWithIds.put(com.rcimobility.engie.carsharing.R.id.btn_back, 2);
        sViewsWithIds.put(R.id.tv_create_account_for, 3);
        sViewsWithIds.put(R.id.tv_update_profile, 4);
        sViewsWithIds.put(R.id.tv_company_name, 5);
        sViewsWithIds.put(R.id.breadcrumb_view, 6);
        sViewsWithIds.put(R.id.separator_view, 7);
        sViewsWithIds.put(R.id.linear_layout, 8);
        sViewsWithIds.put(R.id.footer_view, 9);
        sViewsWithIds.put(R.id.btn_next, 10);
    }

    /**
     * mapBindings walks root and fills an 11-slot array, one slot for the root and one for each of
     * the ten ids listed above.
     */
    public ActivityRegistrationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    /**
     * Slots follow sViewsWithIds, not argument order. For example, R.id.btn_next maps to 10, so
     * btnNext reads bindings[10], while the root ProgressRelativeLayout reads bindings[0]. Passing
     * 0 as the field count means no observable fields are tracked.
     */
    public ActivityRegistrationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.glide.io.views.BreadcrumbView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (com.glide.io.views.GlideButton) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (com.glide.io.views.ProgressRelativeLayout) bindings[0]
            , (android.view.View) bindings[7]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the tag used to find the root during mapping; setRootTag then stores this binding
        // on root so it can be retrieved from the view later.
        this.progressRelativeLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The field initializer starts with all bits set; this call, made from the
                // constructor, narrows the flags to bit 0, and requestRebind schedules
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means executeBindings has not yet run since the last invalidation.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // With no observable fields, a field change never causes a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables; true is returned for any variableId and the value is
        // not stored.
        boolean variableSet = true;
            return variableSet;
    }



    @Override
    public void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so running the bindings only resets the flags,
            // after which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
