package com.belbelix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the ad server (not available here): a plain JDK HttpServer on 127.0.0.1 speaking the
 * protocol written down in network.parsers.GetAdResponse.
 * <ul>
 * <li>POST /handshake: {"status":"OK","handshake":{"key","ttl"},"endpoint":"BASE/ad","settings":SETTINGS}</li>
 * <li>POST /ad: a report (body has "report") gets {"status":"OK","handshake"}; an ad request gets
 * {"status":"OK","handshake","commands":COMMANDS}, the creative the stub was started with</li>
 * <li>any other path (callback URLs, /log): 200 with an empty body</li>
 * </ul>
 * "%BASE%" in the commands and settings is replaced by the stub's base URL (http://127.0.0.1:port).
 * enqueue() makes the next request of a path get another status and body. Every request is recorded.
 */
public final class AdServerStub {

    private static final String HANDSHAKE = "{\"key\":\"stub-key\",\"ttl\":3600}";

    private final HttpServer server;
    private final String commands;
    private volatile String settings = "{}";
    private final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());
    private final Deque<String[]> queued = new ArrayDeque<>();

    private AdServerStub(String commands) throws IOException {
        this.commands = commands;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /**
     * @param commands JSON array of mediation commands sent with every ad reply
     */
    public static AdServerStub start(String commands) throws IOException {
        return new AdServerStub(commands);
    }

    /**
     * A waterfall of one SHOW command with this html and click/impression callbacks to BASE/click
     * and BASE/impression.
     */
    public static String showHtml(String html) {
        return "[{\"type\":\"SHOW\",\"mediationToken\":\"t1\",\"html\":" + org.json.JSONObject.quote(html)
                + ",\"callbacks\":{\"clickUrls\":[\"%BASE%/click\"],\"impressionUrls\":[\"%BASE%/impression\"]}}]";
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getHandshakeUrl() {
        return getBaseUrl() + "/handshake";
    }

    /**
     * @param settings JSON object sent as the handshake's "settings"
     */
    public void setHandshakeSettings(String settings) {
        this.settings = settings;
    }

    /**
     * The next request to this path gets this status and body.
     */
    public void enqueue(String path, int status, String body) {
        synchronized (queued) {
            queued.add(new String[]{path, String.valueOf(status), body});
        }
    }

    public List<Hit> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /**
     * @return the recorded requests whose path (with query) starts with the prefix
     */
    public List<Hit> getHits(String pathPrefix) {
        final List<Hit> result = new ArrayList<>();
        for (Hit hit : getHits()) {
            if (hit.path.startsWith(pathPrefix)) {
                result.add(hit);
            }
        }
        return result;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().toString();
        final String body = read(exchange.getRequestBody());
        hits.add(new Hit(exchange.getRequestMethod(), path, body));
        int status = 200;
        String reply = "";
        final String[] next = poll(path);
        if (next != null) {
            status = Integer.parseInt(next[1]);
            reply = next[2];
        } else if (path.startsWith("/handshake")) {
            reply = "{\"status\":\"OK\",\"handshake\":" + HANDSHAKE + ",\"endpoint\":\"%BASE%/ad\",\"settings\":"
                    + settings + "}";
        } else if (path.startsWith("/ad")) {
            reply = "{\"status\":\"OK\",\"handshake\":" + HANDSHAKE
                    + (body.contains("\"report\"") ? "" : ",\"commands\":" + commands) + "}";
        }
        final byte[] bytes = reply.replace("%BASE%", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String[] poll(String path) {
        synchronized (queued) {
            for (String[] item : queued) {
                if (path.startsWith(item[0])) {
                    queued.remove(item);
                    return item;
                }
            }
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * One recorded request.
     */
    public static final class Hit {
        public final String method;
        public final String path;
        public final String body;

        Hit(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }
}
