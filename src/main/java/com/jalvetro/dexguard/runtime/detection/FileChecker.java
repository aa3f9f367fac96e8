package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Checks the files of the app's APKs (base and splits) against the digests of their signed JAR manifests.
 * Returns the ok code when every file matches, else the ok code xor 1.
 */
public class FileChecker
{
    private final Context context;

    public FileChecker(Context context)
    {
        this.context = context;
    }

    public int checkAllFiles()
    {
        return checkAllFiles(0);
    }

    public int checkAllFiles(int okCode)
    {
        ApplicationInfo info = context.getApplicationInfo();
        List<String> apks = new ArrayList<>();
        apks.add(info.sourceDir);
        if (info.splitSourceDirs != null)
        {
            Collections.addAll(apks, info.splitSourceDirs);
        }
        byte[] buffer = new byte[8192];
        for (String apk : apks)
        {
            if (apk == null)
            {
                return okCode ^ 1;
            }
            // Reading an entry to its end verifies it; a file that differs from its digest throws.
            try (JarFile jar = new JarFile(apk, true))
            {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); )
                {
                    try (InputStream in = jar.getInputStream(entries.nextElement()))
                    {
                        while (in.read(buffer) != -1)
                        {
                        }
                    }
                }
            }
            catch (IOException | SecurityException tampered)
            {
                return okCode ^ 1;
            }
        }
        return okCode;
    }
}
