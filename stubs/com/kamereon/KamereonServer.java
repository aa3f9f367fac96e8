// Stands in for the Kamereon virtual-key server (JSON:API at fr.pelderio.sop.vk.meta.BASE_URL): rights, PoP tokens, logs.
package com.kamereon;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.gen.ECKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /v1/tokens checks the smartphone's request (signed with the key of its spInfoToken, for a known right) and
 * starts a job; GET /v1/tokens/queue-jobs/{uid} answers RUNNING once, then redirects (303) to the token;
 * GET /v1/tokens/{uid} gives the PoP token signed by the car's key; POST /v1/upload-logs keeps logs of known log tokens.
 */
public final class KamereonServer {
    public static final long KEY_LIFETIME_S = 24 * 3600;
    public static final int IDENTITY_KEY_PERIOD_S = 24 * 3600;
    public static final int IDENTITY_KEY_COUNT = 2;

    private static final class Right {
        final String vin;
        final int flags;

        Right(String vin, int flags) {
            this.vin = vin;
            this.flags = flags;
        }
    }

    private final HttpServer server;
    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class);
    private final SecureRandom random = new SecureRandom();
    private final ECKey carKey;
    private final Map<String, Right> rights = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> jobs = new ConcurrentHashMap<>();          // job uid -> token uid
    private final Map<String, Integer> jobPolls = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> logs = new ConcurrentHashMap<>();

    public KamereonServer(int port) throws IOException, JOSEException {
        carKey = new ECKeyGenerator(Curve.P_256).keyUse(KeyUse.SIGNATURE).keyID("car").generate();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, errors("500", e.toString()));
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void addRight(String rightId, String vin, int flags) {
        rights.put(rightId, new Right(vin, flags));
    }

    /** The logs received with a log token. */
    public List<Map<String, Object>> getLogs(String logToken) {
        return logs.getOrDefault(logToken, Collections.emptyList());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && path.equals("/v1/tokens")) {
            postToken(exchange);
        } else if ("GET".equals(method) && path.startsWith("/v1/tokens/queue-jobs/")) {
            String jobId = path.substring("/v1/tokens/queue-jobs/".length());
            String tokenId = jobs.get(jobId);
            if (tokenId == null) {
                send(exchange, 404, errors("404", "No job " + jobId));
            } else if (jobPolls.merge(jobId, 1, Integer::sum) == 1) {
                exchange.getResponseHeaders().add("Retry-After", "0");
                send(exchange, 200, document(resource("Job", jobId, Collections.singletonMap("state", "RUNNING"))));
            } else {
                exchange.getResponseHeaders().add("Location", "/v1/tokens/" + tokenId);
                send(exchange, 303, null);
            }
        } else if ("GET".equals(method) && path.startsWith("/v1/tokens/")) {
            Map<String, Object> token = tokens.get(path.substring("/v1/tokens/".length()));
            if (token == null) send(exchange, 404, errors("404", "No token"));
            else send(exchange, 200, document(token));
        } else if ("POST".equals(method) && path.equals("/v1/upload-logs")) {
            String query = exchange.getRequestURI().getQuery();
            String logToken = query != null && query.startsWith("logToken=") ? query.substring("logToken=".length()) : null;
            if (logToken == null || !logs.containsKey(logToken)) {
                send(exchange, 401, errors("401", "Unknown log token"));
            } else {
                logs.get(logToken).add(attributes(readBody(exchange)));
                send(exchange, 204, null);
            }
        } else {
            send(exchange, 404, errors("404", method + " " + path));
        }
    }

    private void postToken(HttpExchange exchange) throws IOException {
        Map<String, Object> request = attributes(readBody(exchange));
        try {
            JWSObject spInfo = JWSObject.parse((String) request.get("spInfoToken"));
            ECKey spKey = null;
            for (JWK jwk : JWKSet.parse(spInfo.getPayload().toJSONObject()).getKeys()) {
                if (jwk instanceof ECKey && KeyUse.SIGNATURE.equals(jwk.getKeyUse())) spKey = (ECKey) jwk;
            }
            SignedJWT requestToken = SignedJWT.parse((String) request.get("requestToken"));
            if (spKey == null || !spInfo.verify(new ECDSAVerifier(spKey)) || !requestToken.verify(new ECDSAVerifier(spKey))) {
                send(exchange, 422, errors("INVALID_SIGNATURE", "Request not signed by the smartphone key"));
                return;
            }
            String rightId = requestToken.getJWTClaimsSet().getStringClaim("rid");
            Right right = rightId != null ? rights.get(rightId) : null;
            if (right == null) {
                send(exchange, 422, errors("UNKNOWN_RIGHT", "No right " + rightId));
                return;
            }
            long now = System.currentTimeMillis() / 1000;
            String jti = UUID.randomUUID().toString();
            SignedJWT popToken = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.ES256).keyID(carKey.getKeyID()).build(),
                    new JWTClaimsSet.Builder().jwtID(jti).claim("vin", right.vin).claim("rid", rightId)
                            .notBeforeTime(new Date((now - 60) * 1000)).expirationTime(new Date((now + KEY_LIFETIME_S) * 1000))
                            .build());
            popToken.sign(new ECDSASigner(carKey));

            String logToken = UUID.randomUUID().toString();
            logs.put(logToken, Collections.synchronizedList(new ArrayList<>()));
            Map<String, Object> attributes = new LinkedHashMap<>();
            attributes.put("popToken", popToken.serialize());
            attributes.put("carPublicKey", carKey.toPublicJWK().toJSONString());
            attributes.put("userKeyId", Integer.parseInt(spInfo.getHeader().getKeyID()));
            attributes.put("identityKeyStartTime", now - now % IDENTITY_KEY_PERIOD_S);
            attributes.put("identityKeyPeriod", IDENTITY_KEY_PERIOD_S);
            attributes.put("identityKeys", Base64.getEncoder().encodeToString(randomBytes(16 * IDENTITY_KEY_COUNT)));
            attributes.put("identityKeyFirst", Base64.getEncoder().encodeToString(randomBytes(6)));
            attributes.put("endRight", now + KEY_LIFETIME_S);
            attributes.put("flags", right.flags);
            attributes.put("logToken", logToken);
            String tokenId = UUID.randomUUID().toString();
            tokens.put(tokenId, resource("PopToken", tokenId, attributes));

            String jobId = UUID.randomUUID().toString();
            jobs.put(jobId, tokenId);
            send(exchange, 202, document(resource("Job", jobId, Collections.singletonMap("state", "RUNNING"))));
        } catch (ParseException | JOSEException | ClassCastException | NullPointerException e) {
            send(exchange, 400, errors("BAD_REQUEST", e.toString()));
        }
    }

    private byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> attributes(Object document) {
        Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>) document).get("data");
        return (Map<String, Object>) data.get("attributes");
    }

    private Object readBody(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        return json.fromJson(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, Object> resource(String type, String id, Map<String, ?> attributes) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("type", type);
        resource.put("id", id);
        resource.put("attributes", attributes);
        return resource;
    }

    private static Map<String, Object> document(Map<String, Object> data) {
        return Collections.singletonMap("data", data);
    }

    private static Map<String, Object> errors(String code, String detail) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("detail", detail);
        Map<String, Object> document = new LinkedHashMap<>();
        document.put("data", null);
        document.put("errors", Collections.singletonList(error));
        return document;
    }

    private void send(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
        byte[] bytes = body != null ? json.toJson(body).getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().add("Content-Type", "application/vnd.api+json");
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
