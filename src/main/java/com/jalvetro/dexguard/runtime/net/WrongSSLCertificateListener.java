package com.jalvetro.dexguard.runtime.net;

import android.net.Uri;

/**
 * Told when a pinned request met a certificate whose key is not pinned.
 */
public interface WrongSSLCertificateListener
{
    /**
     * @param uri the address that was refused.
     */
    void onWrongSSLCertificate(Uri uri);
}
