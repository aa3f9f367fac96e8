/*
 * Connects the identity-document screen's layout to view fields and binds no data. mapBindings
 * fills a five-slot array from the ids in sViewsWithIds, with the root ProgressRelativeLayout in
 * slot 0, and the constructor passes the views to the superclass. The dirty flag only says a
 * rebind is pending, and executeBindings just clears it.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class ActivityIdentityDocumentBindingImpl extends ActivityIdentityDocumentBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 1 to 4. Slot 0 is the root, so the array passed to mapBindings has 5 slots.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.identity_document_view, 2);
        sViewsWithIds.put(R.id.footer_view, 3);
        sViewsWithIds.put(R.id.btn_save, 4);
    }
    /**
     * The initial -1 has every bit set, so a rebind counts as pending from the start.
     */
    public long mDirtyFlags = -1;

    public ActivityIdentityDocumentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ActivityIdentityDocumentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass constructor's order: the button in slot 4 comes
        // first, and the identity document view in slot 2 comes third.
        super(bindingComponent, root, 0
            , (com.glide.io.views.GlideButton) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (com.glide.io.views.account.IdentityDocumentView) bindings[2]
            , (com.glide.io.views.ProgressRelativeLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        this.progressRelativeLayout.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 and requests a rebind, which does nothing but clear it.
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
        // Returns true for any id without storing anything; no variable is read.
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
