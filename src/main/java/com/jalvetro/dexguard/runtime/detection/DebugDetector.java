package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.os.Debug;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Detects debugging: a debug signing key, an attached debugger, a debuggable build.
 * Each check returns the ok code when nothing is found, else the ok code xor 1.
 */
public class DebugDetector
{
    /** Subject of the certificates the Android build tools create for debug builds. */
    static final String DEBUG_SUBJECT = "CN=Android Debug";

    public static int isSignedWithDebugKey(Context context)
    {
        return isSignedWithDebugKey(context, 0);
    }

    public static int isSignedWithDebugKey(Context context, int okCode)
    {
        try
        {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Signature signature : DetectorSupport.signatures(context))
            {
                X509Certificate certificate = (X509Certificate)factory.generateCertificate(
                    new ByteArrayInputStream(signature.toByteArray()));
                if (certificate.getSubjectX500Principal().getName().contains(DEBUG_SUBJECT))
                {
                    return okCode ^ 1;
                }
            }
        }
        catch (CertificateException unparsable)
        {
            // Not an X.509 certificate: not the debug key either.
        }
        return okCode;
    }

    public static int isDebuggerConnected()
    {
        return isDebuggerConnected(0);
    }

    public static int isDebuggerConnected(int okCode)
    {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger() ? okCode ^ 1 : okCode;
    }

    public static int isDebuggable(Context context)
    {
        return isDebuggable(context, 0);
    }

    public static int isDebuggable(Context context, int okCode)
    {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? okCode ^ 1 : okCode;
    }
}
