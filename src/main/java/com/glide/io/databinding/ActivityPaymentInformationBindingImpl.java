/*
 * Concrete binding for activity_payment_information with no layout variables. It maps the tree
 * into a five-slot array, passes the slots to the parent, and marks itself dirty. Under
 * synchronized(this), invalidateAll sets mDirtyFlags and requests a rebind, and executeBindings
 * resets it to zero.
 */
package com.glide.io.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class ActivityPaymentInformationBindingImpl extends ActivityPaymentInformationBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is kept for the root; the four ids fill slots 1 to 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.payment_information_view, 2);
        sViewsWithIds.put(R.id.footer_view, 3);
        sViewsWithIds.put(R.id.btn_add_or_update, 4);
    }

    public ActivityPaymentInformationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots are the root plus four ids. For example, R.id.btn_add_or_update goes to slot
        // 4 and becomes btnAddOrUpdate.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ActivityPaymentInformationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.glide.io.views.GlideButton) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (com.glide.io.views.account.payment.PaymentInformationView) bindings[2]
            , (com.glide.io.views.ProgressRelativeLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        // Slot 0 is the root ProgressRelativeLayout. Its tag is cleared, and setRootTag then links
        // the root view to this binding.
        this.progressRelativeLayout.setTag(null);
        setRootTag(root);
        // This comes last so the rebind it requests sees every field already assigned.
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
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Set to all ones before the constructor body runs, then reduced to 0x1 by invalidateAll.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
