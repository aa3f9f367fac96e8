package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Detects a rooted device: su binaries, a build signed with test keys, installed root managers.
 * Returns the ok code when the device is not rooted, else the ok code xor the bits of the checks that found root.
 */
public class RootDetector
{
    /** Bit of the su binary check. */
    public static final int SU_BINARY = 1;

    /** Bit of the test-keys check. */
    public static final int TEST_KEYS = 2;

    /** Bit of the root manager app check. */
    public static final int ROOT_APP  = 4;

    static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
        "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
    };

    static final String[] ROOT_APPS = {
        "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
        "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su"
    };

    public static int isDeviceRooted(Context context)
    {
        return isDeviceRooted(context, 0);
    }

    public static int isDeviceRooted(Context context, int okCode)
    {
        return isDeviceRooted(context, okCode, 0);
    }

    /**
     * @param okCode     the return code when the device is not rooted.
     * @param skipChecks bits of the checks to leave out.
     */
    public static int isDeviceRooted(Context context, int okCode, int skipChecks)
    {
        int found = 0;
        for (String path : SU_PATHS)
        {
            if (new File(path).exists())
            {
                found |= SU_BINARY;
            }
        }
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys"))
        {
            found |= TEST_KEYS;
        }
        if (DetectorSupport.anyInstalled(context, ROOT_APPS))
        {
            found |= ROOT_APP;
        }
        return okCode ^ (found & ~skipChecks);
    }
}
