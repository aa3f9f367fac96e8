/*
 * Builds an Authorization header value for an OkHttp request under the INBLUE-HMAC-SHA256 scheme.
 * sign takes the X-Inblue-Date header and the key service's serial number to form a credential
 * scope. It then rebuilds the request with lower-cased, sorted header names and turns it into a
 * canonical request: method, path, sorted query, headers, signed-header list and SHA-256 payload
 * hash. The hash of that canonical request is wrapped with the algorithm, timestamp and scope into
 * a string to sign, and KeyService.computeHash signs it. Each intermediate value stays in a field
 * that the getters expose after the last sign call.
 */
package com.jallazo.inblue.sdk.serverManager.platform;

import com.jallazo.inblue.sdk.virtualkeymanager.KeyService;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.Headers;
import okhttp3.Request;

import okio.Buffer;

public class RequestSigner {

    public static final String LOG_TAG = "Inblue.WSAuthentication";
    /**
     * This value is the first line of the string to sign and the prefix of the returned
     * Authorization value.
     */
    public String algorithm = "INBLUE-HMAC-SHA256";//INBLUE-HMAC-SHA256
    public KeyService credentials;
    public String canonicalHeaders;
    public String canonicalQuery;
    public String canonicalRequest;
    public String canonicalUri;
    /**
     * These stay empty until sign runs, and signWithCredentials reads shortDate, so calling it
     * before sign passes an empty date.
     */
    public String dateTime = "";
    public String hashedCanonicalRequest = "";
    public String method;
    public String payload;
    public String signature = "";
    public String shortDate = "";
    public String signedHeaders;
    public String stringToSign = "";

    public RequestSigner(KeyService keyCaller) {
        this.credentials = keyCaller;
    }

    //collapse spaces
    private String collapseSpaces(String str) {
        // Only the space character is handled, not tabs; for example "  a   b " becomes "a b".
        return str
                .replaceFirst("^[ ]*", "") //remove front spaces
                .replaceAll("[ ]+", " ")   //substitute multiple backspaces with one
                .replaceFirst("[ ]+$", ""); //remove trailing backspaces
    }

    /**
     * Replaces the single character at position with "%" plus replacement, so ("a b", 1, "20")
     * gives "a%20b".
     */
    private String replaceCharWith(String str, int position, String replacement) {
        StringBuilder temp = new StringBuilder(str);
        temp.deleteCharAt(position);
        temp.insert(position, "%" + replacement);
        return temp.toString();
    }

    private String buildStringToSign(String hashedCanonicalRequest, String scope) throws IOException {
        LogManager.i(LOG_TAG, "getStringToSign()");

        // The four parts are algorithm, timestamp, scope and hash, joined by "\n" with no trailing
        // newline.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(algorithm).append("\n");
        stringBuilder.append(dateTime).append("\n").append(scope).append("\n");
        stringBuilder.append(hashedCanonicalRequest);
        String apiResult = stringBuilder.toString();
        LogManager.i(LOG_TAG, "String To Sign: " + apiResult);
        return apiResult;


    }

    private String uriEncode(String input) {
        String result = input;
        // i walks the input while j walks result, which grows by two characters per escape, so j
        // must be pushed ahead to stay aligned.
        for (int i = 0, j = 0; i < input.length(); i++, j++) {
            Character ch = input.charAt(i);
            if ((ch < '0' || ch > '9') &&//0-9
                (ch < 'A' || ch > 'Z') &&//ABC...XYZ
                (ch < 'a' || ch > 'z') &&//abc...xyz
                    ch != '-' && ch != '.' && ch != '_' && ch != '~')
            {
                // Each disallowed character becomes % plus uppercase hex; for "a b", the space at
                // j=1 becomes "%20", j moves to 3 and then to 4, where 'b' sits.
                result = new StringBuilder(result).deleteCharAt(j).insert(j, "%" + String.format("%02X", (int) ch)).toString();
                j += 2;

            }

        }
        return result;

    }

