/*
 * Tests InterstitialAdPool against an AdServerStub. Loads run over the network off the main thread
 * and are awaited with waitUntil. Robolectric only records MraidActivity as started, so the
 * display lifecycle is driven by local broadcasts whose actions start with
 * "com.belbelix.action.interstitial.". Callback calls are kept as words in events, and stub hit
 * counts check that trackers fire only once. The tests cover show, click, close and pool reuse, an
 * HTTP failure, a waterfall that skips a CLIENT command and fetches the creative through a SERVER
 * command, and the impression and click cooldowns from handshake settings.
 */
package com.belbelix.sdk.interstitial;

import static com.belbelix.sdk.AdTestSupport.startServer;
import static com.belbelix.sdk.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.mraid.MraidActivity;
import com.belbelix.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialAdPoolTest {

    private AdServerStub server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    private final InterstitialAdCallback callback = new InterstitialAdCallback() {
        @Override public void onAdLoaded(@NonNull InterstitialAd ad) { events.add("loaded"); }
        @Override public void onAdFailed(@NonNull InterstitialAd ad, @NonNull ResponseStatus status) { events.add("failed " + status); }
        @Override public void onAdOpened(@NonNull InterstitialAd ad) { events.add("opened"); }
        @Override public void onAdClicked(@NonNull InterstitialAd ad) { events.add("clicked"); }
        @Override public void onAdClosed(@NonNull InterstitialAd ad) { events.add("closed"); }
    };

    @Before
    public void setUp() throws Exception {
        server = startServer(AdServerStub.showHtml("<html><body>interstitial</body></html>"), "{}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * LocalBroadcastManager delivers through the main looper, so it is idled after sending to make
     * the receiver run before the next assertion.
     */
    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.belbelix.action.interstitial." + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadShowClickClose() throws Exception {
        InterstitialAd ad = InterstitialAdPool.load(activity, "interstitial-unit", callback);
        waitUntil(() -> !events.isEmpty());
        assertEquals("[loaded]", events.toString());
        assertTrue(ad.isReady());

        ad.showAd();
        // showAd only starts MraidActivity; the test checks the started Intent's component.
        assertEquals(MraidActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        broadcast("show");
        broadcast("click");
        // A second click broadcast checks that onAdClicked fires only once per show.
        broadcast("click");
        broadcast("hide");
        assertEquals("[loaded, opened, clicked, closed]", events.toString());

        waitUntil(() -> server.getHits("/click").size() > 0 && server.getHits("/impression").size() > 0);
        // The pause lets duplicate tracker requests arrive before the counts are checked.
        Thread.sleep(200);
        assertEquals(1, server.getHits("/click").size());
        assertEquals(1, server.getHits("/impression").size());

        // the same activity gets the pooled ad back, loaded again
        assertSame(ad, InterstitialAdPool.load(activity, "interstitial-unit", callback));
        // Loading for the same activity returns the pooled ad and loads it again, which adds a
        // fifth event, "loaded".
        waitUntil(() -> events.size() == 5);
        assertEquals("loaded", events.get(4));
    }

    @Test
    public void failedLoadReachesOnAdFailed() throws Exception {
        // A 500 reply with an empty body must end in onAdFailed with ERROR.
        server.enqueue("/ad", 500, "");
        InterstitialAdPool.load(activity, "interstitial-failing-unit", callback);
        waitUntil(() -> !events.isEmpty());
        assertEquals("[failed ERROR]", events.toString());
    }

    @Test
    public void clientCommandIsSkippedAndServerCommandFetchesTheCreative() throws Exception {
        // The waterfall holds a CLIENT command for a network id with no adapter, then a SERVER
        // command whose requestData must be sent on.
        server.enqueue("/ad", 200, "{\"status\":\"OK\",\"handshake\":{\"key\":\"k\"},\"commands\":["
                + "{\"type\":\"CLIENT\",\"mediationToken\":\"c1\",\"adNetworkId\":\"absent-network\"},"
                + "{\"type\":\"SERVER\",\"mediationToken\":\"s1\",\"requestData\":\"rd\"}]}");
        InterstitialAd ad = InterstitialAdPool.load(activity, "interstitial-server-unit", callback);
        waitUntil(() -> !events.isEmpty());
        assertEquals("[loaded]", events.toString());
        // Hit 0 is the first ad request, and hit 1 is the follow-up request that carries the
        // SERVER command's requestData.
        assertTrue(server.getHits("/ad").get(1).body.contains("\"requestData\":\"rd\""));
        ad.showAd();
        assertEquals(MraidActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void impressionAndClickCooldownsRefuseTheNextRequest() throws Exception {
        // The impression cooldown is 30 and the click cooldown 60, measured in seconds against
        // Robolectric's clock, as the idleFor steps below show.
        server.setHandshakeSettings("{\"COOLDOWN\":{\"impression\":30,\"click\":60}}");
        InterstitialAd ad = InterstitialAdPool.load(activity, "interstitial-cooldown-unit", callback);
        waitUntil(() -> events.size() == 1);
        ad.showAd();
        broadcast("show");
        // Right after an impression this load is refused without a request, so /ad still has one
        // hit and event 3 is "failed ERROR".
        InterstitialAdPool.load(activity, "interstitial-cooldown-unit", callback);
        waitUntil(() -> events.size() == 3);
        assertEquals("[loaded, opened, failed ERROR]", events.toString());
        assertEquals(1, server.getHits("/ad").size());

        // idleFor moves the clock 30 s past the impression, so the next load succeeds as event 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        InterstitialAdPool.load(activity, "interstitial-cooldown-unit", callback);
        waitUntil(() -> events.size() == 4);
        ad.showAd();
        broadcast("show");
        broadcast("click");
        // 30 s after the click, the impression cooldown has passed but the 60 s click cooldown has
        // not, so the load at 627 fails as event 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        InterstitialAdPool.load(activity, "interstitial-cooldown-unit", callback);
        waitUntil(() -> events.size() == 7);
        // 60 s have now passed since the click, so event 8 is "loaded" and /ad has three hits: the
        // first load, 621 and 630.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        InterstitialAdPool.load(activity, "interstitial-cooldown-unit", callback);
        waitUntil(() -> events.size() == 8);
        assertEquals("[loaded, opened, failed ERROR, loaded, opened, clicked, failed ERROR, loaded]", events.toString());
        assertEquals(3, server.getHits("/ad").size());
    }
}
