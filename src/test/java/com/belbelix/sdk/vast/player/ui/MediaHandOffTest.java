/*
 * Follows how UriExtractor gets a playable Uri and how VastEventReceiver relays playback events.
 * For progressive media, the extractor downloads from a fixture server and waits for the loaded
 * broadcast carrying its own media URL. It then passes a file Uri of the cached copy to its
 * listener, while streaming media yields its URL at once. Events sent through the receiver's
 * static send methods reach the single subscribed callback, which the test removes again.
 */
package com.belbelix.sdk.vast.player.ui;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.VastFixtures;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastEventReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaHandOffTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * J3: the extractor waits on the event bus for its own media URL and then hands the cached
     * file to the player; streamed media goes straight to its URL.
     */
    @Test
    public void loadedMediaReachesTheWaitingExtractor() throws Exception {
        final VastFixtures.Server server = new VastFixtures.Server(Collections.singletonMap("/v.mp4", "media"));
        final List<Uri> uris = new ArrayList<>();
        final UriExtractor extractor;
        try {
            // The fixture server answers /v.mp4 with the body "media", so the progressive download
            // can succeed.
            extractor = new UriExtractor(context, VastFixtures.model(server.host, "progressive", "video/mp4", null));
            extractor.setListener(uris::add);
            extractor.getUriAsync();
            // A loaded event for a different URL is sent first; the extractor must ignore it and
            // keep waiting for its own.
            VastMediaLoadingEventSubscriber.sendLoaded(context, "http://t/other.mp4", "/cache/other.mp4");
            // idleUntil keeps running the looper until the listener has been called.
            VastFixtures.idleUntil(() -> !uris.isEmpty());
        } finally {
            server.stop();
        }
        // The server is already stopped here; the model still holds the cached path that was set
        // during the download.
        final String cached = extractor.getVastModel().mediaModel.cacheStatus.url;
        assertEquals(Arrays.asList(Uri.fromFile(new File(cached))), uris);
        assertEquals(CacheStatus.Status.LOADED, extractor.getVastModel().mediaModel.cacheStatus.status);

        // No server is needed because streaming media is never downloaded.
        final UriExtractor streaming = new UriExtractor(context, VastFixtures.model("http://t", "streaming", "video/mp4", null));
        streaming.setListener(uris::add);
        streaming.getUriAsync();
        VastFixtures.idleUntil(() -> uris.size() == 2);
        // The first Uri stays at index 0, so the streaming result is the second entry.
        assertEquals(Uri.parse("http://t/v.mp4?a='b"), uris.get(1));
    }

    /**
     * J3: playback events sent through the bus reach the subscribed callback.
     */
    @Test
    public void playbackEventsReachTheReceiver() throws Exception {
        final List<String> events = new ArrayList<>();
        // Subscription is static, so the finally block unsubscribes to keep this callback from
        // reaching other tests.
        VastEventReceiver.subscribe(new VastEventReceiver.Callback() {
            @Override
            public void clicked() {
                events.add("clicked");
            }

            @Override
            public void closed() {
                events.add("closed");
            }

            @Override
            public void completed() {
                events.add("completed");
            }

            @Override
            public void error() {
                events.add("error");
            }

            @Override
            public void started() {
                events.add("started");
            }
        });
        try {
            VastEventReceiver.sendStarted(context);
            VastEventReceiver.sendCompleted(context);
            // The sends travel through the bus, so the looper runs until both events have arrived
            // before their order is checked.
            VastFixtures.idleUntil(() -> events.size() == 2);
            assertEquals(Arrays.asList("started", "completed"), events);
        } finally {
            VastEventReceiver.unsubscribe();
        }
    }
}
