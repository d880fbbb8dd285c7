/*
 * Checks EventTracker's pinging rules against a local fixture server that records each request
 * path in hits. The tracker is built from a fixture model whose URLs point at that server. A
 * single-thread executor sends the pings in call order, so once the last ping has arrived the
 * earlier ones have been made too.
 */
package com.belbelix.sdk.vast.player.tracking;

import android.app.Application;

import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.vast.VastFixtures;
import com.belbelix.sdk.vast.domain.VastModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventTrackerTest {

    /**
     * J4: each URL is pinged once with its macros filled, error URLs every time with the code,
     * and an offset tracking only from its offset on. One thread keeps the pings in call order.
     */
    @Test
    public void pingsOncePerUrlWithMacrosAndOffsets() throws Exception {
        final VastFixtures.Server server = new VastFixtures.Server(Collections.<String, String>emptyMap());
        try {
            final VastModel model = VastFixtures.model(server.host, "streaming", "video/mp4", null);
            final EventTracker tracker = new EventTracker.Builder()
                    .setExecutorService(Executors.newSingleThreadExecutor())
                    .setHttpClient(new HttpClient())
                    .setVastModel(model)
                    .setTrackerStorage(new TrackerStorage.Builder().setTrackingModels(model.trackings))
                    .build();

            // The second impression is a duplicate and must not reach the server again.
            tracker.impression(0, 30000);
            tracker.impression(0, 30000);
            // Error pings are not deduplicated, so both calls arrive.
            tracker.error(405);
            tracker.error(405);
            // 10000 of 30000 ms is a third of the media, short of the half mark, so no /half ping
            // yet.
            tracker.progress(10000, 30000);
            tracker.start(1100, 30000);
            // 1100 ms is formatted as 00:00:01.100, and the media URL is URL-encoded as UTF-8 into
            // the a parameter.
            final String start = "/start?t=00:00:01.100&a=" + URLEncoder.encode(model.mediaModel.mediaUrl, "UTF-8");
            assertTrue(server.await(start, 1).contains(start));
            assertEquals(1, server.hits.stream().filter("/impression"::equals).count());
            assertEquals(2, server.hits.stream().filter("/error?code=405"::equals).count());
            assertFalse(server.hits.contains("/half"));

            // 15000 of 30000 ms is exactly half, which now fires the offset tracking.
            tracker.progress(15000, 30000);
            assertTrue(server.await("/half", 1).contains("/half"));
        } finally {
            server.stop();
        }
    }
}
