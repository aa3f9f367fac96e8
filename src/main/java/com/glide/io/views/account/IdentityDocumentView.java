/*
 * Inflates the identity document layout into itself and keeps no binding, so it behaves as that
 * layout declares.
 */
package com.glide.io.views.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.glide.io.databinding.LayoutIdentityDocumentViewBinding;

/**
 * The identity document form: pictures of its front and back.
 */
public class IdentityDocumentView extends LinearLayout {

    public IdentityDocumentView(Context context) {
        this(context, null);
    }

    public IdentityDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The binding is discarded; the inflated children stay attached because attachToParent is
        // true.
        LayoutIdentityDocumentViewBinding.inflate(LayoutInflater.from(context), this, true);
    }
}
