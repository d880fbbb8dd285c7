/*
 * Exercises the VPAID view from VpaidVideoAdPlayerViewFactory by calling its JavaScript bridge
 * directly, as the creative's script would. After each call it reads the last script the shadow
 * WebView evaluated in reply. attach shows the view, finds the WebView and the interface
 * registered as Android, and finishes the page load. Each later step calls one bridge method and
 * checks the player's next script or the Recorder's events. The timeout test also checks that the
 * activity callbacks react only to the player's own activity.
 */
package com.belbelix.sdk.video.vpaid;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.belbelix.sdk.vast.VastFixtures;
import com.belbelix.sdk.vast.VideoAdPlayerViewListener;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;
import com.belbelix.sdk.vpaid.VpaidJavascriptInterface;
import com.belbelix.sdk.vpaid.ui.SimpleActivityCallbacks;
import com.belbelix.sdk.vpaid.ui.VpaidWebView;
import com.belbelix.sdk.vpaid.ui.listeners.PauseResumeLifecycleCallbacksListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VpaidVideoAdPlayerViewFactoryTest {

    /**
     * Prefix of every script the player sends to the wrapper object in the page.
     */
    private static final String WRAPPER = "avoVPAIDWrapperInstance.";

    private final VastFixtures.Recorder recorder = new VastFixtures.Recorder();
    private final List<String> events = recorder.events;
    /**
     * Built for each test instance, so every test gets a fresh activity for its player.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Filled in by attach and read by lastScript, so attach must run first.
     */
    private VpaidWebView webView;
    private VpaidJavascriptInterface bridge;

    /**
     * J7: the player page gets the escaped creative URL, and the calls the bridge script makes
     * move the player through handshake, initAd, startAd, pause on hiding, and completion.
     */
    @Test
    public void bridgeCallsDriveThePlayer() throws Exception {
        final VastFixtures.Server server = new VastFixtures.Server(Collections.<String, String>emptyMap());
        try {
            final View view = attach(VastFixtures.model(server.host, "streaming", "application/javascript", "VPAID"));
            final String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
            // The quote in the creative URL reaches the page percent-encoded as %27, inside a
            // single-quoted string.
            assertTrue(html, html.contains("'" + server.host + "/v.mp4?a=%27b'"));
            assertTrue(html.contains("file:///android_asset/avo_vast_vpaid_bridge.js"));

            bridge.onWrapperReady();
            // Each bridge reply triggers the next VPAID call: wrapper ready asks for the handshake
            // version, version 2.0 leads to initAd with the view's size, and loaded leads to
            // startAd.
            assertEquals(WRAPPER + "getHandshakeVersion(2.0)", lastScript());
            bridge.onHandshakeVersionResult("2.0");
            assertTrue(lastScript().startsWith(WRAPPER + "initAd(" + view.getWidth() + "," + view.getHeight()
                    + ",'fullscreen',720,{'AdParameters': JSON.stringify({\"k\":1})},{ slot:"));
            bridge.onAdLoaded();
            assertEquals(WRAPPER + "startAd()", lastScript());
            // Starting the ad fires the impression ping.
            bridge.onAdStarted(100, 0);
            assertTrue(server.await("/impression", 1).contains("/impression"));
            // an ad that turns and stays linear is no timeout
            bridge.onAdLinearChange(true);
            // Eleven seconds exceeds the 10 s call timeout, and the final events list shows that
            // no error came of it.
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);

            view.setVisibility(View.INVISIBLE);
            // The pause is triggered from a pre-draw pass, so one is dispatched by hand after
            // hiding the view.
            view.getViewTreeObserver().dispatchOnPreDraw();
            assertEquals(WRAPPER + "pauseAd()", lastScript());

            bridge.onAdVideoComplete(100, 30000);
            // Completion is the only event, so neither the wait nor the pause produced anything
            // else.
            assertEquals(Arrays.asList("completed"), events);
        } finally {
            server.stop();
        }
    }

    /**
     * J7: a call the creative never answers times out into an error after 10 s; only the
     * player's own activity resumes it.
     */
    @Test
    public void unansweredCallTimesOutAndOtherActivitiesAreIgnored() throws Exception {
        attach(VastFixtures.model("http://t", "streaming", "application/javascript", "VPAID"));
        bridge.onWrapperReady();
        // The handshake request goes unanswered: after 9 s there is no error yet, and the tenth
        // second ends in exactly one.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(Collections.emptyList(), events);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("error"), events);

        final SimpleActivityCallbacks callbacks = new SimpleActivityCallbacks(activity);
        callbacks.setPauseResumeLifecycleCallbacksListener(new PauseResumeLifecycleCallbacksListener() {
            @Override
            public void onActivityPaused() {
                events.add("paused");
            }

            @Override
            public void onActivityResumed() {
                events.add("resumed");
            }
        });
        // A resume from a different activity adds nothing; only the player's own activity reaches
        // the listener.
        callbacks.onActivityResumed(Robolectric.buildActivity(Activity.class).get());
        callbacks.onActivityResumed(activity);
        assertEquals(Arrays.asList("error", "resumed"), events);
    }

    /**
     * Shows the factory's view and lets the player page "load".
     */
    @SuppressWarnings("unchecked")
    private View attach(VastModel model) {
        final VideoPlayerViewProxy<VideoAdPlayerViewListener> proxy =
                new VpaidVideoAdPlayerViewFactory().createVideoPlayerView(activity, model, false);
        proxy.setListener(recorder);
        activity.setContentView(proxy.getPlayerView());
        // Gives posted work 200 ms to run before the WebView is taken as the first child.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        webView = (VpaidWebView) proxy.getPlayerView().getChildAt(0);
        final ShadowWebView shadow = shadowOf(webView);
        // The bridge is the object registered under the name Android, the one the page script
        // calls.
        bridge = (VpaidJavascriptInterface) shadow.getJavascriptInterface("Android");
        // Finishing the page load by hand makes the player start the wrapper with
        // initVpaidWrapper().
        shadow.getWebViewClient().onPageFinished(webView, "about:blank");
        assertEquals("initVpaidWrapper()", lastScript());
        return proxy.getPlayerView();
    }

    private String lastScript() {
        // Runs 200 ms of posted work first, so the reply to the previous bridge call has already
        // been evaluated.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
