package com.glide.io.start;

import android.os.IBinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.common.wrappers.Wrappers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** What Google Play services hands a map on a phone, for a host without it: a ready map that draws nothing. */
public final class PlayServicesMap {

    private PlayServicesMap() {
    }

    /** A ready Google map: it takes every call, and its camera looks at the given place. */
    public static GoogleMap readyMap(LatLng place) {
        // The factories are static and are set before the map is built, so CameraUpdateFactory and
        // BitmapDescriptorFactory calls in the app get proxies too.
        CameraUpdateFactory.zza(playServices(ICameraUpdateFactoryDelegate.class, place));
        BitmapDescriptorFactory.zza(playServices(com.google.android.gms.internal.maps.zzi.class, place));
        return new GoogleMap(playServices(IGoogleMapDelegate.class, place));
    }

    /** Forgets the factories readyMap set. */
    public static void reset() throws Exception {
        for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
            // The field names as the Play services classes declare them.
            Field delegate = factory.getDeclaredField("zza");
            delegate.setAccessible(true);
            delegate.set(null, null);
        }
    }

    /**
     * Play services keeps the first application it saw (its package manager, its manifest values) in statics, but
     * Robolectric gives each test a new application: forget the old one before a test opens a map.
     */
    public static void forgetEarlierApps() throws Exception {
        Field wrappers = Wrappers.class.getDeclaredField("zzb");
        wrappers.setAccessible(true);
        Field packageManager = Wrappers.class.getDeclaredField("zza");
        packageManager.setAccessible(true);
        packageManager.set(wrappers.get(null), null);
        Field manifestRead = Class.forName("com.google.android.gms.common.internal.zzaf").getDeclaredField("zzb");
        manifestRead.setAccessible(true);
        manifestRead.set(null, false);
    }

    @SuppressWarnings("unchecked")
    private static <T> T playServices(Class<T> type, LatLng place) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> returned = method.getReturnType();
            switch (method.getName()) {
                // Identity semantics, so proxies work as keys in maps and sets.
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                // getId is distinct for each proxy, so ids kept by the app do not collide.
                case "toString": case "getId": return type.getSimpleName() + "@" + System.identityHashCode(proxy);
                default: break;
            }
            if (returned == CameraPosition.class) return CameraPosition.fromLatLngZoom(place, 12f);
            if (returned == LatLng.class) return place;
            if (returned == VisibleRegion.class) return new VisibleRegion(place, place, place, place, new LatLngBounds(place, place));
            // A method returning an interface gets another proxy, so chained calls work. IBinder
            // gives null.
            if (returned.isInterface() && returned != IBinder.class) return playServices(returned, place);
            // A boolean is true only for a one-argument call whose argument is the proxy itself.
            if (returned == boolean.class) return args != null && args.length == 1 && args[0] == proxy;
            if (returned == float.class) return 0f;
            if (returned == int.class) return 0;
            if (returned == double.class) return 0d;
            // Other primitive returns, such as long, get null here.
            return null;
        });
    }
}
