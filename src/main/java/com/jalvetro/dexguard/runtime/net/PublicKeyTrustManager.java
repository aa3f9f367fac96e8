package com.jalvetro.dexguard.runtime.net;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a certificate chain only when one of its certificates has the public key of a pinned certificate
 * and the certificates before it are each signed by the next one.
 */
public class PublicKeyTrustManager implements X509TrustManager
{
    /**
     * ByteBuffer compares by content, unlike byte[], so contains() matches equal encoded keys.
     */
    private final List<ByteBuffer> pinnedKeys = new ArrayList<>();

    /**
     * @param base64encodedCertificates the pinned certificates, each DER encoded in base64.
     */
    public PublicKeyTrustManager(String[] base64encodedCertificates)
    {
        for (String certificate : base64encodedCertificates)
        {
            pin(Base64.decode(certificate, Base64.DEFAULT));
        }
    }

    /**
     * @param certificates the pinned certificates, DER encoded one after the other, one byte in each int.
     */
    public PublicKeyTrustManager(int[] certificates)
    {
        // Each int keeps only its low byte. For example, 0x130 and 0x30 both give 0x30.
        byte[] bytes = new byte[certificates.length];
        for (int index = 0; index < bytes.length; index++)
        {
            bytes[index] = (byte)certificates[index];
        }
        pin(bytes);
    }

    private void pin(byte[] der)
    {
        try
        {
            // Every certificate in the stream is read, so one DER sequence can pin several keys.
            for (Certificate certificate : CertificateFactory.getInstance("X.509")
                                                            .generateCertificates(new ByteArrayInputStream(der)))
            {
                pinnedKeys.add(ByteBuffer.wrap(certificate.getPublicKey().getEncoded()));
            }
        }
        catch (CertificateException e)
        {
            throw new IllegalArgumentException("Not a certificate", e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        check(chain);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        check(chain);
    }

    private void check(X509Certificate[] chain) throws CertificateException
    {
        // The walk starts at the chain's first certificate. Each certificate's validity is checked
        // before its pin test, and from the second on, the one before it must be signed by it. The
        // first pinned key ends the walk, so later certificates are not checked. A null or empty
        // chain is refused.
        for (int index = 0; chain != null && index < chain.length; index++)
        {
            chain[index].checkValidity();
            if (index > 0)
            {
                try
                {
                    chain[index - 1].verify(chain[index].getPublicKey());
                }
                catch (GeneralSecurityException notIssuer)
                {
                    throw new CertificateException("Broken certificate chain", notIssuer);
                }
            }
            if (pinnedKeys.contains(ByteBuffer.wrap(chain[index].getPublicKey().getEncoded())))
            {
                return;
            }
        }
        throw new CertificateException("No pinned public key in the certificate chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        // No issuers are listed, since trust comes from the pinned keys only.
        return new X509Certificate[0];
    }
}
