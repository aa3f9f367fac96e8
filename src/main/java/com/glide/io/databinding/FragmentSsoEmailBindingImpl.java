/*
 * Builds the SSO email binding from an inflated view tree. mapBindings fills a three-slot array:
 * the root at index 0, and et_email and btn_sign_up at the slots set in the static table. The
 * constructor casts those slots for the abstract parent. With no variables or watched fields, the
 * flag word only records whether a rebind is pending, and executeBindings just resets it.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class FragmentSsoEmailBindingImpl extends FragmentSsoEmailBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The slots here must agree with the casts below: et_email at 1 becomes the
        // AppCompatEditText and btn_sign_up at 2 becomes the GlideButton.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.et_email, 1);
        sViewsWithIds.put(R.id.btn_sign_up, 2);
    }

    public FragmentSsoEmailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 3 covers the root plus the two ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public FragmentSsoEmailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.glide.io.views.GlideButton) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            );
        // The root LinearLayout in slot 0 becomes contentLayout, and its tag is cleared after
        // mapping.
        this.contentLayout.setTag(null);
        setRootTag(root);
        // This drops the flags from the initial all ones to 1 and requests a rebind; that rebind
        // only clears them again because no expressions exist.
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
