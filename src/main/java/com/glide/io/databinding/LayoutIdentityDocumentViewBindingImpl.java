/*
 * Binds the identity-document layout, a scroll view root holding a title and front and back image
 * inputs, to typed fields. The short constructor sizes the mapBindings array at four; the long one
 * casts the slots into the base class, clears the root tag and records the binding on the root.
 * Its binding pass evaluates nothing and only resets the flag guarded by the instance lock.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class LayoutIdentityDocumentViewBindingImpl extends LayoutIdentityDocumentViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.iiv_front, 2);
        sViewsWithIds.put(R.id.iiv_back, 3);
    }
    public long mDirtyFlags = -1;

    public LayoutIdentityDocumentViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root at 0, title 1, front 2, back 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public LayoutIdentityDocumentViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The back image input (slot 3) comes before the front (slot 2) in the base constructor.
        super(bindingComponent, root, 0
            , (com.glide.io.views.input.ImageInputView) bindings[3]
            , (com.glide.io.views.input.ImageInputView) bindings[2]
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        this.scrollView.setTag(null);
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
        // Clears the flag under the lock so hasPendingBindings stops reporting work; no view is
        // touched.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
