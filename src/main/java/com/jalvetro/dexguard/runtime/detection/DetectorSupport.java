package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Package look-ups shared by the detectors.
 */
final class DetectorSupport
{
    private DetectorSupport()
    {
    }

    static boolean anyInstalled(Context context, String[] packageNames)
    {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames)
        {
            try
            {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            }
            catch (PackageManager.NameNotFoundException notInstalled)
            {
                // Not installed.
            }
        }
        return false;
    }

    /**
     * The certificates the app is signed with, as the package manager reports them; empty if none.
     */
    @SuppressWarnings("deprecation")
    static Signature[] signatures(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                                                                          PackageManager.GET_SIGNATURES);
            return info.signatures != null ? info.signatures : new Signature[0];
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return new Signature[0];
        }
    }

    static byte[] digest(String algorithm, byte[] data)
    {
        try
        {
            return MessageDigest.getInstance(algorithm).digest(data);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
