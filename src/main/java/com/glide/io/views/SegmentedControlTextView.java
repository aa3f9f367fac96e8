/*
 * One text segment whose colours follow its selected state: the overridden setSelected resets the
 * fill and text colours each time SegmentedControl changes the selection.
 */
package com.glide.io.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.glide.io.utils.ThemeUtils;

/**
 * One segment of a {@link SegmentedControl}: filled with the primary colour when selected.
 */
public class SegmentedControlTextView extends AppCompatTextView {

    public SegmentedControlTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Applies the unselected look from the start, a transparent fill with primary-coloured
        // text.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int primary = ThemeUtils.getPrimaryColor(getContext());
        setBackground(new ColorDrawable(selected ? primary : Color.TRANSPARENT));
        setTextColor(selected ? Color.WHITE : primary);
    }
}
