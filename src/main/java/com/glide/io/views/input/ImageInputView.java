/*
 * A vertical LinearLayout that inflates its own layout into itself and takes its title from the
 * android:text attribute of the InputView styleable; it keeps the binding but has no getters,
 * setters or validation of its own.
 */
package com.glide.io.views.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.databinding.LayoutImageInputViewBinding;

/**
 * A titled picture of a document (licence, identity document, selfie).
 */
public class ImageInputView extends LinearLayout {

    private final LayoutImageInputViewBinding binding;

    public ImageInputView(Context context) {
        this(context, null);
    }

    public ImageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching during inflation makes the layout's views direct children of this
        // LinearLayout.
        binding = LayoutImageInputViewBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        binding.tvTitle.setText(a.getText(R.styleable.InputView_android_text));
        a.recycle();
    }
}
