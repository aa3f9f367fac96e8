package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Checks the certificate the app is signed with against the hash it must have: 128 bits (2 longs or
 * 4 ints) are an MD5 hash, 160 bits a SHA-1 hash, 256 bits (4 longs or 8 ints) a SHA-256 hash, given
 * big-endian; a String is the hash in hexadecimal, colons allowed. Without a hash, the app must be
 * signed and its certificates within their validity.
 * Returns the ok code when the certificate passes, else the ok code xor 1.
 */
public class CertificateChecker
{
    public static int checkCertificate(Context context)
    {
        return checkCertificate(context, 0);
    }

    public static int checkCertificate(Context context, int okCode)
    {
        Signature[] signatures = DetectorSupport.signatures(context);
        if (signatures.length == 0)
        {
            return okCode ^ 1;
        }
        try
        {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Signature signature : signatures)
            {
                ((X509Certificate)factory.generateCertificate(
                    new ByteArrayInputStream(signature.toByteArray()))).checkValidity();
            }
            return okCode;
        }
        catch (CertificateException invalid)
        {
            return okCode ^ 1;
        }
    }

    public static int checkCertificate(Context context, String hash)
    {
        return checkCertificate(context, hash, 0);
    }

    public static int checkCertificate(Context context, String hash, int okCode)
    {
        String hex = hash.replace(":", "").trim();
        byte[] expected = new byte[hex.length() / 2];
        for (int index = 0; index < expected.length; index++)
        {
            expected[index] = (byte)Integer.parseInt(hex.substring(2 * index, 2 * index + 2), 16);
        }
        return check(context, expected, okCode);
    }

    public static int checkCertificate(Context context, long hash1, long hash2)
    {
        return checkCertificate(context, hash1, hash2, 0);
    }

    public static int checkCertificate(Context context, long hash1, long hash2, int okCode)
    {
        return check(context, ByteBuffer.allocate(16).putLong(hash1).putLong(hash2).array(), okCode);
    }

    public static int checkCertificate(Context context, long hash1, long hash2, long hash3, long hash4)
    {
        return checkCertificate(context, hash1, hash2, hash3, hash4, 0);
    }

    public static int checkCertificate(Context context, long hash1, long hash2, long hash3, long hash4, int okCode)
    {
        return check(context,
                     ByteBuffer.allocate(32).putLong(hash1).putLong(hash2).putLong(hash3).putLong(hash4).array(),
                     okCode);
    }

    public static int checkCertificate(Context context, int hash1, int hash2, int hash3, int hash4)
    {
        return checkCertificate(context, hash1, hash2, hash3, hash4, 0);
    }

    public static int checkCertificate(Context context, int hash1, int hash2, int hash3, int hash4, int okCode)
    {
        return check(context, ints(hash1, hash2, hash3, hash4), okCode);
    }

    public static int checkCertificate(Context context, int hash1, int hash2, int hash3, int hash4,
                                       int hash5, int hash6, int hash7, int hash8)
    {
        return checkCertificate(context, hash1, hash2, hash3, hash4, hash5, hash6, hash7, hash8, 0);
    }

    public static int checkCertificate(Context context, int hash1, int hash2, int hash3, int hash4,
                                       int hash5, int hash6, int hash7, int hash8, int okCode)
    {
        return check(context, ints(hash1, hash2, hash3, hash4, hash5, hash6, hash7, hash8), okCode);
    }

    private static byte[] ints(int... values)
    {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        for (int value : values)
        {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private static int check(Context context, byte[] expected, int okCode)
    {
        String algorithm = expected.length == 16 ? "MD5" :
                           expected.length == 20 ? "SHA-1" :
                           expected.length == 32 ? "SHA-256" : null;
        if (algorithm != null)
        {
            for (Signature signature : DetectorSupport.signatures(context))
            {
                if (Arrays.equals(expected, DetectorSupport.digest(algorithm, signature.toByteArray())))
                {
                    return okCode;
                }
            }
        }
        return okCode ^ 1;
    }
}