    private String buildCanonicalHeaders(Request request) throws IOException {
        LogManager.i(LOG_TAG, "getCanonicalHeadersFromRequest()");

        //get the headers
        Headers headers = request.headers();
        int headersSize = headers.size();

        String apiResult = "";

        for (int i = 0; i < headersSize; i++) {
            // Authorization is skipped so an existing signature value never becomes part of the
            // signed data.
            if (!headers.name(i).equalsIgnoreCase("Authorization"))
                apiResult = new StringBuilder(apiResult).append(headers.name(i).toLowerCase()).append(":").append(collapseSpaces(headers.value(i))).append("\n").toString();

        }

        return apiResult;
    }

    private String getHashedString(String data) throws UnsupportedEncodingException {
        LogManager.i(LOG_TAG, "getHashedString()");

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        digest.update(data.getBytes("UTF-8"));
        byte[] digestBytes = digest.digest();
        // Signum 1 reads the digest as positive; %064x restores leading zeros that BigInteger
        // drops, so the result is always 64 hex characters.
        BigInteger bigInteger = new BigInteger(1, digestBytes);
        return String.format("%064x", bigInteger).toLowerCase();
    }

    private String buildCanonicalQuery(Request request) throws IOException {
        LogManager.i(LOG_TAG, "getCanonicalQueryStringFromRequest()");
        //get the query string from request - returns a list of parameters
        Set<String> queryParams = request.url().queryParameterNames();
        String apiResult = "";

        //take each parameter and add it in string and return the string
        if (queryParams.size() > 0) {
            // Sorting by natural String order makes "b=2&a=1" canonicalize to "a=1&b=2"; an empty
            // query yields "".
            TreeSet<String> sortedParams = new TreeSet<>();

            for (String str : queryParams)
                sortedParams.add(str);

            for (String str : sortedParams) {
                // queryParameter returns the first value for a name, so a repeated name
                // contributes one pair.
                apiResult = new StringBuilder(apiResult).append(uriEncode(str)).append("=").append(uriEncode(request.url().queryParameter(str))).append("&").toString();
            }
            // This removes the trailing "&" left by the loop.
            if (apiResult.length() > 0)
                apiResult = apiResult.substring(0, apiResult.length() - 1);
        }
        return apiResult;
    }

    private String buildCanonicalUri(Request request) throws IOException {
        LogManager.i(LOG_TAG, "getCanonicalURIStringFromRequest()");
        //get path from request
        return request.url().uri().getPath();
    }

    private String buildHashedCanonicalRequest(Request request) throws IOException {
        LogManager.i(LOG_TAG, "getHashedCanonicalRequest()");

        // These fields are set here; sign later reads signedHeaders for the Authorization value.
        method = request.method();
        canonicalUri = buildCanonicalUri(request);
        canonicalQuery = buildCanonicalQuery(request);
        canonicalHeaders = buildCanonicalHeaders(request);
        signedHeaders = buildSignedHeaders(request);
        payload = readPayload(request);
        String hashedPayload = getHashedString(payload);

        // The lines are method, path, query, header block, an empty line, signed headers and
        // payload hash.
        canonicalRequest = new StringBuilder().append(method).append("\n").append(canonicalUri).append("\n").append(canonicalQuery).append("\n")
                .append(canonicalHeaders).append("\n").append(signedHeaders).append("\n").append(hashedPayload).toString();
        LogManager.i(LOG_TAG, new StringBuilder().append("Canonical Header: \n").append(canonicalRequest).toString());
        return getHashedString(canonicalRequest);
    }

