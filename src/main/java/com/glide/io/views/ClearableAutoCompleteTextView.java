package com.glide.io.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Text field that clears itself when a touch is released over its right compound drawable. This is
 * active only after activateEditionMode(true).
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextViewCompatTint implements View.OnTouchListener {

    // region FIELDS

    /**
     * Called when the text is being cleared.
     */
    public interface OnClearListener {

        /**
         * This is called when clearable text is cleared
         */
        void onClear();

    }

    public OnClearListener onClearListener;
    /**
     * The default listener sets the text to "" again, after onTouch has already cleared it.
     */
    public final OnClearListener defaultClearListener = () -> setText("");

    //endregion

    // region CONSTRUCTOR

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onClearListener = defaultClearListener;
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onClearListener = defaultClearListener;
    }

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        onClearListener = defaultClearListener;
    }

    //endregion

    // region Listener

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Index 2 is the right drawable in the left, top, right, bottom order. Without it, touches
        // pass through.
        if (getCompoundDrawables()[2] == null)
            return false;

        // Only the release is handled. Down and move return false, so normal editing still gets
        // them.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP)
            return false;

        // Example: width 400, right padding 16 and an icon 48 wide give 336, so releases at x >
        // 336 clear the text.
        final float clearButtonStart = getWidth() - getPaddingRight() - getCompoundDrawables()[2].getIntrinsicWidth();
        if (motionEvent.getX() > clearButtonStart) {
            setText("");
            // onClear is called without a null check, so the listener must not be set to null.
            onClearListener.onClear();
            return true;
        }
        return false;
    }

    public OnClearListener getOnClearListener() {
        return onClearListener;
    }

    public void setOnClearListener(final OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    //endregion

    /**
     * Set edition mode to activate onTouchListener to handle clear
     *
     * @param enabled whether touches on the clear icon are handled
     */
    public void activateEditionMode(final boolean enabled) {
        // Passing false removes any touch listener on this view, including one set elsewhere.
        setOnTouchListener(enabled ? this : null);
    }
}
