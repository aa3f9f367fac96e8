package com.glide.io.activities;

/**
 * The sign-in screen's base: the same as the other screens' (its tracking hook is getScreenTrackingParams).
 */
public class BaseActivity extends BaseAppCompatActivity {
}
