/*
 * Maps the personal information form's views into typed fields. mapBindings fills an 18-slot array
 * with the ScrollView root at 0 and seventeen id-mapped views at 1 to 17; fifteen of those are
 * custom input views from com.glide.io.views.input. The constructor passes all eighteen to the
 * superclass. No variables are declared, so the dirty flag only tracks whether a rebind is
 * pending, and executeBindings clears it.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class LayoutPersonalInformationViewBindingImpl extends LayoutPersonalInformationViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Seventeen ids take indices 1 to 17 and the root takes 0, which gives the 18 passed to
        // mapBindings.
        sViewsWithIds.put(R.id.iv_avatar, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.siv_civility, 3);
        sViewsWithIds.put(R.id.tiv_first_name, 4);
        sViewsWithIds.put(R.id.tiv_last_name, 5);
        sViewsWithIds.put(R.id.tiv_email, 6);
        sViewsWithIds.put(R.id.div_birthday, 7);
        sViewsWithIds.put(R.id.tiv_place_of_birth, 8);
        sViewsWithIds.put(R.id.phone_number_input_view, 9);
        sViewsWithIds.put(R.id.tiv_address, 10);
        sViewsWithIds.put(R.id.tiv_postal_code, 11);
        sViewsWithIds.put(R.id.tiv_city, 12);
        sViewsWithIds.put(R.id.country_input_view, 13);
        sViewsWithIds.put(R.id.chiv_terms_of_use, 14);
        sViewsWithIds.put(R.id.chiv_privacy_policy, 15);
        sViewsWithIds.put(R.id.chiv_terms_of_subscription, 16);
        sViewsWithIds.put(R.id.chiv_commercial_purposes, 17);
    }
    /**
     * Starts at -1, with all bits set, so a fresh binding reports pending work.
     */
    public long mDirtyFlags = -1;

    public LayoutPersonalInformationViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    public LayoutPersonalInformationViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's field-name order, not index order: the first,
        // chiv_commercial_purposes, is index 17, and the ScrollView root at index 0 comes ninth.
        // Each cast must match the view declared at that index; a stale index passes the wrong
        // view to a field or fails the cast.
        super(bindingComponent, root, 0
            , (com.glide.io.views.input.CheckmarkInputView) bindings[17]
            , (com.glide.io.views.input.CheckmarkInputView) bindings[15]
            , (com.glide.io.views.input.CheckmarkInputView) bindings[16]
            , (com.glide.io.views.input.CheckmarkInputView) bindings[14]
            , (com.glide.io.views.input.CountryInputView) bindings[13]
            , (com.glide.io.views.input.DateInputView) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (com.glide.io.views.input.PhoneNumberInputView) bindings[9]
            , (android.widget.ScrollView) bindings[0]
            , (com.glide.io.views.input.SegmentedInputView) bindings[3]
            , (com.glide.io.views.input.CountryDependedTextInputView) bindings[10]
            , (com.glide.io.views.input.CountryDependedTextInputView) bindings[12]
            , (com.glide.io.views.input.TextInputView) bindings[6]
            , (com.glide.io.views.input.TextInputView) bindings[4]
            , (com.glide.io.views.input.TextInputView) bindings[5]
            , (com.glide.io.views.input.TextInputView) bindings[8]
            , (com.glide.io.views.input.CountryDependedTextInputView) bindings[11]
            , (android.widget.TextView) bindings[2]
            );
        // This class declares no root field of its own, so it uses the inherited scrollView field;
        // its marker tag is cleared before setRootTag runs.
        this.scrollView.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and queues the first rebind.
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
        // Returns true for any id, although nothing is stored.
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
