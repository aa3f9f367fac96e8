/*
 * Tints each non-null relative compound drawable (start, top, end, bottom) with the color from the
 * TextViewCompatTint styleable. The tint is applied once, during construction, so drawables set
 * later stay untinted.
 */
package com.glide.io.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.glide.io.R;

/**
 * Text view that tints its compound drawables with a color given in XML.
 */
public class TextViewCompatTint extends AppCompatTextView {

    public TextViewCompatTint(Context context) {
        this(context, null);
    }

    public TextViewCompatTint(Context context, AttributeSet attrs) {
        // Defaults to the platform text view style so the usual theme attributes still apply.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewCompatTint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.TextViewCompatTint, defStyleAttr, 0);
        // Index 0 is the first attribute in the styleable; without a value, the drawables keep
        // their own colors.
        if (a.hasValue(0)) {
            final int color = a.getColor(0, 0);
            for (Drawable drawable : getCompoundDrawablesRelative()) {
                if (drawable != null) {
                    // Wrapping and mutating gives this view its own drawable state, so the tint
                    // does not spread to other users of the same drawable resource.
                    DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), color);
                }
            }
        }
        a.recycle();
    }

}
