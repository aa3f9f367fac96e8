/*
 * Binds the driving-licence form layout, a scroll view root holding an avatar image, a title, two
 * text inputs, two date inputs, a switch, and front and back image inputs. mapBindings builds a
 * ten-slot array from the id table, and the long constructor casts each slot to the custom input
 * type the base class expects. With no variables, the binding has nothing to evaluate:
 * invalidateAll raises one dirty bit and executeBindings clears it.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class LayoutDrivingLicenceViewBindingImpl extends LayoutDrivingLicenceViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_avatar, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.tiv_licence_number, 3);
        sViewsWithIds.put(R.id.tiv_issue_place, 4);
        sViewsWithIds.put(R.id.div_issue_date, 5);
        sViewsWithIds.put(R.id.siv_no_expiration_date, 6);
        sViewsWithIds.put(R.id.div_expiration_date, 7);
        sViewsWithIds.put(R.id.iiv_licence_front, 8);
        sViewsWithIds.put(R.id.iiv_licence_back, 9);
    }
    public long mDirtyFlags = -1;

    public LayoutDrivingLicenceViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots, one more than the highest id slot 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public LayoutDrivingLicenceViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order differs from slot order: expiration date (slot 7) precedes issue date
        // (slot 5), and licence back (9) precedes front (8).
        super(bindingComponent, root, 0
            , (com.glide.io.views.input.DateInputView) bindings[7]
            , (com.glide.io.views.input.DateInputView) bindings[5]
            , (com.glide.io.views.input.ImageInputView) bindings[9]
            , (com.glide.io.views.input.ImageInputView) bindings[8]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ScrollView) bindings[0]
            , (com.glide.io.views.input.SwitchInputView) bindings[6]
            , (com.glide.io.views.input.TextInputView) bindings[4]
            , (com.glide.io.views.input.TextInputView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Root tag cleared through scrollView, the base field cast from slot 0.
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
                // Returns true even before any rebind, because the flag starts at -1.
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
