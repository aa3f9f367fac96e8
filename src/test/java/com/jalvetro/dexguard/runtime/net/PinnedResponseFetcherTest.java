package com.jalvetro.dexguard.runtime.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceResponse;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fetches from a local HTTPS server that presents the LEAF certificate (signed by CA). */
@RunWith(RobolectricTestRunner.class)
public class PinnedResponseFetcherTest {

    /** PKCS12 (password "secret") with LEAF's key and the chain LEAF, CA. */
    private static final String SERVER_P12 = "MIIFnAIBAzCCBUYGCSqGSIb3DQEHAaCCBTcEggUzMIIFLzCCASYGCSqGSIb3DQEHAaCCARcEggETMIIBDzCCAQsGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBS+maTXwMo2qulToYYd7edIfOHtwQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEHangKG1qjnCcbAy2lx4PsMEUPg1v+ktrjmxnL4ichPrl+BS4AZfUhZh5ZxIVKUjtKGEMWvvlaADSj8veCydwZkJPOuLutIqI5OchqaVGvT1EzUrbxtVCF4PmTAttq9v/DX6MTwwFwYJKoZIhvcNAQkUMQoeCABsAGUAYQBmMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTY5NDY1MjYzOTMwggQBBgkqhkiG9w0BBwagggPyMIID7gIBADCCA+cGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUM0CpxY/45l/7a0l3iVetxO46neYCAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBARDH127OjWEISHK6XpmnRjgIIDcKJoXi4Cj5QItFUOjBSwTzxwOCBfffdY4VBVnOSz9xj3eybEW9rhy0qyN1c7dY9lG65rFsaYLSQpPQpN6R6O5erMlatJ5Rwyc0noRbkRSTx/C/exFLqxTcOCuth6bcdKdm3ikwocmKEqXFg6I/CCXeQolI5gi/QCJQc6JhfN80+KYlG0a0cviyoUYOo89Kh9hsJj+w5VjCdbBCzPsxNVE+gZ5ZGLw+XZFdbXsMXYThkUcCMqug/aUndSHTPIOi9JcBDtEHbSe+H7O1jCPbxwsA29B3iSpVs77Meqx4N4zmjpWCXcjYVn5KwS7w3/0/tQzayU+lHDMvMqR9c0PV3OEG154RqYddj9ebsO8FmPXxggbT4qTB+n/9Zd3g5vXynjnINTtW+tgHkin418N+qH67rHY8sOOtiBifRYB6NU4fKZrm0lebrmlwrE7VodLeTB7LqYVGJrCbq3mTn+pm0n9afLtZXrboDA/F1zjwNj8ig8ATpf1L6hRjcFJVcCR4Fg1QYJwFKIqJkSMyEOxs395tMroB+ZY+LwGIutaN6969fpgTW1EdBN4jhCpW6LRN6H0/pxMxg3uifCPrzRsUiM7pe+TvljD4fPPLTcs5rOTnlhEbNTwUm1S3h2oYFrHXQOeiAuk/14mM+JP7zJIZl10q8TxsKLvw5akTr9tmbFHkZlewROJLVFVl/+1NxFyTwLoY51rsDOiz/Vj8DW5QqjCZTYYNOLtzZj56SlTGQ/wWLa2K1kiMAZsBPJf27alDDhrKp+TZUiYdmzYvPcNjgvPfmMw9QJZpRxe9kzu4viMNwwk+Ie2HAbB5CBGmrvDoZXOS83+R0V4RTUHm5n9fxkEkhQCz3I+GXslgKjhmKbHZsrYaNLPXP+JpUOIuXCZtwXpoHbEmj+S40NXUQ0+oKb4q2rVQFMhL3r4mPrOOVdT/wjtAYK4f0U5Qh8mNAlwNl1iIo4U4KNlSfa+IKFZdp5RzEH1ES/NyrmwZRkMrBnsVB8m8m2TyUfMVPI6Zp7k1clsYmzJEcNrEdfCXmkSzsvSOSN48opHDIEX6ky792lB1uLuzgV/snB0+TxnFWsa0E+93t7m20vBSLLBB4x5roPqWr9/Xf+Ch88GoZiRUqoBjArdw/MUAL3XG3mi4rFydu/QJHxKMn6RPC65H9xsd/ccO8wTTAxMA0GCWCGSAFlAwQCAQUABCAzFk/JSRyoqqCOg9bRvcyO+nq037xUQ6LKBuaN9C6QTAQU3SMGFaRSeutZsWR4+GJosW4CGm8CAicQ";

    private HttpsServer server;

    @Before
    public void startServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new ByteArrayInputStream(Base64.decode(SERVER_P12, Base64.DEFAULT)), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/page", exchange -> {
            byte[] body = ("pinned " + exchange.getRequestHeaders().getFirst("X-Test")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void loadsThroughAPinnedKeyAndTellsListenersOfAnotherKey() throws Exception {
        Uri uri = Uri.parse("https://localhost:" + server.getAddress().getPort() + "/page");
        List<Uri> refused = new ArrayList<>();
        List<WrongSSLCertificateListener> listeners = Collections.singletonList(refused::add);

        WebResourceResponse ok = PinnedResponseFetcher.fetch(uri, "GET", Collections.singletonMap("X-Test", "yes"),
                new SSLPinner(new PublicKeyTrustManager(new String[] {PublicKeyTrustManagerTest.CA})), listeners);
        assertEquals(200, ok.getStatusCode());
        assertEquals("text/plain", ok.getMimeType());
        assertEquals("utf-8", ok.getEncoding());
        assertEquals("pinned yes", new String(ok.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(refused.isEmpty());

        WebResourceResponse blocked = PinnedResponseFetcher.fetch(uri, null, null,
                new SSLPinner(new PublicKeyTrustManager(new String[] {PublicKeyTrustManagerTest.OTHER})), listeners);
        assertEquals(502, blocked.getStatusCode());
        assertEquals(-1, blocked.getData().read());
        assertEquals(Collections.singletonList(uri), refused);
    }
}
