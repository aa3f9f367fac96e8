package com.jalvetro.dexguard.runtime.net;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Loads an https address for a web view through an SSLPinner.
 */
public class PinnedResponseFetcher
{
    /**
     * Fetch the address through the pinner. Other schemes are left to the web view (null); a refused
     * certificate is told to the listeners and, like any failure, answered with an empty error response,
     * so that the web view doesn't load the address itself.
     *
     * @param method  the request method, GET if null.
     * @param headers the request headers, or null.
     */
    public static WebResourceResponse fetch(Uri                               uri,
                                            String                            method,
                                            Map<String, String>               headers,
                                            SSLPinner                         pinner,
                                            List<WrongSSLCertificateListener> listeners)
    {
        // The scheme is compared ignoring case. Any scheme but https returns null, so the web view
        // loads it itself.
        if (!"https".equalsIgnoreCase(uri.getScheme()))
        {
            return null;
        }
        try
        {
            HttpsURLConnection connection = (HttpsURLConnection)new URL(uri.toString()).openConnection();
            connection.setSSLSocketFactory(pinner.getSocketFactory());
            connection.setRequestMethod(method != null ? method : "GET");
            if (headers != null)
            {
                for (Map.Entry<String, String> header : headers.entrySet())
                {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The request is sent here at the latest, with the pinned handshake. A refused
            // certificate therefore surfaces as an IOException from this call.
            int status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, and getInputStream
            // would throw for them.
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // String.valueOf turns a missing content type into "null", so the mime type is only
            // taken when the header exists. For example, "text/html; charset=UTF-8" gives mime
            // type "text/html" and encoding "UTF-8".
            String[] contentType = String.valueOf(connection.getContentType()).split(";\\s*charset=");
            String mimeType = connection.getContentType() == null ? null : contentType[0].trim();
            String encoding = contentType.length > 1 ? contentType[1].trim() : null;
            // The WebResourceResponse constructor with a status rejects 300 to 399, so redirects
            // go through the short constructor.
            if (status >= 300 && status < 400)
            {
                // Not followed (a change of scheme): web views take no redirect status from here.
                return new WebResourceResponse(mimeType, encoding, body);
            }
            Map<String, String> responseHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
            {
                // The status line is listed under a null key and is skipped. Only the first value
                // of a repeated header is kept.
                if (header.getKey() != null && !header.getValue().isEmpty())
                {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            String reason = connection.getResponseMessage();
            // WebResourceResponse rejects an empty reason phrase, hence the "Status 404" style
            // fallback. A null body becomes an empty stream.
            return new WebResourceResponse(mimeType, encoding, status,
                                           reason == null || reason.isEmpty() ? "Status " + status : reason,
                                           responseHeaders, body != null ? body : new ByteArrayInputStream(new byte[0]));
        }
        catch (IOException e)
        {
            // The CertificateException can be wrapped several levels deep, so the whole cause
            // chain is walked. Listeners are told at most once per failure.
            for (Throwable cause = e; cause != null; cause = cause.getCause())
            {
                if (cause instanceof CertificateException)
                {
                    for (WrongSSLCertificateListener listener : listeners)
                    {
                        listener.onWrongSSLCertificate(uri);
                    }
                    break;
                }
            }
            return new WebResourceResponse("text/plain", "UTF-8", 502, "Bad Gateway",
                                           new HashMap<String, String>(), new ByteArrayInputStream(new byte[0]));
        }
    }
}
