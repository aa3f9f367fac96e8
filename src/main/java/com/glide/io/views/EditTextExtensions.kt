package com.glide.io.views

import android.annotation.SuppressLint
import android.text.InputType
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.glide.io.R

/**
 * Runs the action when a touch is lifted over the field's end drawable (left-to-right layouts).
 */
@SuppressLint("ClickableViewAccessibility")
fun EditText.onDrawableEndTouch(action: () -> Unit) {
    setOnTouchListener { view, event ->
        val drawableEnd = compoundDrawablesRelative[2]
        if (event.action == MotionEvent.ACTION_UP && drawableEnd != null
                && event.x >= view.width - view.paddingRight - drawableEnd.bounds.width()) {
            action()
            return@setOnTouchListener true
        }
        // Other events aren't consumed, so the field keeps its usual touch handling.
        false
    }
}

/**
 * Shows the password in clear text or hides it, keeping the font and the cursor at the end, with the
 * end drawable telling which.
 */
fun EditText.setShowPassword(show: Boolean) {
    // Changing the input type can change the typeface, so the current one is restored afterwards.
    val currentTypeface = typeface
    inputType = if (show) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    typeface = currentTypeface
    setSelection(text.length)
    val drawables = compoundDrawablesRelative
    // Only the end drawable changes: icon_view_focus while the password is shown, icon_view while
    // it is hidden.
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1],
            ContextCompat.getDrawable(context, if (show) R.drawable.icon_view_focus else R.drawable.icon_view),
            drawables[3])
}
