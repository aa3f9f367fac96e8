// Stand-in for the Lokalise SDK (com.lokalise.android:sdk, not served). Lokalise delivers translations over the air
// from its own service, which can't be had here: the app keeps its built-in strings, so an update is never needed.
package com.lokalise.sdk;

import android.content.Context;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Lokalise {
    private static final List<LokaliseCallback> callbacks = new CopyOnWriteArrayList<>();
    private static Context context;
    private static boolean preRelease;
    private static Locale locale = Locale.getDefault();

    private Lokalise() {
    }

    public static void init(Context appContext, String sdkToken, String projectId) {
        context = appContext.getApplicationContext();
    }

    public static void addCallback(LokaliseCallback callback) {
        callbacks.add(callback);
    }

    public static void setPreRelease(boolean value) {
        preRelease = value;
    }

    public static void setLocale(String language) {
        locale = new Locale(language);
    }

    /** No bundle newer than the built-in strings exists, so every callback hears that no update is needed. */
    public static void updateTranslations() {
        for (LokaliseCallback callback : callbacks) {
            if (context == null) {
                callback.onUpdateFailed(new LokaliseUpdateError("Lokalise.init was not called"));
            } else {
                callback.onUpdateNotNeeded();
            }
        }
    }
}
