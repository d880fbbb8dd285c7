package com.belbelix.sdk.mraid;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belbelix.sdk.mraid.internal.MRAIDLog;
import com.belbelix.sdk.mraid.properties.MRAIDRectangle;
import com.belbelix.sdk.mraid.ui.ClosableLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MRAIDViewTest {

    /** Records listener calls and, through MRAIDLog, the JS the driver injects. */
    static class Recorder implements MRAIDViewListener, MRAIDNativeFeatureListener, MRAIDLog.Logger {
        /**
         * Listener events in arrival order, as short strings such as "loaded" or "browser <url>".
         * Tests compare the whole list through toString().
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Script bodies cut out of debug messages, in injection order. Its size serves as the mark
         * passed to jsSince.
         */
        final List<String> js = new ArrayList<>();

        public void mraidViewLoaded(MRAIDView v) { calls.add("loaded"); }
        public void mraidViewExpand(MRAIDView v) { calls.add("expand"); }
        public void mraidViewClose(MRAIDView v) { calls.add("close"); }
        public void mraidViewUnload(MRAIDView v) { calls.add("unload"); }
        public void mraidNativeFeatureCallTel(String url) { calls.add("tel " + url); }
        public void mraidNativeFeatureCreateCalendarEvent(String json) { calls.add("calendar " + json); }
        public void mraidNativeFeatureOpenBrowser(String url) { calls.add("browser " + url); }
        public void mraidNativeFeaturePlayVideo(String url) { calls.add("video " + url); }
        public void mraidNativeFeatureSendSms(String url) { calls.add("sms " + url); }
        public void mraidNativeFeatureStorePicture(String url) { calls.add("picture " + url); }

        public void debug(String message) {
            // The marker "injectJavaScript: " is 18 characters long, so the substring starts right
            // after it. Messages without the marker are ignored.
            final int at = message.indexOf("injectJavaScript: ");
            if (at >= 0) {
                js.add(message.substring(at + 18));
            }
        }
        public void error(String message) { }
        public void error(String message, Throwable throwable) { }
        public void info(String message) { }
        public void verbose(String message) { }
        public void warn(String message) { }

        /**
         * Joins every script from index from to the end with newlines. A from equal to js.size()
         * yields an empty string, so contains checks then fail.
         */
        String jsSince(int from) {
            return String.join("\n", js.subList(from, js.size()));
        }
    }

    /**
     * One object acts as view listener, native feature listener and logger, so a single recorder
     * sees both the callbacks and the injected scripts.
     */
    private final Recorder recorder = new Recorder();
    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        // The logger and debug mode are set before any view is built, so scripts injected during
        // creation are captured as well.
        MRAIDLog.setLogger(recorder);
        MRAIDLog.setDebugMode(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        // Only debug mode is reset; the static logger stays pointed at this instance until another
        // test replaces it.
        MRAIDLog.setDebugMode(false);
    }

    /**
     * Runs the tasks on the main looper that are due now, so callbacks posted by the view have
     * finished before an assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads the creative, finishes the page and attaches the view as the banner adapter does. */
    private MRAIDView loadedInlineView() {
        final MRAIDView view = new MRAIDView(activity, "<p>ad</p>", recorder, recorder, false);
        final WebView web = (WebView) view.getChildAt(0);
        // Robolectric's WebView does not load pages, so the page-finished callback is invoked by
        // hand; this is what yields the "loaded" listener call.
        web.getWebViewClient().onPageFinished(web, "http://localhost/");
        idle();
        // Attaching the view at 320x50 is the step after which the view reaches the "default"
        // state, as the first test checks.
        content.addView(view, new ViewGroup.LayoutParams(320, 50));
        idle();
        return view;
    }

    static void send(WebView web, String url) {
        web.getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    /**
     * While inline, the view holds its WebView as child 0. After expand or resize the WebView is
     * reparented, so tests fetch it once, before those steps.
     */
    private static WebView web(MRAIDView view) {
        return (WebView) view.getChildAt(0);
    }

    @Test
    public void inlineViewLoadsCreativeWithMraidJsAndReportsReadyDefault() {
        final MRAIDView view = new MRAIDView(activity,
                "<p>x</p><script src='mraid.js'></script>", recorder, recorder, false);
        final WebView web = web(view);
        final ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("http://localhost", load.baseUrl);
        assertTrue(load.data.startsWith("<script src=\"file:///android_asset/mraid.js\""));
        assertTrue(load.data.contains("window.MRAID_ENV.sdkVersion = '4.10.1';"));
        assertTrue(load.data.contains("window.MRAID_ENV.appId = '" + activity.getPackageName() + "';"));
        // The creative's own mraid.js reference is taken out, so the bridge script is not included
        // twice.
        assertFalse(load.data.contains("src='mraid.js'"));
        // The view stays in "loading" until the page has finished and the view has been attached.
        assertEquals("loading", view.getState());

        final int from = recorder.js.size();
        web.getWebViewClient().onPageFinished(web, "http://localhost/");
        idle();
        assertEquals("[loaded]", recorder.calls.toString());
        content.addView(view, new ViewGroup.LayoutParams(320, 50));
        idle();

        assertEquals("default", view.getState());
        final String js = recorder.jsSince(from);
        assertTrue(js, js.contains("mraidBridge.setPlacementType(\"inline\");"));
        assertTrue(js, js.contains("mraidBridge.setSupports(['inlineVideo','location','sms','storePicture','tel']);"));
        assertTrue(js, js.contains("mraidBridge.setMaxSize("));
        assertTrue(js, js.contains("mraidBridge.setCurrentAppOrientation('portrait',false);"));
        // The state change to "default" is injected before the ready event, so a creative that
        // reads the state in its ready handler already sees "default".
        assertTrue(js.indexOf("mraidBridge.fireStateChangeEvent(\"default\");")
                < js.indexOf("mraidBridge.fireReadyEvent();"));
        assertTrue(js, js.contains("mraidBridge.fireViewableChangeEvent(true);"));
    }

    @Test
    public void nativeEventsReachTheCreative() {
        final MRAIDView view = loadedInlineView();
        final WebView web = web(view);

        // exposure: checked every 200 ms, reported once per change
        int from = recorder.js.size();
        // 600 ms covers three 200 ms exposure checks. The count is still exactly one because the
        // exposure does not change between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
        // number of occurrences even when a match ends the text.
        assertEquals(1, recorder.jsSince(from).split("fireExposureChangeEvent", -1).length - 1);
        // The exposure is the percentage of the rectangle's own area that lies on the 1000x1000
        // screen. For example, x=-50 with width 100 leaves 50 of 100 columns visible, giving 50.
        assertEquals(50F, ExposeChecker.calculateExposure(
                new MRAIDRectangle(-50, 0, 100, 100), 1000, 1000), 0F);
        // A rectangle starting at y=1200 lies fully below the screen, so 0.
        assertEquals(0F, ExposeChecker.calculateExposure(new MRAIDRectangle(0, 1200, 100, 100), 1000, 1000), 0F);
        // A width of 2000 starting at -500 shows 1000 of its 2000 columns, again 50.
        assertEquals(50F, ExposeChecker.calculateExposure(new MRAIDRectangle(-500, 0, 2000, 100), 1000, 1000), 0F);
        // A rectangle with zero area yields 0 rather than a division result.
        assertEquals(0F, ExposeChecker.calculateExposure(new MRAIDRectangle(0, 0, 0, 0), 1000, 1000), 0F);

        // audio volume while the creative listens for it
        final AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 0 before the listener is added, so raising it to maximum is a real
        // change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        send(web, "mraid://addEventListener?event=audioVolumeChange");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        // The change is announced as a content change on the system settings URI. The view then
        // reports the maximum volume as 100.0 percent.
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertTrue(recorder.jsSince(from).contains("mraidBridge.fireAudioVolumeChangeEvent(100.0);"));
        // Once every listener for the event is removed, a further volume change injects nothing.
        send(web, "mraid://removeAllEventListeners?event=audioVolumeChange");
        from = recorder.js.size();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertFalse(recorder.jsSince(from).contains("fireAudioVolumeChangeEvent"));
    }

    @Test
    public void creativeCommandsRunNatively() {
        final MRAIDView view = loadedInlineView();
        final WebView web = web(view);

        // Tel, sms, video and picture commands are handled natively, with a started intent or a
        // DownloadManager request. None of them reaches the listener, as the calls list checked
        // below shows.
        send(web, "mraid://open?url=tel%3A123");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        send(web, "mraid://open?url=sms%3A555");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("sms:555", started.getDataString());
        send(web, "mraid://playVideo?url=http%3A%2F%2Fv%2Fa.mp4");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", started.getType());
        assertEquals("http://v/a.mp4", started.getDataString());
        send(web, "mraid://storePicture?url=http%3A%2F%2Fi%2Fa.jpg");
        assertEquals(1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequestCount());
        // The url parameter is decoded once, so the inner escape %2526 becomes %26 and the
        // target's own query keeps "x%26y".
        send(web, "mraid://open?url=http%3A%2F%2Fa.com%2F%3Fr%3Dx%2526y");
        // eventJSON is decoded once as well: %7B, %22 and %26 become {, " and &.
        send(web, "mraid://createCalendarEvent?eventJSON=%7B%22description%22%3A%22a%26b%22%7D");
        assertEquals("[loaded, browser http://a.com/?r=x%26y, calendar {\"description\":\"a&b\"}]",
                recorder.calls.toString());
        // After each handled command, the last script injected tells the bridge that the native
        // call is complete.
        assertEquals("mraidBridge.nativeCallComplete();", recorder.js.get(recorder.js.size() - 1));

        // a page's own navigation opens only after the user touched the ad
        recorder.calls.clear();
        // No touch has happened yet, so this navigation is dropped without a listener call.
        send(web, "http://auto.example/?q=1%2B1");
        assertTrue(recorder.calls.isEmpty());
        final long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (1,1) counts as the user touching the ad.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Plain links are passed on as they are, so the %2B escape stays.
        send(web, "http://click.example/?q=1%2B1");
        assertEquals("[browser http://click.example/?q=1%2B1]", recorder.calls.toString());
        // One touch allows one navigation. This next link comes without a new touch, so the calls
        // list stays at one entry.
        send(web, "http://again.example/");
        assertEquals(1, recorder.calls.size());

        // Unload reports to the listener and also destroys the WebView.
        send(web, "mraid://unload");
        assertEquals("unload", recorder.calls.get(recorder.calls.size() - 1));
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void expandAndResizeMoveTheWebViewAndBack() {
        final MRAIDView view = loadedInlineView();
        final WebView web = web(view);

        // A plain expand moves the same WebView into a new RelativeLayout added as content's last
        // child, with an ImageButton close control as child 1.
        send(web, "mraid://expand");
        assertEquals("expanded", view.getState());
        final RelativeLayout expanded = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        assertSame(web, expanded.getChildAt(0));
        assertTrue(expanded.getChildAt(1) instanceof ImageButton);
        // Closing brings the state back to "default", returns the WebView to the view and removes
        // the expanded layout, leaving content with one child.
        expanded.getChildAt(1).performClick();
        idle();
        assertEquals("default", view.getState());
        assertSame(view, web.getParent());
        assertEquals(1, content.getChildCount());

        int from = recorder.js.size();
        // A 5000-wide resize cannot fit while offscreen placement is disallowed. The state stays
        // "default" and an injected script names the "resize" action.
        send(web, "mraid://setResizeProperties?width=5000&height=250&offsetX=0&offsetY=0"
                + "&customClosePosition=top-right&allowOffscreen=false");
        send(web, "mraid://resize");
        assertEquals("default", view.getState());
        assertTrue(recorder.jsSince(from).contains("\"resize\");"));

        // With allowOffscreen on, the WebView is wrapped in a ClosableLayout added to content. Its
        // margins equal the offsets 10 and 20 and its width equals the requested 300.
        send(web, "mraid://setResizeProperties?width=300&height=250&offsetX=10&offsetY=20"
                + "&customClosePosition=top-right&allowOffscreen=true");
        send(web, "mraid://resize");
        assertEquals("resized", view.getState());
        final ClosableLayout closable = (ClosableLayout) web.getParent();
        assertSame(content, closable.getParent());
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) closable.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        // Child 1 of ClosableLayout is its close control. Closing is synchronous here, so no idle
        // is needed before checking that the layout has been detached.
        closable.getChildAt(1).performClick();
        assertEquals("default", view.getState());
        assertSame(view, web.getParent());
        assertNull(closable.getParent());

        // the creative's own close and expand from resized
        send(web, "mraid://resize");
        // A close sent by the creative while resized returns to "default", not a hidden state.
        send(web, "mraid://close");
        assertEquals("default", view.getState());
        assertSame(view, web.getParent());
        send(web, "mraid://resize");
        // Expanding from resized leaves the resize wrapper detached.
        send(web, "mraid://expand");
        assertEquals("expanded", view.getState());
        assertNull(closable.getParent());
    }

    @Test
    @Config(qualifiers = "land")
    public void failedExpandRestoresTheScreenAndExpandLocksTheCurrentOrientation() throws Exception {
        final MRAIDView view = loadedInlineView();
        final WebView web = web(view);
        // Remembered so the test can check that a failed expand puts the requested orientation
        // back.
        final int original = activity.getRequestedOrientation();
        // Orientation change is disallowed and no orientation is forced, so expand locks the
        // current one, which is landscape under the "land" qualifier.
        send(web, "mraid://setOrientationProperties?allowOrientationChange=false&forceOrientation=none");
        final int from = recorder.js.size();
        // The expand URL points at an asset that does not exist, so loading the second part fails.
        send(web, "mraid://expand?url=file%3A%2F%2F%2Fandroid_asset%2Fmissing.html");
        // Polls for at most 100 rounds of 50 ms (5 s) until an error script appears, idling each
        // round so results posted to the main looper are handled.
        for (int i = 0; i < 100 && !recorder.jsSince(from).contains("fireErrorEvent"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(recorder.jsSince(from).contains("\"expand\");"));
        // After the failure, both the requested orientation and the fullscreen window flag are
        // back as they were before.
        assertEquals(original, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A plain expand succeeds and locks the landscape orientation.
        send(web, "mraid://expand");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void twoPartExpandLoadsTheSecondPartAndClosesBackToTheBanner() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort().
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/moved", exchange -> {
            // /moved answers with a 302 to /part2, so the view has to follow the redirect to reach
            // the content. A length of -1 means the response has no body.
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1:"
                    + server.getAddress().getPort() + "/part2");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/part2", exchange -> {
            final byte[] body = "<p>part two</p>".getBytes("UTF-8");
            // The declared length equals the body's byte count, so the response is complete.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            final MRAIDView view = loadedInlineView();
            final WebView primary = web(view);
            send(primary, "mraid://expand?url=http%3A%2F%2F127.0.0.1%3A"
                    + server.getAddress().getPort() + "%2Fmoved");
            // Polls for up to 5 s until the second part has loaded and the view has expanded.
            for (int i = 0; i < 100 && !"expanded".equals(view.getState()); i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("expanded", view.getState());
            final RelativeLayout expanded = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
            // The second part gets its own WebView, placed as child 0 of the expanded layout.
            final WebView secondary = (WebView) expanded.getChildAt(0);
            final String part2 = shadowOf(secondary).getLastLoadDataWithBaseURL().data;
            assertTrue(part2.startsWith("<script src=\"file:///android_asset/mraid.js\""));
            // The fetched body is placed directly after the prepended mraid.js script, with
            // nothing between them.
            assertTrue(part2.endsWith("</script><p>part two</p>"));

            // Closing returns the primary WebView to the banner and destroys the secondary one.
            expanded.getChildAt(1).performClick();
            idle();
            assertEquals("default", view.getState());
            assertSame(view, primary.getParent());
            assertTrue(shadowOf(secondary).wasDestroyCalled());
        } finally {
            // Stops the server without waiting, even when an assertion has failed.
            server.stop(0);
        }
    }
}
