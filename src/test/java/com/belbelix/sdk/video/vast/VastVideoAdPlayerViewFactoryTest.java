/*
 * Runs ads end to end through the view that VastVideoAdPlayerViewFactory builds inside a
 * Robolectric activity, with a shared Recorder collecting listener calls as short strings. The
 * tests create a surface on the view and advance the main looper. They then check the listener
 * events, the tracking pings seen by a fixture server, the companion view, the click-through
 * intent and the media cache. ShadowMediaPlayer supplies the durations and, in the cache test,
 * also records which data sources the player opens.
 */
package com.belbelix.sdk.video.vast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belbelix.sdk.vast.VastFixtures;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastVideoAdPlayerViewFactoryTest {

    /**
     * One listener is shared by every view in a test, so its events list accumulates across views
     * in order.
     */
    private final VastFixtures.Recorder recorder = new VastFixtures.Recorder();
    private final List<String> events = recorder.events;

    /**
     * J6: the factory's view plays the media once shown, tracks the impression, shows the
     * companion at the end and opens the click-through.
     */
    @Test
    public void videoViewPlaysTracksAndOpensClickThrough() throws Exception {
        // decoded 400 ms longer than the declared 30 s
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30400, 0));
        // No routes are served; this test only needs the server to record tracking requests.
        final VastFixtures.Server server = new VastFixtures.Server(Collections.<String, String>emptyMap());
        try {
            final VastModel model = VastFixtures.model(server.host, "streaming", "video/mp4", null);
            final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final VideoVastPlayerView view = (VideoVastPlayerView) new VastVideoAdPlayerViewFactory()
                    .createVideoPlayerView(activity, model, true);
            view.setListener(recorder);
            activity.setContentView(view.getPlayerView());
            // Creating the surface lets the player attach its output and start; one second later
            // only started has been reported.
            VastFixtures.createSurface(view.findViewById(R.id.avo_video_vast_surface));
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            assertEquals(Arrays.asList("started"), events);
            assertTrue(server.await("/impression", 1).contains("/impression"));

            // The clock is already 1 s in, so another 30 s passes the 30.4 s the shadow reports
            // and the ad completes.
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            assertEquals(Arrays.asList("started", "completed"), events);
            View companion = null;
            // Scans all children and keeps the last one that is a CompanionView.
            for (int i = 0; i < view.getChildCount(); i++) {
                companion = view.getChildAt(i) instanceof CompanionView ? view.getChildAt(i) : companion;
            }
            assertEquals(View.VISIBLE, companion.getVisibility());

            // The click opens the click-through URL in an ACTION_VIEW activity and reports click
            // to the listener.
            view.onInfoClicked(model.mediaModel.videoClickThroughUrl);
            final Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://click.example/", intent.getDataString());
            assertEquals(Arrays.asList("started", "completed", "click"), events);
            // The decoded duration runs 400 ms past the declared one, yet no error with code 202
            // is pinged.
            assertFalse(server.await("/error?code=202", 1).contains("/error?code=202"));
        } finally {
            server.stop();
        }
        // a companion-only model has nothing to play
        final VastModel companionOnly = VastModel.Processor.prepare(Vast.process(VastFixtures.inline("http://t", "streaming",
                "video/mp4", null)), files -> null, null, new CompanionAdPicker(RuntimeEnvironment.getApplication()));
        // For this model the factory returns null instead of a view.
        assertNull(new VastVideoAdPlayerViewFactory().createVideoPlayerView(RuntimeEnvironment.getApplication(),
                companionOnly, true));
    }

    /**
     * Progressive media is downloaded into the cache directory and played from there; a failed
     * download ends in the media error.
     */
    @Test
    public void progressiveMediaPlaysFromTheCacheOrFailsWithAMediaError() throws Exception {
        final List<DataSource> sources = new ArrayList<>();
        // Records every data source the shadow player is asked to open, so the test can prove that
        // playback came from the cached file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            sources.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(30000, 0);
        });
        // The working server serves the body "media" at /v.mp4, while the failing one serves
        // nothing, so its download cannot succeed.
        final VastFixtures.Server server = new VastFixtures.Server(Collections.singletonMap("/v.mp4", "media"));
        final VastFixtures.Server failing = new VastFixtures.Server(Collections.<String, String>emptyMap());
        try {
            final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final VideoVastPlayerView view = (VideoVastPlayerView) new VastVideoAdPlayerViewFactory()
                    .createVideoPlayerView(activity, VastFixtures.model(server.host, "progressive", "video/mp4", null), true);
            view.setListener(recorder);
            activity.setContentView(view.getPlayerView());
            VastFixtures.createSurface(view.findViewById(R.id.avo_video_vast_surface));
            // The download runs off the main thread, so the looper is polled until started arrives
            // and is then given another second.
            VastFixtures.idleUntil(() -> !events.isEmpty());
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            assertEquals(Arrays.asList("started"), events);
            // Exactly one cached file, holding the downloaded bytes, must be in the activity's
            // cache directory.
            final File[] cached = activity.getCacheDir().listFiles();
            assertEquals(1, cached.length);
            assertArrayEquals("media".getBytes("UTF-8"), Files.readAllBytes(cached[0].toPath()));
            // The only data source ever opened is that cached file, not the remote URL.
            assertEquals(Arrays.asList(DataSource.toDataSource(activity, Uri.fromFile(cached[0]))), sources);

            final VideoVastPlayerView broken = (VideoVastPlayerView) new VastVideoAdPlayerViewFactory()
                    .createVideoPlayerView(activity, VastFixtures.model(failing.host, "progressive", "video/mp4", null), true);
            broken.setListener(recorder);
            activity.setContentView(broken.getPlayerView());
            // A failed progressive download pings the error URL with code 401 and adds error after
            // the earlier started.
            assertTrue(failing.await("/error?code=401", 1).contains("/error?code=401"));
            assertEquals(Arrays.asList("started", "error"), events);
        } finally {
            server.stop();
            failing.stop();
        }
    }
}
