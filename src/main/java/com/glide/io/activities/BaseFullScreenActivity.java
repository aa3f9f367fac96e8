package com.glide.io.activities;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base of the screens shown over the whole display, without status bar or action bar (the camera, the image viewer).
 */
public class BaseFullScreenActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Null when the theme gives no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
