/*
 * Shows a placeholder at once, then downloads and decodes the image at the URL on a background
 * pool and hands the bitmap to the UI thread through post(). The latest requested URL is kept in
 * imageUrl, so a download that finishes after the view was given another URL is dropped instead of
 * shown.
 */
package com.glide.io.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows the picture at a URL, with a placeholder while it loads.
 */
public class WebImageView extends AppCompatImageView {

    /**
     * Static, so at most two downloads run at the same time across all instances.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    private String imageUrl;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    public void setImageUrl(String url, Drawable placeholder) {
        // Recorded before the task starts so the UI-thread callback can tell whether this request
        // is still the latest.
        imageUrl = url;
        setImageDrawable(placeholder);
        if (url == null || url.isEmpty()) {
            return;
        }
        LOADER.execute(() -> {
            Bitmap bitmap;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // A failed open or read leaves the placeholder in place.
                return;
            }
            post(() -> {
                // A null bitmap, meaning the stream could not be decoded, also keeps the
                // placeholder.
                if (url.equals(imageUrl) && bitmap != null) {
                    setImageBitmap(bitmap);
                }
            });
        });
    }

    public void setImageTint(int color) {
        // SRC_IN paints the colour over the image's non-transparent pixels, so the shape is kept.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void clearImageTint() {
        clearColorFilter();
    }
}
