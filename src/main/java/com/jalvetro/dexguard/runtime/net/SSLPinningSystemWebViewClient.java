/*
 * Intercepts WebView resource loads for a Cordova app and sends requests that pass a URL prefix or
 * scheme test through PinnedResponseFetcher, together with this client's SSLPinner and listener
 * list, while other requests fall back to the Cordova default client. All three constructors end
 * in the one that wraps a PublicKeyTrustManager in a new SSLPinner. The nested
 * PinnedRequestHandler serves the request-object overload and reaches the pinner and listeners
 * through the static accessors getPinner and getWrongCertificateListeners. Most methods rewrite
 * the static counters sequence, index, state and callCounter, and the parity of the new values
 * picks between branches. The strings that requests are compared against are rebuilt at runtime by
 * decryptString and decodeString from static tables.
 */
package com.jalvetro.dexguard.runtime.net;

import android.annotation.SuppressLint;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova SystemWebViewClient that loads matching requests through an SSLPinner and reports
 * wrong certificates to the registered listeners.
 */
public class SSLPinningSystemWebViewClient extends SystemWebViewClient {

    // Counters that only feed the parity checks used for control flow.
    public static int sequence;
    /**
     * Works together with decodeFromBytes. While decodeFromBytes is true, decryptString reads
     * bytes; otherwise this flag picks the character input over the int codes in value2.
     */
    public static boolean decodeFromChars = true;
    public static boolean decodeFromBytes = true;
    /**
     * Second parity counter, starting at 1. Every update stores a value taken mod 128, so for
     * non-negative sums it stays within 0..127.
     */
    public static int index = 1;

    // Lookup table and offset used by decryptString.
    public static char[] charTable = {};
    /**
     * Subtracted from each character looked up in charTable on the arithmetic paths of
     * decryptString.
     */
    public static int charOffset = 193;

    /**
     * The list object itself, not a copy, is passed to PinnedResponseFetcher. LinkedList permits
     * duplicates, so the same listener can be registered more than once.
     */
    public final List<WrongSSLCertificateListener> wrongCertificateListeners = new LinkedList<>();
    /**
     * Public and not final, so the pinner used by later fetches can be replaced after
     * construction.
     */
    public SSLPinner pinner;

    /**
     * Builds the trust manager from base64 certificate strings and then delegates to the primary
     * constructor.
     */
    public SSLPinningSystemWebViewClient(SystemWebViewEngine parentEngine,
                                         String[] base64encodedCertificates)
    {
        this(parentEngine, new PublicKeyTrustManager(base64encodedCertificates));
    }

    /**
     * Same as the base64 variant, but the certificates are given as an int array.
     */
    public SSLPinningSystemWebViewClient(SystemWebViewEngine parentEngine,
                                         int[] certificates)
    {
        this(parentEngine, new PublicKeyTrustManager(certificates));
    }

    /**
     * Primary constructor; the other two end here.
     */
    public SSLPinningSystemWebViewClient(SystemWebViewEngine parentEngine,
                                         PublicKeyTrustManager publicKeyTrustManager)
    {
        super(parentEngine);

        // A single SSLPinner serves every request this client intercepts.
        this.pinner = new SSLPinner(publicKeyTrustManager);
    }

