/*
 * AppCompat button that shows its enabled state through opacity: 50% alpha when disabled and full
 * alpha when enabled. The setText override only forwards to the superclass.
 */
package com.glide.io.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class GlideButton extends AppCompatButton {

    public GlideButton(Context context) {
        super(context);
    }

    public GlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.5f);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
