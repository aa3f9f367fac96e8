package com.jalvetro.dexguard.runtime.net;

import static org.junit.Assert.assertThrows;

import android.util.Base64;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pinning by public key; fixed EC certificates made with keytool (valid 2000-2099). */
@RunWith(RobolectricTestRunner.class)
public class PublicKeyTrustManagerTest {

    /** CN=PinCA, self-signed. */
    public static final String CA = "MIIBSzCB8aADAgECAgkArcV8yq9c0MwwCgYIKoZIzj0EAwIwEDEOMAwGA1UEAxMFUGluQ0EwIBcNMDAwMTAxMjM0MzU5WhgPMjA5OTEyMDcyMzQzNTlaMBAxDjAMBgNVBAMTBVBpbkNBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEYK70FkB+9SEaRjKRURA9F0/FC6t2TzUoqeyGC87i+oDWWeBfCeA3pVEasLXcAAsKMUIuTULTwpFt5YwnF3ihjKMyMDAwHQYDVR0OBBYEFA2gx36fGXaV82f+vQcaBje0v/cFMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSQAwRgIhAIR1DQV10+pbjR8UqJD/tQ378HfpRPLOnUBW0v9MJwE4AiEAzzHsNqxlaKjdWHoTZVciduL6LJFne1ZjUHUAMoDDVhQ=";
    /** CN=localhost, signed by PinCA. */
    public static final String LEAF = "MIIBXTCCAQSgAwIBAgIIB73prjzlB1UwCgYIKoZIzj0EAwIwEDEOMAwGA1UEAxMFUGluQ0EwIBcNMDAwMTAxMjM0NDAyWhgPMjA5OTEyMDcyMzQ0MDJaMBQxEjAQBgNVBAMTCWxvY2FsaG9zdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABJ7E7Yu/Q9Hj3QxmMNeHgpOoJBmVCivJoZ87ArT/UvPv+ZczDHbzWVMGv8KlyOS1cY2QA5hZ8/g+tG0x9d+sh+2jQjBAMB0GA1UdDgQWBBTqBPmC64EjnPqSKAvEGetq1daD/jAfBgNVHSMEGDAWgBQNoMd+nxl2lfNn/r0HGgY3tL/3BTAKBggqhkjOPQQDAgNHADBEAiBznlLZS9Dd7KuPABa4C1HxcfKmCrc7CvRSbTM0XIth+wIgWM8jtCDWRtxoER2uL7fPTmAJiCt6nrZQ4tERbKgdiAI=";
    /** CN=localhost, self-signed with another key. */
    public static final String OTHER = "MIIBPzCB56ADAgECAghxyomphIH1/zAKBggqhkjOPQQDAjAUMRIwEAYDVQQDEwlsb2NhbGhvc3QwIBcNMDAwMTAxMjM0NDAxWhgPMjA5OTEyMDcyMzQ0MDFaMBQxEjAQBgNVBAMTCWxvY2FsaG9zdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABPiHz1hyjgtDlLaK7zt4NpTN37kS76hDVZ2XgHdFcmXocVzBTxE3KEZUoH7WB/2xDHy1VteDitd8ut96poUN/NSjITAfMB0GA1UdDgQWBBR23VmdN2Yk6sb01bVVwMuQTW1zrzAKBggqhkjOPQQDAgNHADBEAiB+ySl4jfG2uDWo+dUbRem8gZFkqSUpLhLScdzytXT2PgIgarQzGILg7+dnvv9hegsUx5Cn7dnxMkvef+uB+7gnLmQ=";

    private static X509Certificate cert(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
    }

    @Test
    public void acceptsOnlyChainsLeadingToAPinnedKey() throws Exception {
        X509Certificate leaf = cert(LEAF), ca = cert(CA), other = cert(OTHER);
        PublicKeyTrustManager pinCa = new PublicKeyTrustManager(new String[] {CA});
        pinCa.checkServerTrusted(new X509Certificate[] {leaf, ca}, "ECDHE_ECDSA");
        assertThrows(CertificateException.class,
                () -> pinCa.checkServerTrusted(new X509Certificate[] {other}, "ECDHE_ECDSA"));
        // The pinned CA sent after a leaf it did not sign.
        assertThrows(CertificateException.class,
                () -> pinCa.checkServerTrusted(new X509Certificate[] {other, ca}, "ECDHE_ECDSA"));

        // int[] form: DER bytes, one per int, certificates back to back.
        byte[] der = Base64.decode(LEAF, Base64.DEFAULT);
        int[] bytes = new int[der.length];
        for (int i = 0; i < der.length; i++) bytes[i] = der[i];
        PublicKeyTrustManager pinLeaf = new PublicKeyTrustManager(bytes);
        pinLeaf.checkServerTrusted(new X509Certificate[] {leaf}, "ECDHE_ECDSA");
        assertThrows(CertificateException.class,
                () -> pinLeaf.checkServerTrusted(new X509Certificate[] {other}, "ECDHE_ECDSA"));
    }
}
