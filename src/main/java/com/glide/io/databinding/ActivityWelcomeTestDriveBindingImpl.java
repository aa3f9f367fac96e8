/*
 * Binds the test-drive welcome layout, a relative layout root holding an icon, a welcome text, a
 * container and a next button. The first constructor builds a five-slot array through mapBindings;
 * the second casts slots 1 to 4 into the base class, keeps slot 0 as mboundView0 and schedules a
 * rebind. executeBindings has no expressions to evaluate and only resets the dirty flag, which
 * every method guards with the instance lock.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class ActivityWelcomeTestDriveBindingImpl extends ActivityWelcomeTestDriveBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_icon, 1);
        sViewsWithIds.put(R.id.tv_welcome, 2);
        sViewsWithIds.put(R.id.next_button_container, 3);
        sViewsWithIds.put(R.id.btn_next, 4);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;
    public long mDirtyFlags = -1;

    public ActivityWelcomeTestDriveBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0 and the four ids at 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ActivityWelcomeTestDriveBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Base arguments run button, icon, container, text, so the slots go 4, 1, 3, 2.
        super(bindingComponent, root, 0
            , (com.glide.io.views.GlideButton) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag this binding uses.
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
