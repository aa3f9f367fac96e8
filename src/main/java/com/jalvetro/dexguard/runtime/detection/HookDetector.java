package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Detects the known hooking frameworks (Xposed/LSPosed, Cydia Substrate, Frida): their manager apps,
 * their classes in the process, their libraries mapped into it.
 * Returns the ok code when none is found, else the ok code xor the bits of the checks that found one.
 */
public class HookDetector
{
    /** Bit of the installed framework app check. */
    public static final int HOOK_APP     = 1;

    /** Bit of the loaded framework class check. */
    public static final int HOOK_CLASS   = 2;

    /** Bit of the mapped framework library check. */
    public static final int HOOK_LIBRARY = 4;

    static final String[] HOOK_APPS = {
        "de.robv.android.xposed.installer", "org.meowcat.edxposed.manager", "org.lsposed.manager",
        "com.saurik.substrate", "io.va.exposed"
    };

    static final String[] HOOK_CLASSES = {
        "de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers",
        "com.saurik.substrate.MS"
    };

    static final String[] HOOK_LIBRARIES = {
        "frida", "XposedBridge", "libsubstrate", "libriru", "liblspd"
    };

    public static int isApplicationHooked(Context context)
    {
        return isApplicationHooked(context, 0);
    }

    public static int isApplicationHooked(Context context, int okCode)
    {
        return isApplicationHooked(context, okCode, 0);
    }

    /**
     * @param okCode     the return code when the application is not hooked.
     * @param skipChecks bits of the checks to leave out.
     */
    public static int isApplicationHooked(Context context, int okCode, int skipChecks)
    {
        int found = 0;
        if (DetectorSupport.anyInstalled(context, HOOK_APPS))
        {
            found |= HOOK_APP;
        }
        for (String className : HOOK_CLASSES)
        {
            try
            {
                Class.forName(className, false, ClassLoader.getSystemClassLoader());
                found |= HOOK_CLASS;
            }
            catch (ClassNotFoundException | LinkageError notLoaded)
            {
                // Not present.
            }
        }
        if (mapsContain(HOOK_LIBRARIES))
        {
            found |= HOOK_LIBRARY;
        }
        return okCode ^ (found & ~skipChecks);
    }

    private static boolean mapsContain(String[] names)
    {
        try (BufferedReader maps = new BufferedReader(new FileReader("/proc/self/maps")))
        {
            for (String line; (line = maps.readLine()) != null; )
            {
                for (String name : names)
                {
                    if (line.contains(name))
                    {
                        return true;
                    }
                }
            }
        }
        catch (IOException unreadable)
        {
            // No maps to read.
        }
        return false;
    }
}
