// Stands in for the Kamereon virtual-key server (JSON:API at fr.pelderio.sop.vk.meta.BASE_URL): rights, PoP tokens, logs,
// and what it provisions the cars with (identity keys, each token's device key and PIN).
package com.kamereon;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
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
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Signature;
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

import javax.crypto.Cipher;

/**
 * POST /v1/tokens checks the smartphone's request (signed with the key of its spInfoToken, for a known right) and
 * starts a job; GET /v1/tokens/queue-jobs/{uid} answers RUNNING once, then redirects (303) to the token;
 * GET /v1/tokens/{uid} gives the PoP token signed by the car's key (RSA, the only kind the SDK verifies); POST
 * /v1/upload-logs keeps logs of known log tokens. A car gets from it its identity keys ({@link #getCar}) and, for a
 * token's jti, the device key and PIN the token's response carries to the phone ({@link #getDeviceKey}).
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

    /** A car's identity keys, one per period from identityKeyStartTime: its advertisements are made from them. */
    public static final class Car {
        public final long identityKeyStartTime;
        public final byte[] identityKeys;

        Car(long identityKeyStartTime, byte[] identityKeys) {
            this.identityKeyStartTime = identityKeyStartTime;
            this.identityKeys = identityKeys;
        }
    }

    /**
     * The device key and PIN of one PoP token, and the response token that carries them to the phone: a header, the
     * key and PIN encrypted with the phone's RSA key (PKCS#1), and the car key's SHA256withRSA signature of that payload.
     */
    public static final class DeviceKey {
        public final byte[] key;
        public final String pin;
        public final byte[] header;
        public final byte[] payload;
        public final byte[] signature;

        DeviceKey(byte[] key, String pin, byte[] header, byte[] payload, byte[] signature) {
            this.key = key;
            this.pin = pin;
            this.header = header;
            this.payload = payload;
            this.signature = signature;
        }
    }

    private final HttpServer server;
    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class);
    private final SecureRandom random = new SecureRandom();
    private final RSAKey carKey;
    private final Map<String, Car> cars = new ConcurrentHashMap<>();
    private final Map<String, DeviceKey> deviceKeys = new ConcurrentHashMap<>();  // by token jti
    private final Map<String, Right> rights = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> jobs = new ConcurrentHashMap<>();          // job uid -> token uid
    private final Map<String, Integer> jobPolls = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> logs = new ConcurrentHashMap<>();

    public KamereonServer(int port) throws IOException, JOSEException {
        carKey = new RSAKeyGenerator(2048).keyUse(KeyUse.SIGNATURE).keyID("car").generate();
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

    /** The car's key pair: it signs the PoP tokens and the car's responses. */
    public RSAKey getCarKey() {
        return carKey;
    }

    public Car getCar(String vin) {
        return cars.computeIfAbsent(vin, v -> {
            long now = System.currentTimeMillis() / 1000;
            return new Car(now - now % IDENTITY_KEY_PERIOD_S, randomBytes(16 * IDENTITY_KEY_COUNT));
        });
    }

    /** The device key of the PoP token with this jti, or null. */
    public DeviceKey getDeviceKey(String jti) {
        return deviceKeys.get(jti);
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
            RSAKey phoneKey = null;
            for (JWK jwk : JWKSet.parse(spInfo.getPayload().toJSONObject()).getKeys()) {
                if (jwk instanceof ECKey && KeyUse.SIGNATURE.equals(jwk.getKeyUse())) spKey = (ECKey) jwk;
                if (jwk instanceof RSAKey && KeyUse.ENCRYPTION.equals(jwk.getKeyUse())) phoneKey = (RSAKey) jwk;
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
            SignedJWT popToken = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(carKey.getKeyID()).build(),
                    new JWTClaimsSet.Builder().jwtID(jti).claim("vin", right.vin).claim("rid", rightId)
                            .notBeforeTime(new Date((now - 60) * 1000)).expirationTime(new Date((now + KEY_LIFETIME_S) * 1000))
                            .build());
            popToken.sign(new RSASSASigner(carKey));
            if (phoneKey != null) deviceKeys.put(jti, deviceKey(phoneKey));

            String logToken = UUID.randomUUID().toString();
            logs.put(logToken, Collections.synchronizedList(new ArrayList<>()));
            Map<String, Object> attributes = new LinkedHashMap<>();
            attributes.put("popToken", popToken.serialize());
            attributes.put("carPublicKey", carKey.toPublicJWK().toJSONString());
            attributes.put("userKeyId", Integer.parseInt(spInfo.getHeader().getKeyID()));
            Car car = getCar(right.vin);
            attributes.put("identityKeyStartTime", car.identityKeyStartTime);
            attributes.put("identityKeyPeriod", IDENTITY_KEY_PERIOD_S);
            attributes.put("identityKeys", Base64.getEncoder().encodeToString(car.identityKeys));
            attributes.put("identityKeyFirst", Base64.getEncoder().encodeToString(randomBytes(6)));
            attributes.put("endRight", now + KEY_LIFETIME_S);
            attributes.put("flags", right.flags);
            attributes.put("logToken", logToken);
            String tokenId = UUID.randomUUID().toString();
            tokens.put(tokenId, resource("PopToken", tokenId, attributes));

            String jobId = UUID.randomUUID().toString();
            jobs.put(jobId, tokenId);
            send(exchange, 202, document(resource("Job", jobId, Collections.singletonMap("state", "RUNNING"))));
        } catch (ParseException | JOSEException | GeneralSecurityException | ClassCastException | NullPointerException e) {
            send(exchange, 400, errors("BAD_REQUEST", e.toString()));
        }
    }

    /** A new device key and PIN, encrypted for the phone and signed by the car key. */
    private DeviceKey deviceKey(RSAKey phoneKey) throws GeneralSecurityException, JOSEException {
        byte[] key = randomBytes(16);
        String pin = String.format("%06d", random.nextInt(1_000_000));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, phoneKey.toRSAPublicKey());
        rsa.update(key);
        byte[] payload = rsa.doFinal(pin.getBytes(StandardCharsets.US_ASCII));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(carKey.toRSAPrivateKey());
        signature.update(payload);
        byte[] header = "{\"alg\":\"RS256\",\"enc\":\"RSA1_5\",\"kid\":\"car\"}".getBytes(StandardCharsets.UTF_8);
        return new DeviceKey(key, pin, header, payload, signature.sign());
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
