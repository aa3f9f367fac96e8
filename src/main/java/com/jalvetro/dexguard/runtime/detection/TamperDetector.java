package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Detects a tampered APK: the APK file the app runs from must carry the certificates the app is installed with.
 * Returns the ok code when the APK is intact, else the ok code xor 1.
 */
public class TamperDetector
{
    /**
     * Same as checkApk(context, 0): 0 when the APK is intact, 1 when it is not.
     */
    public static int checkApk(Context context)
    {
        return checkApk(context, 0);
    }

    @SuppressWarnings("deprecation")
    public static int checkApk(Context context, int okCode)
    {
        String apk = context.getApplicationInfo().sourceDir;
        PackageInfo archive = apk == null ? null :
            context.getPackageManager().getPackageArchiveInfo(apk, PackageManager.GET_SIGNATURES);
        // A missing archive, missing signatures, or signatures that differ in content, count or
        // order from the installed ones all count as tampered. Only the lowest bit of okCode is
        // flipped.
        if (archive == null || archive.signatures == null
            || !Arrays.equals(archive.signatures, DetectorSupport.signatures(context)))
        {
            return okCode ^ 1;
        }
        return okCode;
    }
}
