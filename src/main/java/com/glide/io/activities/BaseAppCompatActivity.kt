package com.glide.io.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.glide.io.R
import com.glide.io.utils.analytics.TrackingUtils

/**
 * Base of the app's screens: action bar, delayed runs, progress hooks and the screen view tracking.
 * A screen gives its tracking parameters under one of several names; getScreenTrackingParams joins them.
 */
open class BaseAppCompatActivity : AppCompatActivity() {

    /**
     * The first non-null bundle wins, in this order. Example: a screen overriding only
     * buildScreenBundle is tracked with that bundle; all null means no screen view is sent.
     */
    open fun getScreenTrackingParams(): Bundle? = getScreenAnalyticsBundle() ?: getAnalyticsBundle() ?: getTrackingParams()
        ?: analyticsParams ?: getScreenTrackingData() ?: buildScreenBundle()

    open fun getScreenAnalyticsBundle(): Bundle? = null
    open fun getAnalyticsBundle(): Bundle? = null
    open fun getTrackingParams(): Bundle? = null
    open val analyticsParams: Bundle? get() = null
    open fun getScreenTrackingData(): Bundle? = null
    open fun buildScreenBundle(): Bundle? = null
    /**
     * Returns the tracking bundle, not a name string.
     */
    open fun getScreenName(): Bundle? = getScreenTrackingParams()

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to a screen counts as a new view.
        getScreenTrackingParams()?.let { TrackingUtils.trackScreenView(it) }
    }

    /**
     * Shows the layout's toolbar as the action bar. Where the toolbar has its own back button (btn_back, which the
     * screen may hide again) and title view (toolbar_tv_title), they stand in for the action bar's up arrow and title.
     */
    fun setUpActionBar() {
        // Not again over one already set: a second wrapper takes the toolbar's title as fixed and ignores setTitle.
        if (supportActionBar == null) findViewById<Toolbar?>(R.id.toolbar)?.let { setSupportActionBar(it) }
        val back = findViewById<View?>(R.id.btn_back)?.apply { visibility = View.VISIBLE; setOnClickListener { onBackPressed() } }
        supportActionBar?.setDisplayHomeAsUpEnabled(back == null)
        supportActionBar?.setDisplayShowTitleEnabled(findViewById<View?>(R.id.toolbar_tv_title) == null)
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        findViewById<TextView?>(R.id.toolbar_tv_title)?.text = title
    }

    /**
     * Up acts as back, so both leave the screen the same way.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun runDelayed(runnable: Runnable, seconds: Float) {
        // Seconds to milliseconds, truncated: 1.5f gives 1500, 0.0005f gives 0. The runnable
        // always runs on the main thread.
        Handler(Looper.getMainLooper()).postDelayed(runnable, (seconds * 1000).toLong())
    }

    fun runAfterDelay(runnable: Runnable, seconds: Float) = runDelayed(runnable, seconds)

    open fun showProgressBar() {}

    open fun hideProgressBar() {}
}
