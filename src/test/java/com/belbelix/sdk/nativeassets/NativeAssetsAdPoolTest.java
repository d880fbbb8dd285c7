/*
 * Drives a native-assets ad through the pool against a stub ad server and checks when a pooled ad
 * is reused and when a new request is made. Callbacks append readable strings to one event list,
 * so the test waits on its size and checks their order. A load, destroy and reload must hand back
 * the same ad and assets with one server hit. A click sends each of its tracking reports once and
 * takes the ad out of the pool. Once the pool TTL has passed on the main looper, a destroyed ad is
 * dropped as well.
 */
package com.belbelix.sdk.nativeassets;

import static com.belbelix.sdk.AdTestSupport.NATIVE_COMMANDS;
import static com.belbelix.sdk.AdTestSupport.startServer;
import static com.belbelix.sdk.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.belbelix.sdk.nativeassets.model.NativeAssets;
import com.belbelix.stub.AdServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAssetsAdPoolTest {

    private AdServerStub server;
    /**
     * Grows by one string per callback; later steps wait for sizes 2, 4 and 5 to know that a load
     * has finished.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Assets objects in load order, kept so the second load can be compared by identity with the
     * first.
     */
    private final List<NativeAssets> loaded = new ArrayList<>();

    private final NativeAssetsAdCallback callback = new NativeAssetsAdCallback() {
        @Override public void onAdLoaded(@NonNull NativeAssetsAd ad, @NonNull NativeAssets assets) { events.add("loaded " + assets.getTitle()); loaded.add(assets); }
        @Override public void onAdFailed(@NonNull NativeAssetsAd ad, @NonNull ResponseStatus status) { events.add("failed " + status); }
        @Override public void onAdOpened(@NonNull NativeAssetsAd ad) { events.add("opened"); }
        @Override public void onAdClicked(@NonNull NativeAssetsAd ad) { events.add("clicked"); }
    };

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsAssetsAndRecordsClickAndImpressionOnce() throws Exception {
        // The pool TTL is 60 here; the final step advances the looper by 60 seconds to pass it.
        server = startServer(NATIVE_COMMANDS, "{\"AD_POOL\":{\"ttl\":60}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAssetsConfig config = new NativeAssetsConfig.Builder().build();

        NativeAssetsAd ad = NativeAssetsAdPool.load(activity, "native-assets-unit", config, callback);
        waitUntil(() -> !events.isEmpty());
        assertEquals("[loaded Native title]", events.toString());

        // an unshown ad stays pooled, even after destroy(), and is handed on again without a request
        ad.destroy();
        // destroy() did not end the ad: the pool returns the same object and reports its cached
        // assets through onAdLoaded again.
        assertSame(ad, NativeAssetsAdPool.load(activity, "native-assets-unit", config, callback));
        waitUntil(() -> events.size() == 2);
        assertSame(loaded.get(0), loaded.get(1));
        // Still one /ad request, because the second load was served from the pool.
        assertEquals(1, server.getHits("/ad").size());

        View view = new View(activity);
        ad.registerViewsForClick(Collections.singletonList(view));
        view.performClick();
        assertEquals("clicked", events.get(2));
        // The click opens the landing URL by starting an activity, which Robolectric records
        // instead of launching.
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://example.test/landing", landing.getDataString());
        waitUntil(() -> server.getHits("/click").size() > 0 && server.getHits("/impression").size() > 0);
        // Both reports have been seen at least once; the short pause lets any duplicate arrive
        // before the counts are pinned to exactly one.
        Thread.sleep(200);
        assertEquals(1, server.getHits("/click").size());
        assertEquals(1, server.getHits("/impression").size());

        // a clicked ad leaves the pool
        ad.destroy();
        NativeAssetsAd next = NativeAssetsAdPool.load(activity, "native-assets-unit", config, callback);
        assertNotSame(ad, next);
        waitUntil(() -> events.size() == 4);
        // The clicked ad was not reused, so a second /ad request was made.
        assertEquals(2, server.getHits("/ad").size());

        // once its TTL passed, a destroyed ad leaves the pool too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        next.destroy();
        NativeAssetsAd last = NativeAssetsAdPool.load(activity, "native-assets-unit", config, callback);
        waitUntil(() -> events.size() == 5);
        // A third request shows that the expired ad was not handed back.
        assertEquals(3, server.getHits("/ad").size());
        last.destroy();
    }
}
