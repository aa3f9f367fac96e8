// Stand-in for the MIB (Obvobex) backend behind MIBEnv's URL (res/values/mib.xml, property mib.envUrl), which can't be had here.
package com.obvobex.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallazo.inblue.platform.PlatformServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * POST /v2/apps/initialize: a client (X-IBM-Client-Id / X-IBM-Client-Secret) initializes the app of a key user
 * (keyUser, sdkIdentification with the phone's push token). The server has the InBlue platform deploy the TA and
 * the key user's keys to that phone: the first time, it hands the platform the keys and queues the platform's
 * deployment push (ta_deployment_request, platform_token), which Firebase delivers (see nextPush); each time it
 * answers the platform's token ({"sdkData":{"token":…}}). A key user without keys gets no sdkData; a wrong client 401.
 */
public final class MIBServer {

    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final PlatformServer platform;
    private final Map<String, List<Runnable>> keys = new HashMap<>();
    private final Set<String> deployed = new HashSet<>();
    private final Deque<Map<String, String>> pushes = new ArrayDeque<>();

    public MIBServer(int port, String clientId, String clientSecret, PlatformServer platform) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.platform = platform;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving; returns the base URL (MIBEnv's URL). */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A key of the key user for a vehicle (CIDPU, validity in seconds, rights flags, the secret the vehicle shares). */
    public synchronized void addKey(String keyUser, byte[] cidpu, long startSeconds, long endSeconds, byte flags, byte[] secret) {
        keys.computeIfAbsent(keyUser, k -> new ArrayList<>())
                .add(() -> platform.seedKey(cidpu, startSeconds, endSeconds, flags, secret));
    }

    /** The next push the platform sent the phone after an initialize (its data), or null. */
    public synchronized Map<String, String> nextPush() {
        return pushes.poll();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/v2/apps/initialize")) {
            reply(exchange, 404, error(404, "Not Found", "No such API"));
            return;
        }
        if (!clientId.equals(exchange.getRequestHeaders().getFirst("X-IBM-Client-Id"))
                || !clientSecret.equals(exchange.getRequestHeaders().getFirst("X-IBM-Client-Secret"))) {
            reply(exchange, 401, error(401, "Unauthorized", "Invalid client id or secret"));
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            reply(exchange, 400, error(400, "Bad Request", "Body is not JSON"));
            return;
        }
        if (!request.has("keyUser") || !request.has("sdkIdentification") || !request.has("appName")) {
            reply(exchange, 400, error(400, "Bad Request", "keyUser, appName and sdkIdentification are required"));
            return;
        }
        String keyUser = request.get("keyUser").getAsString();
        JsonObject answer = new JsonObject();
        if (keys.containsKey(keyUser)) {
            if (deployed.add(keyUser)) {
                keys.get(keyUser).forEach(Runnable::run);
                Map<String, String> push = new LinkedHashMap<>();
                push.put("action_type", "ta_deployment_request");
                push.put("platform_token", platform.getPlatformToken());
                pushes.add(push);
            }
            JsonObject sdkData = new JsonObject();
            sdkData.addProperty("token", platform.getPlatformToken());
            answer.add("sdkData", sdkData);
        }
        reply(exchange, 200, answer);
    }

    private static JsonObject error(int code, String name, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("statusCode", code);
        error.addProperty("name", name);
        error.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("error", error);
        return out;
    }

    private static void reply(HttpExchange exchange, int code, JsonObject json) throws IOException {
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
