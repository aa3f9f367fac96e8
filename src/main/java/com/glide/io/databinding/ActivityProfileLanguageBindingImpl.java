/*
 * Binds the profile-language screen, rooted in a progress container, to typed fields for a
 * toolbar, a language spinner, a save-button container and the save button. mapBindings fills five
 * slots from the id table, and the second constructor hands them to the base class, clears the
 * root tag, stores the binding on the root and requests a first pass. Because the layout has no
 * variables, a binding pass does nothing beyond clearing the dirty flag.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class ActivityProfileLanguageBindingImpl extends ActivityProfileLanguageBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.spinner_selected_language, 2);
        sViewsWithIds.put(R.id.notifs_settings_save_button_container, 3);
        sViewsWithIds.put(R.id.btn_save_changes, 4);
    }
    public long mDirtyFlags = -1;

    public ActivityProfileLanguageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the four ids above at 1 to 4, and the root at 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ActivityProfileLanguageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order, so the button in slot 4
        // comes first.
        super(bindingComponent, root, 0
            , (com.glide.io.views.GlideButton) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (com.glide.io.views.ProgressRelativeLayout) bindings[0]
            , (com.weiwangcn.betterspinner.library.BetterSpinner) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        this.progressRelativeLayout.setTag(null);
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
        // No variable is stored; any id is reported as accepted.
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