    // Rebuilds the request with lower-case header names in sorted order
    private Request normalizeHeaders(Request request) {

        // Lower-casing before inserting merges names that differ only in case into one sorted
        // entry.
        TreeSet<String> orderedKeys = new TreeSet<>();

        Headers.Builder newHeaders = new Headers.Builder();
        Headers oldHeaders = request.headers();

        for (String oldHeader : oldHeaders.names()) {
            orderedKeys.add(oldHeader.toLowerCase());
        }

        for (String orderedKey : orderedKeys) {
            // Headers.get matches names case-insensitively and returns the last value, so a
            // repeated header ends up once with its last value.
            newHeaders.add(orderedKey, oldHeaders.get(orderedKey));
        }

        // Both header builders then iterate this sorted, lower-case order, so the canonical
        // headers and the signed-header list line up.
        return request.newBuilder().headers(newHeaders.build()).build();
    }

    private String buildSignedHeaders(Request request) {
        LogManager.i(LOG_TAG, "getSignedHeadersFromRequest()");

        Headers headers = request.headers();
        int headersSize = headers.size();
        String apiResult = "";

        for (int i = 0; i < headersSize; i++) {
            // The same Authorization exclusion and order as buildCanonicalHeaders keeps this list
            // naming exactly the headers in that block.
            if (!headers.name(i).equalsIgnoreCase("Authorization")) {
                apiResult = new StringBuilder(apiResult).append(headers.name(i).toLowerCase()).append(";").toString();

            }

        }
        // This drops the trailing ";"; with no headers the list stays empty.
        if (apiResult.length() > 0)
            apiResult = apiResult.substring(0, apiResult.length() - 1);


        return apiResult;


    }

    public String getCanonicalRequest() {
        return canonicalRequest;
    }

    public String getHashedCanonicalRequest() {
        return hashedCanonicalRequest;
    }

    public String getPayload() {
        return payload;
    }

    public String signWithCredentials(String data) {
        LogManager.i(LOG_TAG, "getSignedStringFromCredentialsManager()");
        // shortDate is the value sign set from X-Inblue-Date, so this call belongs after sign's
        // date step.
        return credentials.computeHash(data, shortDate);
    }

    public String getSignature() {
        return signature;
    }

    public String getStringToSign() {
        return stringToSign;
    }

    public String readPayload(Request request) throws IOException {
        LogManager.i(LOG_TAG, "getPayloadFromRequest()");

        String payload = "";
        try {

            Buffer buffer = new Buffer();
            // A null body throws NullPointerException, which is caught, so a request without a
            // body signs an empty payload.
            request.body().writeTo(buffer);
            // The body is read with the platform default charset and later hashed as UTF-8 bytes.
            payload = buffer.clone().readString(Charset.defaultCharset());
        } catch (IOException | NullPointerException e) {
            // no body or unreadable body: sign an empty payload
        }

        return payload;
    }

    public String sign(Request request) throws IOException {
        LogManager.i(LOG_TAG, "handleRequest()");

        String serialNumber = credentials.getSerialNumber();
        // The request must carry X-Inblue-Date with at least eight characters, or this line or the
        // substring below throws.
        dateTime = request.headers().get("X-Inblue-Date");
        shortDate = dateTime.substring(0, 8);
        // The scope has the shape serial/shortDate/smartphone/request and appears both in the
        // string to sign and after Credential=.
        String scope = new StringBuilder().append(serialNumber).append("/").append(shortDate).append("/").append("smartphone").append("/").append("request").toString();

        // Order matters: normalizing first fixes header order, the hash feeds the string to sign,
        // and the signature comes last.
        hashedCanonicalRequest = buildHashedCanonicalRequest(normalizeHeaders(request));
        stringToSign = buildStringToSign(hashedCanonicalRequest, scope);
        signature = signWithCredentials(stringToSign);

        //Authorization: INBLUE-HMAC-SHA256 Credential=<serial number>/<date>/smartphone/request, SignedHeaders=<List of signed headers>, Signature=<signature>
        String result = new StringBuilder().append(algorithm).append(" Credential=").append(scope)
                .append(", SignedHeaders=").append(signedHeaders).append(", Signature=")
                .append(signature).toString();

        // The log line leaves out the signature itself.
        LogManager.i(LOG_TAG, "handleRequest() result: " + algorithm + " Credential=" + scope + ", SignedHeaders=" + signedHeaders);
        return result;
    }


}
