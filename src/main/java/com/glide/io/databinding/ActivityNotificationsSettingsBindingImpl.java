/*
 * Connects the notification-settings screen's layout to its toolbar, switches, segmented controls,
 * footer and save button, and binds no data. sViewsWithIds gives each view with an id a slot from
 * 1 to 10. mapBindings fills an eleven-slot array whose slot 0 is the root ProgressRelativeLayout,
 * and the constructor passes the views to the superclass. The dirty flag only tracks whether a
 * rebind is pending, and executeBindings clears it without touching any view.
 */
package com.glide.io.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

public class ActivityNotificationsSettingsBindingImpl extends ActivityNotificationsSettingsBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The slots follow the screen from top to bottom. Slot 0 stays free for the root, which is
        // why 11 is passed to mapBindings.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.sw_push_notif, 2);
        sViewsWithIds.put(R.id.sw_departure, 3);
        sViewsWithIds.put(R.id.sc_departure, 4);
        sViewsWithIds.put(R.id.sw_arrival, 5);
        sViewsWithIds.put(R.id.sc_arrival, 6);
        sViewsWithIds.put(R.id.sw_personal_change, 7);
        sViewsWithIds.put(R.id.sw_back_office_change, 8);
        sViewsWithIds.put(R.id.footer_view, 9);
        sViewsWithIds.put(R.id.btn_save, 10);
    }
    /**
     * Starts with every bit set, so hasPendingBindings is true before the first invalidateAll.
     */
    public long mDirtyFlags = -1;

    public ActivityNotificationsSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public ActivityNotificationsSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass constructor's parameter order, not slot order. For
        // example, slot 6 (sc_arrival) comes before slot 4 (sc_departure), and slot 5 (sw_arrival)
        // before slot 3 (sw_departure). Reordering these would give the wrong view to a field of
        // the same type.
        super(bindingComponent, root, 0
            , (com.glide.io.views.GlideButton) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (com.glide.io.views.ProgressRelativeLayout) bindings[0]
            , (com.glide.io.views.SegmentedControl) bindings[6]
            , (com.glide.io.views.SegmentedControl) bindings[4]
            , (androidx.appcompat.widget.SwitchCompat) bindings[5]
            , (androidx.appcompat.widget.SwitchCompat) bindings[8]
            , (androidx.appcompat.widget.SwitchCompat) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[7]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        this.progressRelativeLayout.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 and requests a rebind, whose executeBindings just resets it to 0.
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
            // Any nonzero value counts as pending, including the initial -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is accepted and ignored; nothing here reads one.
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
