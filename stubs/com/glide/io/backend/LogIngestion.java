// Stand-in for the LogDNA log ingestion server (POST logs/ingest) that the app's LogDNAService uploads to.
package com.glide.io.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes batches of log lines on {@code POST /logs/ingest} from a client that sends the ingestion key as the user of
 * HTTP Basic authentication, keeps every line in memory and answers {@code {"status":"ok","batchID":"n"}}.
 * A wrong key gets 401, a body without {@code lines} 400.
 */
public final class LogIngestion {

    /** The ingestion key the app is configured with (R.string.logdna_ingestion_key). */
    public static final String KEY = "local-ingestion-key";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<JsonObject> lines = new ArrayList<>();
    private int batches;

    private LogIngestion(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/logs/ingest", this::ingest);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the stand-in on localhost; port 0 picks a free one. */
    public static LogIngestion start(int port) throws IOException {
        return new LogIngestion(port);
    }

    /** The base URL LogDNAService must use to reach this stand-in. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The lines received so far, oldest first. */
    public synchronized List<JsonObject> lines() {
        return new ArrayList<>(lines);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void ingest(HttpExchange exchange) throws IOException {
        int status;
        JsonObject answer = new JsonObject();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString((KEY + ":").getBytes(StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (!expected.equals(auth)) {
            status = 401;
            answer.addProperty("error", "Unauthorized");
        } else {
            // The query string, including hostname, is never read in this stub, whereas LogDNA's
            // ingestion endpoint requires a hostname parameter.
            JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (!body.isJsonObject() || !body.getAsJsonObject().has("lines")) {
                status = 400;
                answer.addProperty("error", "lines missing");
            } else {
                JsonArray received = body.getAsJsonObject().getAsJsonArray("lines");
                synchronized (this) {
                    received.forEach(line -> lines.add(line.getAsJsonObject()));
                    answer.addProperty("batchID", String.valueOf(++batches));
                }
                status = 200;
                answer.addProperty("status", "ok");
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
