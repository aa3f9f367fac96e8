/*
 * Stacks an icon over a centred title in a vertical LinearLayout and makes the group one clickable
 * target; both are set from resource ids.
 */
package com.glide.io.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A round action: an icon above its title.
 */
public class IconButton extends LinearLayout {

    private final ImageView icon;
    private final TextView title;

    public IconButton(Context context) {
        this(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Clickable, so the group itself takes taps and click listeners set on it fire.
        setClickable(true);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(icon);
        addView(title);
    }

    public void setTitle(int titleRes) {
        title.setText(titleRes);
    }

    public void setIcon(int iconRes) {
        icon.setImageResource(iconRes);
    }
}
