package com.glide.io.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A bar under the selected item of the BottomNavigationView beside it (in the same parent), following the selection.
 */
public class BottomNavigationViewIndicator extends View {

    public BottomNavigationViewIndicator(Context context) {
        super(context);
    }

    public BottomNavigationViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves the bar under the item with this menu id, sliding there when animated. */
    public void updateSelection(int itemId, boolean animated) {
        BottomNavigationView navigation = null;
        ViewGroup parent = (ViewGroup) getParent();
        // The last BottomNavigationView among the siblings is used. With no parent or no such
        // sibling, the bar stays where it is.
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BottomNavigationView) {
                navigation = (BottomNavigationView) parent.getChildAt(i);
            }
        }
        View item = navigation == null ? null : navigation.findViewById(itemId);
        // A width of 0 means the item isn't laid out yet, so the bar keeps its place and size.
        if (item == null || item.getWidth() == 0) {
            return;
        }
        // Adds the x of navigation, of the item's parent and of the item. This gives the item's
        // left edge in this view's parent only when the item's parent lies directly in navigation.
        float itemLeft = navigation.getX() + ((View) item.getParent()).getX() + item.getX();
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = item.getWidth();
        setLayoutParams(params);
        if (animated) {
            animate().x(itemLeft).setDuration(200).start();
        } else {
            setX(itemLeft);
        }
    }
}
