package com.glide.io.views.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.glide.io.databinding.LayoutSelfieViewBinding;

/**
 * The selfie form: a picture of the member holding the identity document.
 */
public class SelfieView extends LinearLayout {

    public SelfieView(Context context) {
        this(context, null);
    }

    public SelfieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The binding isn't kept: the layout needs no wiring from this class.
        LayoutSelfieViewBinding.inflate(LayoutInflater.from(context), this, true);
    }
}