    public void addWrongCertificateListener(WrongSSLCertificateListener listener)
    {
        // Example: with sequence at its initial 0, next is 95, so index becomes 95. Because 95 is
        // odd, the first branch adds the listener and returns.
        int next = sequence + 95;
        index = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            this.wrongCertificateListeners.add(listener);
            return;
        }
        this.wrongCertificateListeners.add(listener);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * List.remove(Object) drops only the first matching entry, so a listener added twice must be
     * removed twice.
     */
    public void removeWrongCertificateListener(WrongSSLCertificateListener listener)
    {
        // Adds 95 to sequence, the same step as in addWrongCertificateListener. When next is odd,
        // the first branch also moves sequence to (index + 49) mod 128.
        int next = sequence + 96 - 1;
        index = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            this.wrongCertificateListeners.remove(listener);
            int next2 = index + 50 - 1;
            sequence = next2 % 128;
            int parity = next2 % 2;
            return;
        }
        this.wrongCertificateListeners.remove(listener);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url)
    {
        int next = index + 61;
        sequence = next % 128;
        int parity = next % 2;
        // volumeSign is the negated sign of the maximum track volume: -1 when the value is
        // positive, 0 when it is zero, 1 when it is negative.
        float maxVolume = AudioTrack.getMaxVolume();
        int volumeSign = -(maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        int proceed = 1;
        // ((a | b) << 1) - (a ^ b) equals a + b, so the shift passed to decryptString is
        // volumeSign + 128. For example, it is 127 when the maximum volume is positive. URLs that
        // do not start with the rebuilt prefix go to the Cordova default handler.
        if ((url.startsWith(decryptString(null, ((volumeSign | 0x80) << 1) - (volumeSign ^ 0x80), null, "")) ? 0 : 1)
                != 0) {
            return super.shouldInterceptRequest(webView, url);
        }
        int current = index;
        // The same a + b identity gives index + 91. For example, index 1 gives 92, which is even,
        // so pinned stays 1 and the fetched response is returned.
        int next2 = ((current | 0x5b) << 1) - (current ^ 0x5b);
        sequence = next2 % 128;
        int pinned = next2 % 2 != 0 ? 0 : proceed;
        Uri uri = Uri.parse(url);
        SSLPinner pinner = this.pinner;
        List<WrongSSLCertificateListener> listeners = this.wrongCertificateListeners;
        if (pinned != 0) {
            // This overload has only a URL, so no method and no headers are passed to the fetcher.
            return PinnedResponseFetcher.fetch(uri, null, null, pinner, listeners);
        }
        PinnedResponseFetcher.fetch(uri, null, null, pinner, listeners);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView,
                                                      WebResourceRequest request)
    {
        int current = index;
        // (a & b) + (a | b) equals a + b, so next is index + 109.
        int next = (current & 0x6d) + (current | 0x6d);
        sequence = next % 128;
        // The request is left to the WebView only when next is odd and the SDK level is below 25.
        // Example: index 1 gives 110, which is even, so execution goes on to the handler.
        if ((next % 2 != 0 ? 1 : 0) != 1 ? 8 == 35 : (Build.VERSION.SDK_INT >= 25 ? 77 : 84) != 77) {
            int current2 = sequence;
            int next2 = (current2 & 0x69) + (current2 | 0x69);
            index = next2 % 128;
            int parity = next2 % 2;
            return null;
        }
        int current2 = sequence;
        int next2 = (current2 & 0x59) + (current2 | 0x59);
        index = next2 % 128;
        int parity = next2 % 2;
        // A null result means the handler did not take the request, and the Cordova default is
        // consulted instead.
        WebResourceResponse response = PinnedRequestHandler.interceptRequest(this, request);
        if ((response == null ? 0 : 1) != 1) {
            int next3 = sequence + 98 - 1;
            index = next3 % 128;
            WebResourceResponse defaultResponse;
            if ((next3 % 2 == 0 ? 0 : 1) != 1) {
                defaultResponse = super.shouldInterceptRequest(webView, request);
                try {
                    int unused = 75 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                defaultResponse = super.shouldInterceptRequest(webView, request);
            }
            // On both parity paths, defaultResponse comes from the superclass.
            return defaultResponse;
        }
        return response;
    }

    /**
     * Static helper for the WebResourceRequest overload. It keeps its own parity counters, state
     * and callCounter, apart from the outer ones.
     */
    @SuppressLint("NewApi")
    public static final class PinnedRequestHandler {

        public static int state = 1;
        public static int callCounter;
        /**
         * Source characters that decodeString copies a slice from.
         */
        public static char[] encodedChars = {};

        /**
         * Fetches through the pinner, passing the request's method and headers, when the URL
         * scheme equals the decoded string. Otherwise it returns null, so the caller falls back.
         */
        public static WebResourceResponse interceptRequest(SSLPinningSystemWebViewClient client, WebResourceRequest request)
        {
            int next = callCounter + 81;
            state = next % 128;
            int parity = next % 2;
            String scheme = request.getUrl().getScheme();
            int[] layout = {};
            int proceed = 1;
            if ((scheme.equals(decodeString("", layout, true)) ? 28 : 2) != 2) {
                int current = callCounter;
                // Adds 65 to callCounter. An odd sum takes the path that returns the fetched
                // response.
                int next2 = (current & 0x41) + (current | 0x41);
                state = next2 % 128;
                if ((next2 % 2 == 0 ? 32 : 55) != 32) {
                    WebResourceResponse response = PinnedResponseFetcher.fetch(request.getUrl(), request.getMethod(),
                            request.getRequestHeaders(), SSLPinningSystemWebViewClient.getPinner(client),
                            SSLPinningSystemWebViewClient.getWrongCertificateListeners(client));
                    int current2 = state;
                    // Adds 35 to state. An even sum returns the response from the fetch.
                    int next3 = (current2 & 0x23) + (current2 | 0x23);
                    callCounter = next3 % 128;
                    if ((next3 % 2 != 0 ? 0 : proceed) != 0) {
                        return response;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                PinnedResponseFetcher.fetch(request.getUrl(), request.getMethod(), request.getRequestHeaders(),
                        SSLPinningSystemWebViewClient.getPinner(client), SSLPinningSystemWebViewClient.getWrongCertificateListeners(client));
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int current = callCounter;
            // Adds 95 to callCounter. An odd sum returns null, which signals that the scheme did
            // not match.
            int next2 = ((current | 0x5f) << 1) - (current ^ 0x5f);
            state = next2 % 128;
            if ((next2 % 2 == 0 ? 1 : 0) != 1) {
                return null;
            }
            try {
                int unused = 36 / 0;
                return null;
            } catch (Throwable e) {
                throw e;
            }
        }

        // Rebuilds a string from a slice of encodedChars, described by layout
        // (start, count, subtract flag, rotation).
        public static String decodeString(String bitString, int[] layout, boolean reverse)
        {
            try {
                Object bitSource = bitString;
                // When bitString is given, its ISO-8859-1 bytes serve as one flag per character,
                // and a value of 1 adds one to that position.
                if ((bitString != null ? 54 : 95) != 95) {
                    int next = state + 77;
                    callCounter = next % 128;
                    int parity = next % 2;
                    bitSource = bitString.getBytes("ISO-8859-1");
                }
                byte[] bits = (byte[]) bitSource;
                int position = 0;
                int start = layout[0];
                int count = layout[1];
                int subtract = layout[2];
                int rotation = layout[3];
                char[] table = encodedChars;
                char[] chars = new char[count];
                // Copies count characters from encodedChars, starting at index start. A slice past
                // the table's end throws.
                System.arraycopy(table, start, chars, 0, count);
                if (bits != null) {
                    int next = state + 23;
                    callCounter = next % 128;
                    int parity = next % 2;
                    char[] decoded = new char[count];
                    char previous = '\0';
                    // Each output value depends on the one before it: decoded[j] = 2 * chars[j] +
                    // bit - previous. Example: chars 70 and 40 with bits 1 and 0 give 141, then 80
                    // - 141 = -61, which is stored as the char 65475.
                    for (int j = 0; j < count; j++) {
                        if (bits[j] == 1) {
                            decoded[j] = (char) (chars[j] * 2 + 1 - previous);
                        } else {
                            decoded[j] = (char) (chars[j] * 2 - previous);
                        }
                        previous = decoded[j];
                    }
                    chars = decoded;
                }
                // On an even state + 7, the characters rotate left by rotation. Example: count 5,
                // rotation 2 turns "abcde" into "cdeab".
                if (rotation > 0) {
                    int next = state + 7;
                    callCounter = next % 128;
                    if ((next % 2 != 0 ? 49 : 89) != 49) {
                        char[] copy = new char[count];
                        System.arraycopy(chars, 0, copy, 0, count);
                        int tail = count - rotation;
                        System.arraycopy(copy, 0, chars, tail, rotation);
                        System.arraycopy(copy, rotation, chars, 0, tail);
                    } else {
                        char[] copy = new char[count];
                        System.arraycopy(chars, 0, copy, 1, count);
                        System.arraycopy(copy, 0, chars, count / rotation, rotation);
                        System.arraycopy(copy, rotation, chars, 0, count << rotation);
                    }
                }
                if (reverse) {
                    char[] reversed = new char[count];
                    for (int j = 0; (j < count ? 1 : 0) != 0; j++) {
                        reversed[j] = chars[count - j - 1];
                    }
                    chars = reversed;
                }
                // layout[2] serves both as the flag and as the amount subtracted from every
                // character.
                if (subtract > 0) {
                    for (; (position < count ? 37 : 22) == 37; position++) {
                        chars[position] -= layout[2];
                    }
                }
                return new String(chars);
            } catch (Throwable undeclared) {
                // Passes on checked exceptions such as UnsupportedEncodingException without
                // declaring them.
                throw sneakyThrow(undeclared);
            }
        }

        /**
         * Unchecked cast to T, so the compiler accepts throwing any Throwable from a method that
         * declares none.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
        {
            throw (T) thrown;
        }

    }

    /**
     * Returns client.pinner unchanged. The two updates only move index, by sequence + 33 and then
     * by sequence + 51.
     */
    public static SSLPinner getPinner(SSLPinningSystemWebViewClient client)
    {
        int next = sequence + 33;
        index = next % 128;
        int parity = next % 2;
        SSLPinner pinner = client.pinner;
        int current = sequence;
        int next2 = (current & 0x33) + (current | 0x33);
        index = next2 % 128;
        int parity2 = next2 % 2;
        return pinner;
    }

    /**
     * The raw return type lets PinnedRequestHandler pass the typed listener list straight to the
     * fetcher.
     */
    public static List getWrongCertificateListeners(SSLPinningSystemWebViewClient client)
    {
        int current = index;
        int next = ((current | 0x6b) << 1) - (current ^ 0x6b);
        sequence = next % 128;
        int parity = next % 2;
        List<WrongSSLCertificateListener> listeners = client.wrongCertificateListeners;
        int current2 = index;
        // The a + b identity gives index + 15, stored in sequence.
        int next2 = (current2 & 0xf) + (current2 | 0xf);
        sequence = next2 % 128;
        if ((next2 % 2 != 0 ? 18 : 31) != 31) {
            try {
                int unused = 38 / 0;
                return listeners;
            } catch (Throwable e) {
                throw e;
            }
        }
        return listeners;
    }

    // Rebuilds a string through charTable from the bytes of input2, the characters of input
    // or the codes in value2, depending on the decode flags.
    public static String decryptString(String input, int shiftInitial, int[] value2, String input2)
    {
        try {
            Object bytesSource = input2;
            Object charsSource = input;
            int position = 0;
            // A non-null input2 becomes its ISO-8859-1 bytes. The charset maps each char below 256
            // to one byte.
            if (input2 != null) {
                int next = index + 41;
                sequence = next % 128;
                if ((next % 2 != 0 ? 54 : 33) != 54) {
                    bytesSource = input2.getBytes("ISO-8859-1");
                } else {
                    bytesSource = input2.getBytes("ISO-8859-1");
                    try {
                        int unused = 0 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            }
            byte[] bytes = (byte[]) bytesSource;
            if (input != null) {
                int next = index + 57;
                sequence = next % 128;
                int parity = next % 2;
                charsSource = input.toCharArray();
            }
            char[] chars = (char[]) charsSource;
            char[] table = charTable;
            int offset = charOffset;
            // Reading from bytes takes priority: this block runs only when decodeFromBytes is
            // false.
            if ((decodeFromBytes ? 17 : 94) != 17) {
                if (decodeFromChars) {
                    int next = index + 3;
                    sequence = next % 128;
                    int length;
                    char[] result;
                    int charPosition;
                    // An even next starts at position 0, so every character of the result is
                    // filled.
                    if ((next % 2 != 0 ? 1 : 0) != 1) {
                        length = chars.length;
                        result = new char[length];
                        charPosition = 0;
                    } else {
                        length = chars.length;
                        result = new char[length];
                        charPosition = 1;
                    }
                    while ((charPosition < length ? 0 : 1) == 0) {
                        int next2 = index + 53;
                        sequence = next2 % 128;
                        if (next2 % 2 != 0) {
                            result[charPosition] = (char) (table[chars[length / 0 - charPosition] << shiftInitial] << offset);
                            charPosition += 19;
                        } else {
                            // Reads the input backwards, so result[0] comes from chars[length -
                            // 1]. The table index is the char code minus shiftInitial, and offset
                            // is subtracted from the looked-up value.
                            result[charPosition] = (char) (table[chars[length - 1 - charPosition] - shiftInitial] - offset);
                            charPosition++;
                        }
                        int next3 = sequence + 93;
                        index = next3 % 128;
                        int parity = next3 % 2;
                    }
                    return new String(result);
                }
                // Int-code path, used when decodeFromChars is false. It has the same reversed
                // lookup as the char path.
                int length = value2.length;
                char[] result = new char[length];
                int next = sequence + 19;
                index = next % 128;
                int parity = next % 2;
                for (; position < length; position++) {
                    result[position] = (char) (table[value2[length - 1 - position] - shiftInitial] - offset);
                }
                return new String(result);
            }
            int next = index + 55;
            sequence = next % 128;
            int parity = next % 2;
            // Bytes are also read last-to-first. Java bytes are signed, so shiftInitial moves them
            // away from the range -128..127 before they index the table.
            int length = bytes.length;
            char[] result = new char[length];
            for (; position < length; position++) {
                int next2 = index + 7;
                sequence = next2 % 128;
                int parity2 = next2 % 2;
                result[position] = (char) (table[bytes[length - 1 - position] + shiftInitial] - offset);
            }
            return new String(result);
        } catch (Throwable undeclared) {
            // Lets the encoding exception escape as if it were unchecked.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Same generic rethrow helper as the one in PinnedRequestHandler, for decryptString's own use.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
