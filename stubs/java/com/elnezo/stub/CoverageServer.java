package com.elnezo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's coverage and GDPR-text server (the real one can't be had), on 127.0.0.1.
 * GET /coverage: 401 without the x-beintoo-auth and x-elnezo-package headers; the country comes from the mcc query
 * parameter, GDPR countries are closed for 30 minutes, others open; an unknown mcc gives {} (no coverage settings).
 * GET /gdpr/text: the dialog texts, their links pointing at this server's host.
 */
public class CoverageServer {
    private static final Map<String, String> COUNTRIES = new HashMap<>();
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("IT", "DE", "FR", "ES");
    private final HttpServer server;

    static {
        COUNTRIES.put("222", "IT");
        COUNTRIES.put("262", "DE");
        COUNTRIES.put("208", "FR");
        COUNTRIES.put("214", "ES");
        COUNTRIES.put("310", "US");
        COUNTRIES.put("440", "JP");
    }

    private CoverageServer() throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/coverage", this::coverage);
        this.server.createContext("/gdpr/text", this::texts);
        this.server.start();
    }

    public static CoverageServer start() throws IOException {
        return new CoverageServer();
    }

    public String url() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    private void coverage(HttpExchange exchange) throws IOException {
        if (exchange.getRequestHeaders().getFirst("x-beintoo-auth") == null
                || exchange.getRequestHeaders().getFirst("x-elnezo-package") == null) {
            reply(exchange, 401, "{}");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String country = COUNTRIES.get(query.get("mcc"));
        try {
            JSONObject body = new JSONObject();
            if (country != null) {
                boolean gdpr = GDPR_COUNTRIES.contains(country);
                body.put("cs", new JSONObject().put("d", gdpr ? 30 : 0).put("gdpr", gdpr).put("country", country).put("open", !gdpr));
            }
            reply(exchange, 200, body.toString());
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    private void texts(HttpExchange exchange) throws IOException {
        String link = "<a href=\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/privacy\">privacy policy</a>";
        try {
            reply(exchange, 200, new JSONObject()
                    .put("all_or_nothing_consent", "We and our partners use location data. See our " + link + ".")
                    .put("all_or_nothing_proceed", "Accept")
                    .put("all_or_nothing_more_info", "Learn more")
                    .put("more_info", "The data and how it is shared are described in our " + link + ".")
                    .put("more_info_close", "Back").toString());
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
