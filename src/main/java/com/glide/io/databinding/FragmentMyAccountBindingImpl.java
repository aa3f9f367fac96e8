/*
 * Binds the account screen, a scroll view root holding name and status texts, an active-profile
 * block, a card for managing profiles, ten account menu options and a log-out text. mapBindings
 * fills a nineteen-slot array using the id table, and the long constructor passes eighteen of
 * those views plus the scroll view to the base class. After the root tag is set, invalidateAll
 * asks for a rebind; since no variables or observables exist, executeBindings only clears the
 * dirty flag.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class FragmentMyAccountBindingImpl extends FragmentMyAccountBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_name, 1);
        sViewsWithIds.put(R.id.tv_status, 2);
        sViewsWithIds.put(R.id.layout_active_profile, 3);
        sViewsWithIds.put(R.id.tv_active_profile_title, 4);
        sViewsWithIds.put(R.id.tv_active_profile, 5);
        sViewsWithIds.put(R.id.view_manage_profiles, 6);
        sViewsWithIds.put(R.id.tv_change_active_profile, 7);
        sViewsWithIds.put(R.id.amov_personal_information, 8);
        sViewsWithIds.put(R.id.amov_driving_licence, 9);
        sViewsWithIds.put(R.id.amov_identity_document, 10);
        sViewsWithIds.put(R.id.amov_selfie, 11);
        sViewsWithIds.put(R.id.amov_additional_information, 12);
        sViewsWithIds.put(R.id.amov_payment_information, 13);
        sViewsWithIds.put(R.id.amov_notifications_and_alerts, 14);
        sViewsWithIds.put(R.id.amov_change_password, 15);
        sViewsWithIds.put(R.id.amov_technician_access, 16);
        sViewsWithIds.put(R.id.amov_profile_language, 17);
        sViewsWithIds.put(R.id.tv_log_out, 18);
    }
    /**
     * Set to -1 so the binding is pending from construction; invalidateAll narrows it to 1 and
     * executeBindings to 0.
     */
    public long mDirtyFlags = -1;

    public FragmentMyAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nineteen slots: eighteen ids plus the root; a new id at slot 19 would need this raised
        // to 20 for mapBindings to have room for it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    public FragmentMyAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor, not slot order: the first menu option comes from
        // slot 12, and the scroll view from slot 0 is twelfth in the list.
        super(bindingComponent, root, 0
            , (com.glide.io.views.account.AccountMenuOptionView) bindings[12]
            , (com.glide.io.views.account.AccountMenuOptionView) bindings[15]
            , (com.glide.io.views.account.AccountMenuOptionView) bindings[9]
            , (com.glide.io.views.account.AccountMenuOptionView) bindings[10]
            , (com.glide.io.views.account.AccountMenuOptionView) bindings[14]
            , (com.glide.io.views.account.AccountMenuOptionView) bindings[13]
            , (com.glide.io.views.account.AccountMenuOptionView) bindings[8]
            , (com.glide.io.views.account.AccountMenuOptionView) bindings[17]
            , (com.glide.io.views.account.AccountMenuOptionView) bindings[11]
            , (com.glide.io.views.account.AccountMenuOptionView) bindings[16]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.google.android.material.card.MaterialCardView) bindings[6]
            );
        // scrollView is the base-class field filled from slot 0, so this clears the root's tag.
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
        // Accepts any id without storing it, since this binding holds no variable fields.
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
