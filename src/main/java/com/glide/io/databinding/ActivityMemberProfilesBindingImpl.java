/*
 * Concrete binding for activity_member_profiles with no layout variables. The constructor maps the
 * inflated tree into an eight-slot array, passes the slots to the parent's fields, and marks
 * itself dirty. Pending work is tracked in mDirtyFlags, which is read and written under
 * synchronized(this): invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is nonzero.
 */
package com.glide.io.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class ActivityMemberProfilesBindingImpl extends ActivityMemberProfilesBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 stays free for the root
        // view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.layout_active_profile_container, 2);
        sViewsWithIds.put(R.id.view_active_profile, 3);
        sViewsWithIds.put(R.id.layout_other_profiles_container, 4);
        sViewsWithIds.put(R.id.layout_other_profiles, 5);
        sViewsWithIds.put(R.id.footer_view, 6);
        sViewsWithIds.put(R.id.btn_add_profile, 7);
    }

    public ActivityMemberProfilesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots are the root plus the seven ids above. For example, R.id.btn_add_profile
        // lands in bindings[7], which becomes btnAddProfile.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public ActivityMemberProfilesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.glide.io.views.GlideButton) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (com.glide.io.views.ProgressRelativeLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (com.glide.io.views.MemberProfileView) bindings[3]
            );
        // Slot 0 is the root ProgressRelativeLayout. Its tag is cleared, and then setRootTag marks
        // the root with this binding so the view can be mapped back to it.
        this.progressRelativeLayout.setTag(null);
        setRootTag(root);
        // This runs last, after every field is set, because it schedules a rebind.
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
     * Starts with every bit set, since field initializers run before the rest of the constructor
     * body. invalidateAll then narrows it to bit 0.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
