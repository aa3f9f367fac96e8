/*
 * Edit text that tints its compound drawables with one colour read from the view's attributes. The
 * constructor reads the colour from the first entry of the tint styleable. It then tints each
 * start, top and bottom drawable that is set; the end drawable is left alone.
 */
package com.glide.io.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;

import com.glide.io.R;

public class EditTextCompatTint extends AppCompatEditText {
    public EditTextCompatTint(Context context) {
        // The shorter constructors pass on to the three-argument one, so the tint is read however
        // the view is built.
        this(context, null);
    }

    public EditTextCompatTint(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextCompatTint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default style attribute is passed so that a tint colour set in a theme style is
        // picked up, not only one set in the layout.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewCompatTint, defStyleAttr, 0);

        if (a.hasValue(0)) {
            int color = a.getColor(0, 0);

            // The relative drawables come in the order start, top, end, bottom, so index 2 is the
            // end drawable.
            Drawable[] drawables = getCompoundDrawablesRelative();
            for (int i = 0; i < drawables.length; i++) {
                if (i != 2) { // ignore end drawable when tinting
                    Drawable drawable = drawables[i];
                    if (drawable != null) {
                        // The drawable is wrapped and made mutable so the tint does not change
                        // other views that share the same drawable.
                        drawable = DrawableCompat.wrap(drawable).mutate();
                        DrawableCompat.setTint(drawable, color);
                    }
                }
            }
        }

        a.recycle();
    }
}
