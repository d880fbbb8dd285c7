/*
 * Test helpers shared by the VAST tests: XML builders for inline and wrapper ads, a model prepared
 * with the SDK's pickers, a main-looper wait loop, a fake surface, a listener recorder and a small
 * HTTP server. The server and the recorder fill copy-on-write lists from other threads. idleUntil
 * is how tests wait on them while still running main-looper tasks. Built documents put their
 * tracking and media URLs under the given host, so passing Server.host makes every ping land in
 * its hits list.
 */
package com.belbelix.sdk.vast;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belbelix.sdk.nativead.listeners.NativeAdVastPlayerViewListener;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaFileMatcherFactory;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * VAST documents and models for the tests, host helpers, and a 127.0.0.1 server that serves
 * documents and records pings.
 */
public final class VastFixtures {

    /**
     * An inline VAST 3.0 ad: error, impression, a 30 s linear (start and 50% progress trackings,
     * click-through and click tracking, flv/mp4/webm files, an icon from 2 s) and an HTML
     * companion. Every tracking URL points at {@code host}.
     */
    public static String inline(String host, String delivery, String type, String apiFramework) {
        // The flv and webm files sit around the file under test, so the pickers must choose
        // between them. The bracketed macros stay literal for the SDK to fill, and &amp; is the
        // XML escape for the query. The quote in v.mp4?a='b checks that the URL survives
        // unchanged, and apiFramework is written only when non-null.
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>t</AdSystem><AdTitle>t</AdTitle>"
                + "<Error><![CDATA[" + host + "/error?code=[ERRORCODE]]]></Error>"
                + "<Impression>" + host + "/impression</Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:30.000</Duration>"
                + "<AdParameters><![CDATA[{\"k\":1}]]></AdParameters>"
                + "<TrackingEvents><Tracking event=\"start\">" + host + "/start?t=[CONTENTPLAYHEAD]&amp;a=[ASSETURI]</Tracking>"
                + "<Tracking event=\"progress\" offset=\"50%\">" + host + "/half</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>http://click.example/</ClickThrough>"
                + "<ClickTracking>" + host + "/click</ClickTracking></VideoClicks>"
                + "<MediaFiles>"
                + "<MediaFile delivery=\"" + delivery + "\" type=\"video/x-flv\" width=\"320\" height=\"480\">" + host + "/v.flv</MediaFile>"
                + "<MediaFile delivery=\"" + delivery + "\" type=\"" + type + "\" width=\"320\" height=\"480\""
                + (apiFramework == null ? "" : " apiFramework=\"" + apiFramework + "\"") + ">" + host + "/v.mp4?a='b</MediaFile>"
                + "<MediaFile delivery=\"" + delivery + "\" type=\"video/webm\" width=\"10\" height=\"10\">" + host + "/v.webm</MediaFile>"
                + "</MediaFiles>"
                + "<Icons><Icon program=\"p\" width=\"20\" height=\"20\" xPosition=\"right\" yPosition=\"top\" offset=\"00:00:02\">"
                + "<StaticResource creativeType=\"image/png\">" + host + "/i.png</StaticResource></Icon></Icons>"
                + "</Linear></Creative><Creative><CompanionAds><Companion width=\"300\" height=\"250\">"
                + "<HTMLResource><![CDATA[<b>hi</b>]]></HTMLResource>"
                + "<CompanionClickThrough>http://companion.example/</CompanionClickThrough></Companion>"
                + "</CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * The playable model of {@link #inline} as the SDK's pickers prepare it.
     */
    public static VastModel model(String host, String delivery, String type, String apiFramework) throws IOException {
        // Parses the inline document with Vast.process and passes it to
        // VastModel.Processor.prepare, with the media, icon and companion pickers built on the
        // application context.
        return VastModel.Processor.prepare(Vast.process(inline(host, delivery, type, apiFramework)),
                new MediaPicker(RuntimeEnvironment.getApplication(), new MediaFileMatcherFactory()),
                new IconPicker(), new CompanionAdPicker(RuntimeEnvironment.getApplication()));
    }

    /**
     * Runs the main looper until {@code done} holds, for results that come through other threads.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after five seconds, leaving the caller's assertion to fail.
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            // The sleep lets other threads progress; idle then runs whatever they posted to the
            // main looper.
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Hands the view's holder callbacks a surface, as a device does once the view is drawn.
     */
    public static void createSurface(SurfaceView view) {
        final Surface surface = new Surface(new SurfaceTexture(0));
        // The proxy answers every method with the one surface, which is what getSurface needs.
        final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(VastFixtures.class.getClassLoader(),
                new Class[]{SurfaceHolder.class}, (proxy, method, args) -> surface);
        // Calls surfaceCreated on each callback registered on the view's fake holder, passing the
        // proxy holder.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * A VAST wrapper pointing at {@code tagUrl}, with its own error and impression URLs.
     */
    public static String wrapper(String host, String tagUrl) {
        // Error URLs sit at both the document and the wrapper level, so a test can tell which
        // codes are fired where.
        return "<VAST version=\"3.0\"><Error>" + host + "/vasterror?code=[ERRORCODE]</Error>"
                + "<Ad id=\"w\"><Wrapper><AdSystem>w</AdSystem>"
                + "<Error>" + host + "/wrappererror?code=[ERRORCODE]</Error>"
                + "<Impression>" + host + "/wrapperimpression</Impression>"
                + "<VASTAdTagURI>" + tagUrl + "</VASTAdTagURI></Wrapper></Ad></VAST>";
    }

    /**
     * Records the events of a player view by name.
     */
    public static final class Recorder implements VideoAdPlayerViewListener, NativeAdVastPlayerViewListener {

        /**
         * A copy-on-write list, so player callbacks on other threads can add entries while the
         * test reads.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onStarted() {
            events.add("started");
        }

        @Override
        public void onCompleted() {
            events.add("completed");
        }

        @Override
        public void onError() {
            events.add("error");
        }

        @Override
        public void onClosed() {
            events.add("closed");
        }

        @Override
        public void onClick() {
            events.add("click");
        }
    }

    /**
     * Serves {@code documents} by path and records every request as path?query; other paths
     * answer 404.
     */
    public static final class Server {

        /**
         * Written on the server's threads and read by the test.
         */
        public final List<String> hits = new CopyOnWriteArrayList<>();
        public final String host;
        private final HttpServer server;

        public Server(final Map<String, String> documents) throws IOException {
            // Port 0 lets the system choose a free port; a backlog of 0 takes the default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // One context at the root receives every path.
            server.createContext("/", exchange -> {
                final String path = exchange.getRequestURI().getPath();
                final String query = exchange.getRequestURI().getRawQuery();
                // The raw query keeps its encoding, so hits read like /wrappererror?code=301.
                hits.add(query == null ? path : path + "?" + query);
                // Looked up by path alone at request time, so queries are ignored and entries put
                // into the map after construction are still served.
                final String body = documents.get(path);
                final byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // A length of -1 sends no body with the 404; a 200 declares the exact byte length.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
                // Closing the body stream completes the exchange.
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            // Built from the port the server actually bound.
            host = "http://127.0.0.1:" + server.getAddress().getPort();
        }

        /**
         * Waits until {@code hit} was recorded {@code count} times; returns the hits so far.
         */
        public List<String> await(String hit, int count) throws InterruptedException {
            // Counts exact string matches, so the awaited hit must include its query.
            idleUntil(() -> hits.stream().filter(hit::equals).count() >= count);
            return hits;
        }

        public void stop() {
            // Stops at once, without waiting for exchanges in progress.
            server.stop(0);
        }
    }

    private VastFixtures() {
    }
}
