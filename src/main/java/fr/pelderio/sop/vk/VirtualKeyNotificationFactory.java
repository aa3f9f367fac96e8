package fr.pelderio.sop.vk;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import fr.pelderio.sop.vk.internal.VirtualKeyNotificationDefault;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This is the abstract class that builds notifications of Smartphone Opening
 * <p>
 * Notes:
 * The application can add an Android "Meta Data" field into its manifest file to activate
 * its own notification factory.
 *
 * Example:
 *<meta-data
 *     android:name="fr.pelderio.sop.vk.META_NOTIFICATION_CLASS"
 *     android:value="com.example.notifications.NotificationFactoryImpl" />
 */
public abstract class VirtualKeyNotificationFactory {
    /**
     * Every failure below falls back on VirtualKeyNotificationDefault, so getInstance never
     * returns null.
     */
    public static final String TAG = "VkNotifFactory";

    /**
     * To select a custom Notification Factory, just write this Meta field in your AndroidManifest.xml
     *
     * e.g:
     * <meta-data
     *      android:name="fr.pelderio.sop.vk.META_NOTIFICATION_CLASS"
     *      android:value="com.example.notifications.NotificationFactoryImpl" />
     */
    public static final String META_NOTIFICATION_CLASS = "fr.pelderio.sop.vk.META_NOTIFICATION_CLASS";

    /**
     * Subclasses need a public constructor taking a Context, because getInstance looks it up by
     * reflection.
     */
    public VirtualKeyNotificationFactory(Context context) {
    }

    /**
     * States of the virtual key service
     */
    public static final int  STATE_DISCOVERING = 0;
    public static final int  STATE_IN_PROXIMITY = 1;
    public static final int  STATE_IN_START_ENGINE_AREA = 2;

    /**
     * Builds the generic notification
     */
    public abstract Pair<Notification, Integer> getGenericNotification();

    /**
     * Returns null unless a subclass overrides it.
     */
    public Pair<Notification, Integer> getCarNotification(String vin, String carLabel, int serviceState) {
        return null;
    }


    /**
     * Retrieves the VirtualKeyNotificationFactory implementation class that is defined in AndroidManifest.xml
     * <pre>
     * {@code
     * <meta-data
     *      android:name="fr.pelderio.sop.vk.META_NOTIFICATION_CLASS"
     *      android:value="com.example.notifications.NotificationFactoryImpl" />
     * }
     *</pre>
     * @param context to get application manifest and load the related class
     * @return the class name of the Notification Factory to use
     */
    public static String getClassName(Context context) {
        String pkgName = context.getPackageName();
        // Used when the manifest has no meta-data, has no entry under META_NOTIFICATION_CLASS, or
        // the package cannot be found.
        String className = VirtualKeyNotificationDefault.class.getName();
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            if (bundle != null) {
                if (bundle.containsKey(META_NOTIFICATION_CLASS)) {
                    className = bundle.getString(META_NOTIFICATION_CLASS);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Lookup failure is only logged; the default class name is kept.
            Log.e(TAG, "Package not found: " + e);
        }

        return className;

    }

    /**
     * Instantiates the class that has been declared by the end-user
     * if it fails to load or instantiate, it falls back on the default factory
     *
     * @param context to instantiate a related-class
     * @return the notification class to be used
     */
    public static VirtualKeyNotificationFactory getInstance(Context context) {
        // Get the current factory from AndroidManifest.xml
        String className = getClassName(context);
        Log.i(TAG, "Loads class:" + className);

        VirtualKeyNotificationFactory factory;
        try {
            // The context's class loader is used so classes from the application can be resolved.
            Class<?> myClass = context.getClassLoader().loadClass(className);

            // getConstructor only finds public constructors, so a non-public one ends in the
            // NoSuchMethodException fallback.
            Constructor<?> myConstructor = myClass.getConstructor(Context.class);
            factory = (VirtualKeyNotificationFactory) myConstructor.newInstance(context);

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Cannot load '"+className+"':" + e);
            factory  = new VirtualKeyNotificationDefault(context);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Cannot find constructor '"+className+"':" + e);
            factory  = new VirtualKeyNotificationDefault(context);
        } catch ( IllegalAccessException |InstantiationException |InvocationTargetException e) {
            Log.e(TAG, "Fail to instantiate '"+className+"':" + e);
            factory  = new VirtualKeyNotificationDefault(context);
        }

        return factory;

    }
}
