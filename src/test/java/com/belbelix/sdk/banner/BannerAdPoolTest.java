/*
 * Tests BannerAdPool against a local AdServerStub under Robolectric. Each test starts the stub
 * with an HTML SHOW creative and empty handshake settings, builds an activity and a FrameLayout
 * container, and records BannerAdCallback calls as words in events, so that order and count can be
 * checked with one assertEquals. Background loads are awaited with waitUntil, which sleeps and
 * idles the main looper in turn. Stub hit counts per path check that impression and click trackers
 * fire only once. The pool test checks which load arguments give back the same pooled ad.
 */
package com.belbelix.sdk.banner;

import static com.belbelix.sdk.AdTestSupport.startServer;
import static com.belbelix.sdk.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.mraid.MRAIDView;
import com.belbelix.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static com.belbelix.sdk.mediation.BannerSize.BANNER_SIZE_300x250;
import static com.belbelix.sdk.mediation.BannerSize.BANNER_SIZE_320x50;

/**
 * Registering LoadingWebView as a shadow makes every WebView the SDK creates in these tests
 * complete its page loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = BannerAdPoolTest.LoadingWebView.class)
public class BannerAdPoolTest {

    /** A WebView whose pages finish loading, as on a device. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The client's page-load callbacks run before the data is handed to the default
            // shadow, so a creative load finishes inside this call rather than never.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    private AdServerStub server;
    private Activity activity;
    private FrameLayout container;
    /**
     * Each callback appends one entry, with failures carrying their ResponseStatus, so toString
     * gives strings such as "[loaded, shown, clicked]".
     */
    private final List<String> events = new ArrayList<>();

    private final BannerAdCallback callback = new BannerAdCallback() {
        @Override public void onAdLoaded(@NonNull BannerAd ad) { events.add("loaded"); }
        @Override public void onAdFailed(@NonNull BannerAd ad, @NonNull ResponseStatus status) { events.add("failed " + status); }
        @Override public void onAdShown(@NonNull BannerAd ad) { events.add("shown"); }
        @Override public void onAdClicked(@NonNull BannerAd ad) { events.add("clicked"); }
        @Override public void onAdClosed(@NonNull BannerAd ad) { events.add("closed"); }
    };

    @Before
    public void setUp() throws Exception {
        // The handshake settings are an empty JSON object, so only the SHOW creative shapes these
        // ads.
        server = startServer(AdServerStub.showHtml("<html><body>banner</body></html>"), "{}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadShowAndClickOnce() throws Exception {
        BannerAd ad = BannerAdPool.load(activity, "banner-unit", container, BANNER_SIZE_320x50, callback);
        // waitUntil stops after 500 rounds of 20 ms, about 10 s, without failing, so the assertion
        // after it is what fails a load that never arrives.
        waitUntil(() -> !events.isEmpty());
        assertEquals("[loaded]", events.toString());
        // The loaded creative is attached to the container passed to load, as an MRAIDView at
        // index 0.
        assertTrue(container.getChildAt(0) instanceof MRAIDView);

        ad.showAd();
        waitUntil(() -> server.getHits("/impression").size() > 0);
        assertEquals(1, server.getHits("/impression").size());

        // the creative opens two links
        WebView web = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        for (String link : new String[]{"a", "b"}) {
            web.getWebViewClient().shouldOverrideUrlLoading(web, "mraid://open?url=http%3A%2F%2Fexample.test%2F" + link);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two opens yield a single "clicked", so click callbacks are reported once per ad.
        assertEquals("[loaded, shown, clicked]", events.toString());
        waitUntil(() -> server.getHits("/click").size() > 0);
        // The extra 200 ms lets a second click or impression request arrive if one was sent, so
        // the equals-1 checks catch duplicates rather than just seeing the first hit.
        Thread.sleep(200);
        assertEquals(1, server.getHits("/click").size());
        assertEquals(1, server.getHits("/impression").size());
    }

    @Test
    public void noAdReplyFails() throws Exception {
        // The next /ad reply is an EMPTY status; the failure must carry that status and nothing
        // may be added to the container.
        server.enqueue("/ad", 200, "{\"status\":\"EMPTY\",\"handshake\":{\"key\":\"k\"}}");
        BannerAdPool.load(activity, "banner-empty-unit", container, BANNER_SIZE_320x50, callback);
        waitUntil(() -> !events.isEmpty());
        assertEquals("[failed EMPTY]", events.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void poolReusesTheAdOnlyForTheSameContextContainerAndSize() {
        Activity otherActivity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout otherContainer = new FrameLayout(activity);

        // No callback is needed because only the identity of the returned ads is compared.
        BannerAd ad = BannerAdPool.load(activity, "banner-pool-unit", container, BANNER_SIZE_320x50, null);
        assertSame(ad, BannerAdPool.load(activity, "banner-pool-unit", container, BANNER_SIZE_320x50, null));
        // Changing only the size gives a new ad.
        BannerAd bySize = BannerAdPool.load(activity, "banner-pool-unit", container, BANNER_SIZE_300x250, null);
        assertNotSame(ad, bySize);
        // Changing only the container gives a new ad; the size stays 300x250, as in the previous
        // load.
        BannerAd byContainer = BannerAdPool.load(activity, "banner-pool-unit", otherContainer, BANNER_SIZE_300x250, null);
        assertNotSame(bySize, byContainer);
        // otherContainer was created from the first activity, so here only the context passed to
        // load differs from the previous call.
        BannerAd byContext = BannerAdPool.load(otherActivity, "banner-pool-unit", otherContainer, BANNER_SIZE_300x250, null);
        assertNotSame(byContainer, byContext);
        assertSame(byContext, BannerAdPool.load(otherActivity, "banner-pool-unit", otherContainer, BANNER_SIZE_300x250, null));

        // a destroyed ad leaves the pool
        byContext.destroy();
        // Once destroyed, the same arguments build a new ad instead of returning the destroyed
        // one.
        assertNotSame(byContext, BannerAdPool.load(otherActivity, "banner-pool-unit", otherContainer, BANNER_SIZE_300x250, null));
    }
}
