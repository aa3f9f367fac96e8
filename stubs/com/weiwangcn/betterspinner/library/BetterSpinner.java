// Stands in for BetterSpinner (com.weiwangcn.betterspinner:library, not served): a drop-down picker over an AutoCompleteTextView.
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class BetterSpinner extends AutoCompleteTextView {

    public BetterSpinner(Context context) {
        this(context, null);
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setCursorVisible(false);
        setKeyListener(null);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            // Every item, whatever was chosen before.
            performFiltering("", 0);
            showDropDown();
            performClick();
        }
        return true;
    }
}
