// Stands in for Algolia Places (POST /1/places/query over HTTPS), answering from the seeded addresses in addresses.json.
package com.algolia.places;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The PlacesClient always speaks HTTPS, so the stand-in does too, with the self-signed certificate of places.p12
 * (for 127.0.0.1 and localhost). A record is a hit when each word of the query begins a word of its names, city,
 * county or postcode; hits come in seed order, {@code hitsPerPage} at most (20 by default), each with its
 * {@code _highlightResult} (the matched beginnings of its names in {@code <em>}).
 */
public final class PlacesServer {

    public static final String DEFAULT_SEED = "stubs/com/algolia/places/addresses.json";
    public static final String KEY_STORE = "stubs/com/algolia/places/places.p12";
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static final String[] SEARCHED = {"locale_names", "city", "county", "postcode"};

    private final HttpsServer server;
    private final SSLContext tls;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final JsonArray addresses;
    private final List<String> queries = new ArrayList<>();

    private PlacesServer(JsonArray addresses, int port) throws IOException, GeneralSecurityException {
        this.addresses = addresses;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/1/places/query", this::query);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the stand-in on localhost with the default seed; port 0 picks a free one. */
    public static PlacesServer start(int port) throws IOException, GeneralSecurityException {
        String json = new String(Files.readAllBytes(Paths.get(DEFAULT_SEED)), StandardCharsets.UTF_8);
        return new PlacesServer(JsonParser.parseString(json).getAsJsonArray(), port);
    }

    /** The host ("127.0.0.1:port") that the PlacesClient must read from. */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** TLS that trusts this stand-in's certificate, as a phone that had it installed would. */
    public SSLContext tls() {
        return tls;
    }

    /** The queries received so far, oldest first. */
    public synchronized List<String> queries() {
        return new ArrayList<>(queries);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void query(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, message("Method not allowed"));
            return;
        }
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        Map<String, String> params = new HashMap<>();
        String encoded = body.isJsonObject() && body.getAsJsonObject().has("params")
                ? body.getAsJsonObject().get("params").getAsString() : "";
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String query = params.getOrDefault("query", "");
        int hitsPerPage = Integer.parseInt(params.getOrDefault("hitsPerPage", "20"));
        synchronized (this) {
            queries.add(query);
        }
        List<String> words = new ArrayList<>();
        for (String word : fold(query).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        JsonArray hits = new JsonArray();
        for (JsonElement element : addresses) {
            JsonObject address = element.getAsJsonObject();
            // Hits keep seed order, without the typo tolerance and relevance ranking of Algolia
            // Places.
            if (hits.size() < hitsPerPage && matches(address, words)) {
                JsonObject hit = address.deepCopy();
                JsonObject highlight = new JsonObject();
                // Only locale_names is highlighted, and each entry holds just value, without the
                // matchLevel and matchedWords that Algolia returns.
                highlight.add("locale_names", highlight(address.getAsJsonArray("locale_names"), words));
                hit.add("_highlightResult", highlight);
                hits.add(hit);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("hits", hits);
        // The answer has only hits and query, without Algolia's counts such as nbHits or its
        // timing.
        answer.addProperty("query", query);
        send(exchange, 200, answer);
    }

    /** True when each query word begins a word of the searched attributes. */
    private static boolean matches(JsonObject address, List<String> words) {
        List<String> own = new ArrayList<>();
        for (String attribute : SEARCHED) {
            if (address.has(attribute)) {
                for (JsonElement value : address.getAsJsonArray(attribute)) {
                    for (String word : fold(value.getAsString()).split("[^\\p{L}\\p{N}]+")) {
                        own.add(word);
                    }
                }
            }
        }
        return words.stream().allMatch(word -> own.stream().anyMatch(o -> o.startsWith(word)));
    }

    /** Algolia's highlight of each value: the beginnings of its words that a query word matched, in em tags. */
    private static JsonArray highlight(JsonArray values, List<String> words) {
        JsonArray highlighted = new JsonArray();
        for (JsonElement element : values) {
            String value = element.getAsString();
            String folded = fold(value);
            StringBuilder out = new StringBuilder();
            int i = 0;
            while (i < value.length()) {
                int end = i;
                while (end < value.length() && Character.isLetterOrDigit(folded.charAt(end))) {
                    end++;
                }
                if (end == i) {
                    out.append(value.charAt(i++));
                    continue;
                }
                String word = folded.substring(i, end);
                int matched = words.stream().filter(word::startsWith).mapToInt(String::length).max().orElse(0);
                if (matched > 0) {
                    out.append("<em>").append(value, i, i + matched).append("</em>");
                }
                out.append(value, i + matched, end);
                i = end;
            }
            JsonObject result = new JsonObject();
            result.addProperty("value", out.toString());
            highlighted.add(result);
        }
        return highlighted;
    }

    /** Lower case without accents, one character for one, so positions stay those of the original. */
    private static String fold(String text) {
        StringBuilder folded = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            folded.append(Character.toLowerCase(Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0)));
        }
        return folded.toString();
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
