package com.glide.io.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.glide.io.databinding.LayoutProgressRelativeLayoutBinding;

/**
 * A RelativeLayout that lays a progress overlay over its content while a request runs.
 */
public class ProgressRelativeLayout extends RelativeLayout {

    /**
     * Set only in onFinishInflate, so startAnimating and stopAnimating need the layout inflated
     * from XML.
     */
    private LayoutProgressRelativeLayoutBinding binding;

    public ProgressRelativeLayout(Context context) {
        super(context);
    }

    public ProgressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added last, so that the overlay lies over the children of the layout.
        binding = LayoutProgressRelativeLayoutBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.progressView.setVisibility(View.GONE);
        // Clickable, so taps on the overlay don't reach the content under it.
        binding.progressView.setClickable(true);
    }

    public void startAnimating() {
        // Raised again in case children were added after inflation and now lie above the overlay.
        binding.progressView.bringToFront();
        binding.progressView.setVisibility(View.VISIBLE);
    }

    public void stopAnimating() {
        binding.progressView.setVisibility(View.GONE);
    }
}
