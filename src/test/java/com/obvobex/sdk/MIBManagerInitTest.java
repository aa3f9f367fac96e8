package com.obvobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.jallazo.inblue.sdk.service.InBlueService;
import com.jallazo.inblue.sdk.support.PreferencesStore;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidkeystore.AndroidKeyStoreProvider;

/** MIBManager.init as the app calls it: on a secure device it ends with the InBlue lib bound; otherwise it refuses. */
@RunWith(RobolectricTestRunner.class)
public class MIBManagerInitTest {

    private Application app;
    private final List<MIBException> ended = new ArrayList<>();
    private final MIBListener listener = new MIBListener() {
        @Override
        public void onInitLibEnded(MIBException error) {
            ended.add(error);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void tearDown() {
        MIBManager.destroyService(null);
    }

    @Test
    public void initOnASecureDeviceBindsInBlueAndEndsWithoutError() throws Exception {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        registeredForPushes("fcm-token-1");
        // the InBlue service as Android binds it for InBlueLib.init
        PreferencesStore.init(app);
        InBlueService service = Robolectric.buildService(InBlueService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InBlueService.class),
                service.onBind(new Intent().putExtra("ServiceProviderCode", "GLIDE001").putExtra("JallazoPlatformId", "DEVELOPMENT")));

        MIBManager.getInstance().init(listener, app, "GLIDE001", "glide", MIBEnv.MIBEnvironment.DEVELOPMENT,
                MIBLog.Level.INFO, false, false);
        for (int i = 0; i < 200 && ended.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        assertEquals(1, ended.size());
        assertNull(ended.get(0));
        assertEquals("fcm-token-1", MIBManager.getInstance().getPushId());
        assertEquals("http://127.0.0.1:8093", MIBManager.getInstance().getEnvUrl());
        assertEquals("GLIDE001", MIBManager.getInstance().getSpCode());

        MIBManager.Configuration.setDelayRemoteLogForeground(30000);   // the remote log delays are kept apart
        assertEquals(300000L, MIBManager.Configuration.getDelayRemoteLogBackground());
    }

    @Test
    public void initOnADeviceWithoutScreenLockIsRefused() {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(false);
        try {
            MIBManager.getInstance().init(listener, app, "GLIDE001", "glide", MIBEnv.MIBEnvironment.DEVELOPMENT,
                    MIBLog.Level.INFO, false, false);
            fail("init went on without a screen lock");
        } catch (MIBException e) {
            assertEquals(MIBError.Name.DEVICE_HAS_NO_AUTHENTICATION, e.getName());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, ended.size());
    }

    /**
     * The device state after FCM registration, as the merged manifest and google-services would leave it: the
     * Firebase components declared, the default app configured, and the token stored by firebase-messaging.
     */
    private void registeredForPushes(String token) throws Exception {
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = app.getPackageName();
        discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
        discovery.metaData = new Bundle();
        for (String registrar : new String[] {"com.google.firebase.messaging.FirebaseMessagingRegistrar",
                "com.google.firebase.installations.FirebaseInstallationsRegistrar", "com.google.firebase.datatransport.TransportRegistrar"}) {
            discovery.metaData.putString("com.google.firebase.components:" + registrar, "com.google.firebase.components.ComponentRegistrar");
        }
        shadowOf(app.getPackageManager()).addOrUpdateService(discovery);

        new File(ContextCompat.getNoBackupFilesDir(app), "com.google.android.gms.appid-no-backup").createNewFile();
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|1234567890|*", new JSONObject().put("token", token).put("appVersion", "1")
                        .put("timestamp", System.currentTimeMillis()).toString())
                .commit();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                    .setApplicationId("1:1234567890:android:0123456789abcdef").setProjectId("glide-test")
                    .setApiKey("AIzaSyA-glide-test-key-0000000000000000").setGcmSenderId("1234567890").build());
        }
    }
}
