/*
 * Typed wrapper for the payment information layout: the layoutCards LinearLayout, the tvNoCard
 * TextView and a title TextView. Creation goes through the static inflate and bind methods. Each
 * one resolves to ViewDataBinding with R.layout.layout_payment_information_view, and the shorter
 * forms use DataBindingUtil's default component.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;

/**
 * Fields are public and final, so a caller reads the views directly after inflating.
 */
public abstract class LayoutPaymentInformationViewBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout layoutCards;
    @NonNull
    public final TextView tvNoCard;
    @NonNull
    public final TextView tvTitle;

    /**
     * The constructor only stores views and does no lookup, so each argument must already be the
     * right instance.
     */
    public LayoutPaymentInformationViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout layoutCards, TextView tvNoCard, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutCards = layoutCards;
        this.tvNoCard = tvNoCard;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static LayoutPaymentInformationViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // attachToRoot true adds the inflated view to root before returning; false uses a non-null
        // root only for layout params.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutPaymentInformationViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutPaymentInformationViewBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutPaymentInformationViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_payment_information_view, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static LayoutPaymentInformationViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_payment_information_view, null, false, component);
    }

    @Deprecated
    public static LayoutPaymentInformationViewBinding bind(@NonNull View view, @Nullable Object component) {
        // The view is expected to be this layout's root; the result is cast to this type.
        return (LayoutPaymentInformationViewBinding) ViewDataBinding.bind(component, view, R.layout.layout_payment_information_view);
    }
}
