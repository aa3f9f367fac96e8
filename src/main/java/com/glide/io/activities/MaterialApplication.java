/*
 * Sets up the whole process once, before any activity. It starts translation updates and tracks
 * their outcome, registers a locale-change receiver, initializes preferences, installs the regular
 * theme font as the default for inflated views, and creates the tracking, referral, local database
 * and virtual-key singletons. It also starts a main-thread task that uploads a batch of logs and
 * reschedules itself every 60 seconds; onTerminate removes that task and the receiver.
 */
package com.glide.io.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.glide.io.R;
import com.glide.io.logDNA.model.LogResponse;
import com.glide.io.logDNA.service.LogDNAService;
import com.glide.io.network.ApiService;
import com.glide.io.utils.Log;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.ThemeUtils;
import com.glide.io.utils.analytics.TrackingUtils;
import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.LokaliseCallback;
import com.lokalise.sdk.LokaliseUpdateError;

import io.branch.referral.Branch;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import fr.pelderio.sop.vk.VirtualKeyManager;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class MaterialApplication extends MultiDexApplication
{

    /**
     * The no-argument Handler binds to the looper of the thread creating the Application, the main
     * thread, so logUploadTask runs there.
     */
    public Handler logHandler = new Handler();

    private void initLokalise() {
        Lokalise.init(this, "YOUR_LOKALISE_SDK_TOKEN", "YOUR_LOKALISE_PROJECT_ID");
        // A single bundle is shared by all three callbacks; each overwrites eventLabel before
        // tracking.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("eventCategory", "Application");
        eventBundle.putString("eventAction", "UpdateLokalise");
        Lokalise.addCallback(new LokaliseCallback() {
            @Override
            public void onUpdated(long l, long l1) {
                eventBundle.putString("eventLabel", "updated");
                TrackingUtils.trackEvent(eventBundle);
            }

            @Override
            public void onUpdateNotNeeded() {
                eventBundle.putString("eventLabel", "update not needed");
                TrackingUtils.trackEvent(eventBundle);
            }

            @Override
            public void onUpdateFailed(@NotNull LokaliseUpdateError lokaliseUpdateError) {
                eventBundle.putString("eventLabel", "update failed: " + lokaliseUpdateError.toString());
                TrackingUtils.trackEvent(eventBundle);
            }
        });
        // Only release translations are used. updateTranslations runs after the callback is added,
        // so its outcome is reported.
        Lokalise.setPreRelease(false);
        Lokalise.updateTranslations();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initLokalise();

        // Paired with unregisterReceiver in onTerminate.
        registerReceiver(localeChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        // Initialized here so activities such as MainActivity can read and restore the token
        // through PreferenceHelper.
        PreferenceHelper.getInstance().initialize(this);

        // Views without their own fontPath attribute get the regular theme font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getString(ThemeUtils.getFontPathRegular()))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        TrackingUtils.init(this);
        Branch.getAutoInstance(this);
        ActiveAndroid.initialize(this);
        VirtualKeyManager.createInstance(this);

        // The first upload runs once the main looper reaches it, and the task then reposts itself.
        logHandler.post(logUploadTask);
    }

    @Override
    public void onTerminate() {
        logHandler.removeCallbacks(logUploadTask);
        unregisterReceiver(localeChangedReceiver);
        super.onTerminate();
    }

    public Runnable logUploadTask = new Runnable() {
        @Override
        public void run() {
            LogDNAService.Companion.send1000Logs(new ApiService.ApiResult<LogResponse>() {
                @Override
                public void success(LogResponse logResponse) {
                    Log.d("LogDNA ***", "Logs sent");
                }

                @Override
                public void error(com.glide.io.models.booking.Error logError) {
                    Log.d("LogDNA ***", "Failed to send logs");
                }
            });
            // Rescheduled 60 * 1000 ms, that is 60 s, after the send starts, whether or not it
            // succeeds, since this line sits outside the callbacks.
            logHandler.postDelayed(logUploadTask, 60 * 1000);
        }
    };

    public BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the language code is passed, for example fr for French, with no region.
            Lokalise.setLocale(Locale.getDefault().getLanguage());
        }
    };
}
