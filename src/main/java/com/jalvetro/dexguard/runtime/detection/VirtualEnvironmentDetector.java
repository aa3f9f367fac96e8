package com.jalvetro.dexguard.runtime.detection;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Detects an app run inside another app (a virtual environment / app cloner): the app's data
 * directory must be its own, directly in a system user directory, and its process must be its own.
 * Returns the ok code when the app runs on its own, else the ok code xor the bits of the checks that failed.
 */
public class VirtualEnvironmentDetector
{
    /** Bit of the data directory check. */
    public static final int DATA_DIR = 1;

    /** Bit of the process name check. */
    public static final int PROCESS  = 2;

    public static int isRunningInVirtualEnvironment(Context context)
    {
        return isRunningInVirtualEnvironment(context, 0);
    }

    public static int isRunningInVirtualEnvironment(Context context, int okCode)
    {
        String packageName = context.getPackageName();
        int found = 0;
        // A host app keeps the guest's data inside its own directory, e.g. /data/data/host.app/virtual/.../guest.app.
        File dataDir = new File(context.getApplicationInfo().dataDir);
        // The data directory must carry the package name, and its parent path must contain no dot.
        // A parent named after another package therefore fails.
        if (!packageName.equals(dataDir.getName()) || dataDir.getParent().contains("."))
        {
            found |= DATA_DIR;
        }
        // Application.getProcessName exists only from API 28, so earlier releases rely on the data
        // directory check alone.
        if (Build.VERSION.SDK_INT >= 28)
        {
            String processName = Application.getProcessName();
            // A null process name is not counted. Subprocesses named "package:suffix" pass.
            if (processName != null && !processName.equals(packageName) && !processName.startsWith(packageName + ":"))
            {
                found |= PROCESS;
            }
        }
        // For example, with okCode 0 and both checks failing, the result is 3.
        return okCode ^ found;
    }
}
