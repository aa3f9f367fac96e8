package com.jalvetro.dexguard.runtime.net;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Makes TLS connections that trust only what its PublicKeyTrustManager accepts.
 */
public class SSLPinner
{
    private final SSLSocketFactory socketFactory;

    public SSLPinner(PublicKeyTrustManager trustManager)
    {
        try
        {
            SSLContext context = SSLContext.getInstance("TLS");
            // There are no key managers and the default random source. The only trust manager
            // given takes the place of the platform trust store.
            context.init(null, new TrustManager[] { trustManager }, null);
            socketFactory = context.getSocketFactory();
        }
        catch (GeneralSecurityException e)
        {
            // Reached only if TLS is not available or the context refuses the trust manager.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the socket factory of the pinned connections.
     */
    public SSLSocketFactory getSocketFactory()
    {
        return socketFactory;
    }
}
