package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Detects an emulator from the Build properties and the telephony values it reports.
 * Returns the ok code when no emulator is found, else the ok code xor the bits of the checks that found one.
 */
public class EmulatorDetector
{
    /** Bit of the Build properties check. */
    public static final int PROPERTIES = 1;

    /** Bit of the telephony check. */
    public static final int TELEPHONY  = 2;

    public static int isRunningInEmulator(Context context)
    {
        return isRunningInEmulator(context, 0);
    }

    public static int isRunningInEmulator(Context context, int okCode)
    {
        return isRunningInEmulator(context, okCode, 0);
    }

    /**
     * @param okCode     the return code when there's no emulator.
     * @param skipChecks bits of the checks to leave out.
     */
    public static int isRunningInEmulator(Context context, int okCode, int skipChecks)
    {
        int found = 0;
        if (Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.FINGERPRINT.contains("emulator")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for")
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.HARDWARE.equals("goldfish")
            || Build.HARDWARE.equals("ranchu")
            || Build.HARDWARE.equals("vbox86")
            || Build.PRODUCT.startsWith("sdk")
            || Build.PRODUCT.equals("vbox86p")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")))
        {
            found |= PROPERTIES;
        }
        TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && "Android".equals(telephony.getNetworkOperatorName()))
        {
            found |= TELEPHONY;
        }
        return okCode ^ (found & ~skipChecks);
    }
}
