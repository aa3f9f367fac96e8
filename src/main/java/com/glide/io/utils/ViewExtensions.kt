package com.glide.io.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

private const val ANIMATION_DURATION = 200L

/**
 * Fades the view out and hides it (GONE), or shows it and fades it in.
 */
fun animateHidden(view: View, hidden: Boolean) {
    // Cancelling drops a pending hide, whose end action runs only when its animation finishes.
    // Without it, an earlier hide could set GONE after a show.
    view.animate().cancel()
    if (hidden) {
        view.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction { view.visibility = View.GONE }
    } else {
        // Made visible before fading in, since a GONE view shows no fade.
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(ANIMATION_DURATION)
    }
}

/**
 * Slides the view down out of sight while fading it out, or back up while fading it in.
 */
fun animateSlideAndFade(view: View, hidden: Boolean) {
    view.animate().cancel()
    view.animate()
        .translationY(if (hidden) view.height.toFloat() else 0f)
        .alpha(if (hidden) 0f else 1f)
        .setDuration(ANIMATION_DURATION)
}

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Disables the view and dims it, or enables it at full opacity.
 */
fun View.setDisabled(disabled: Boolean) {
    isEnabled = !disabled
    alpha = if (disabled) 0.5f else 1f
}

fun Context.toastShort(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
