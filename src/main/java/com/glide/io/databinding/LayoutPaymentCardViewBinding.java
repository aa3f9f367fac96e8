/*
 * Gives typed access to the payment card layout's card-type ImageView and its card-number and
 * expiry-date TextViews. Inflation and binding all pass R.layout.layout_payment_card_view to
 * ViewDataBinding. The short overloads supply DataBindingUtil's default component and forward to
 * the deprecated component-taking ones, which make the actual ViewDataBinding calls.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

/**
 * The three view fields are final and set once in the constructor, from the views the subclass
 * maps.
 */
public abstract class LayoutPaymentCardViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivCardType;
    @NonNull
    public final TextView tvCardNumber;
    @NonNull
    public final TextView tvExpiryDate;

    /**
     * Views arrive in field-name order, not in their layout id order; the subclass picks each one
     * from its bindings array.
     */
    public LayoutPaymentCardViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView ivCardType, TextView tvCardNumber, TextView tvExpiryDate) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivCardType = ivCardType;
        this.tvCardNumber = tvCardNumber;
        this.tvExpiryDate = tvExpiryDate;
    }

    @NonNull
    public static LayoutPaymentCardViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutPaymentCardViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the four-argument form with a null parent and attachToRoot false.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutPaymentCardViewBinding bind(@NonNull View view) {
        // Returns this layout's binding for a view that is the root of layout_payment_card_view.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutPaymentCardViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_payment_card_view, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static LayoutPaymentCardViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_payment_card_view, null, false, component);
    }

    @Deprecated
    public static LayoutPaymentCardViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (LayoutPaymentCardViewBinding) ViewDataBinding.bind(component, view, R.layout.layout_payment_card_view);
    }
}
