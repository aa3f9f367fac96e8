package com.glide.io.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of the registration steps above the registration screen's content.
 */
public class BreadcrumbView extends LinearLayout {

    /**
     * Plain LinearLayout constructors: the view adds no behaviour or attributes of its own.
     */
    public BreadcrumbView(Context context) {
        super(context);
    }

    public BreadcrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
