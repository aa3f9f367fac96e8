/*
 * Concrete binding for activity_selfie: it maps five views into an array, hands them to the parent
 * constructor and keeps a dirty flag that executeBindings only clears, because the layout binds no
 * variables. Every access to mDirtyFlags happens under the object's lock.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.glide.io.R;

public class ActivitySelfieBindingImpl extends ActivitySelfieBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.selfie_view, 2);
        sViewsWithIds.put(R.id.footer_view, 3);
        sViewsWithIds.put(R.id.btn_save, 4);
    }

    public ActivitySelfieBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    /**
     * Indices come from sViewsWithIds: R.id.btn_save maps to 4, so btnSave reads bindings[4], and
     * the root ProgressRelativeLayout reads bindings[0].
     */
    public ActivitySelfieBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.glide.io.views.GlideButton) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (com.glide.io.views.ProgressRelativeLayout) bindings[0]
            , (com.glide.io.views.account.SelfieView) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        // Frees the root's mapping tag, then records this binding on root before the first rebind
        // is requested.
        this.progressRelativeLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overrides the all-ones initial value with bit 0 and schedules executeBindings.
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
    public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }



    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so executing only resets the flags and ends the pending state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
