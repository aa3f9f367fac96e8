/*
 * Inflates an icon, title and subtitle layout into itself and fills the title and icon from the
 * android:text and android:src attributes of its XML tag. The subtitle starts hidden.
 * setSearchDisplayMode later replaces the title and icon for a display mode.
 */
package com.glide.io.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.databinding.LayoutSubtitleButtonBinding;
import com.glide.io.models.booking.SearchDisplayMode;

/**
 * A floating button with an icon, a title and a subtitle (the search screen's display mode and filters buttons).
 */
public class SubtitleButton extends LinearLayout {

    private final LayoutSubtitleButtonBinding binding;

    public SubtitleButton(Context context) {
        this(context, null);
    }

    public SubtitleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutSubtitleButtonBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SubtitleButton);
        binding.tvTitle.setText(a.getText(R.styleable.SubtitleButton_android_text));
        binding.ivIcon.setImageDrawable(a.getDrawable(R.styleable.SubtitleButton_android_src));
        // The TypedArray goes back to the framework once both values are read, so it must not be
        // used after this line.
        a.recycle();
        binding.tvSubtitle.setVisibility(View.GONE);
    }

    /**
     * Shows the display mode that a tap switches to.
     */
    public void setSearchDisplayMode(SearchDisplayMode mode) {
        // Any mode other than MAP, null included, shows the list title and icon.
        boolean map = mode == SearchDisplayMode.MAP;
        binding.tvTitle.setText(map ? R.string.binding_display_map : R.string.binding_display_list);
        binding.ivIcon.setImageResource(map ? android.R.drawable.ic_dialog_map : android.R.drawable.ic_menu_agenda);
    }
}
