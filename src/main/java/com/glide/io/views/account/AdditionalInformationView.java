package com.glide.io.views.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.glide.io.databinding.LayoutAdditionalInformationViewBinding;

/**
 * The additional information the member's company asks for.
 */
public class AdditionalInformationView extends LinearLayout {

    public AdditionalInformationView(Context context) {
        this(context, null);
    }

    public AdditionalInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutAdditionalInformationViewBinding.inflate(LayoutInflater.from(context), this, true);
    }
}
