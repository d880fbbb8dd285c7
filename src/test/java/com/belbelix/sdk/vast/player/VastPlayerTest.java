/*
 * Drives a VastPlayer and the TinyScheduler under Robolectric, with ShadowMediaPlayer in place of
 * a real decoder so the test chooses durations and errors. newPlayer attaches listeners that write
 * each state and progress tick as a string into the shared lists, then sets a URI and fires the
 * texture callback. The tests compare those lists with exact expected sequences. JUnit builds a
 * new instance for each test, so the lists start empty every time.
 */
package com.belbelix.sdk.vast.player;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.belbelix.sdk.vast.player.exoplayer.BelbelixExoPlayerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastPlayerTest {

    /**
     * Holds state names in arrival order, with Playing carrying its resuming flag and Error its
     * code, so a whole sequence can be compared at once.
     */
    private final List<String> states = new ArrayList<>();
    /**
     * Holds progress ticks written as "position/duration"; the scheduler test reuses it for its
     * tick marker.
     */
    private final List<String> progress = new ArrayList<>();
    /**
     * Collects every MediaPlayer the shadow sees created, so the test can fire an error on the one
     * the player built.
     */
    private final List<MediaPlayer> mediaPlayers = new ArrayList<>();

    /**
     * J5: without ExoPlayer the platform MediaPlayer plays; states, duration, progress ticks and
     * the VAST code of a playback error reach the listeners.
     */
    @Test
    public void playsThroughMediaPlayerAndMapsErrors() {
        // Every data source reports 30000 ms of media after a 10 ms preparation delay, which the
        // 100 ms idle in newPlayer lets pass.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 10));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(player));
        // With no ExoPlayer factory available, buildDefault must fall back to the platform
        // MediaPlayer this test watches.
        assertNull(BelbelixExoPlayerFactory.newInstance(RuntimeEnvironment.getApplication()));

        final VastPlayer player = newPlayer();
        assertEquals(Arrays.asList("Loading", "Prepared"), states);
        assertEquals(30000, player.getDuration());

        player.start();
        player.pause();
        player.start();
        // Two seconds of main-looper time yield ticks at 1000 and 2000 ms; only the second start
        // reports resuming as true.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Loading", "Prepared", "Playing:false", "Paused", "Playing:true"), states);
        assertEquals(Arrays.asList("1000/30000", "2000/30000"), progress);

        // An IO error on the first created MediaPlayer must reach the listener as VAST code 401
        // once the looper runs.
        shadowOf(mediaPlayers.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowLooper.idleMainLooper();
        assertEquals("Error:401", states.get(states.size() - 1));

        // Clearing the URI after the error leaves the last reported state unchanged.
        player.setUri(null);
        assertEquals("Error:401", states.get(states.size() - 1));

        // a surface destroyed after release builds no new player
        player.release();
        final TextureView textureView = new TextureView(RuntimeEnvironment.getApplication());
        player.setTextureView(textureView);
        textureView.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        // The destroy callback after release must leave the inner player field null rather than
        // creating a new player.
        assertNull(player.player);
    }

    /**
     * A listener that stops the scheduler from its callback ends the repeating.
     */
    @Test
    public void schedulerStopsFromItsListener() {
        // The handler runs on the main looper, so idleMainLooper drives every scheduled tick.
        final TinyScheduler scheduler = new TinyScheduler(new Handler(Looper.getMainLooper()));
        scheduler.setListener(() -> {
            progress.add("tick");
            scheduler.stop();
        });
        scheduler.start();
        // Three seconds would allow several repeats; a single entry shows that the stop inside the
        // callback cancelled the next one.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("tick"), progress);
    }

    private VastPlayer newPlayer() {
        // The texture view and listeners are attached before setUri and the surface callback, the
        // calls after which the test expects Loading and Prepared.
        final VastPlayer player = VastPlayer.buildDefault(RuntimeEnvironment.getApplication());
        final TextureView textureView = new TextureView(RuntimeEnvironment.getApplication());
        player.setTextureView(textureView);
        player.setStateChangeListener(new VastPlayer.StateChangeListener() {
            @Override
            public void proceed(VastPlayerState.Error state) {
                states.add("Error:" + state.code);
            }

            @Override
            public void proceed(VastPlayerState.Loading state) {
                states.add("Loading");
            }

            @Override
            public void proceed(VastPlayerState.Prepared state) {
                states.add("Prepared");
            }

            @Override
            public void proceed(VastPlayerState.Paused state) {
                states.add("Paused");
            }

            @Override
            public void proceed(VastPlayerState.Playing state) {
                states.add("Playing:" + state.resuming);
            }

            @Override
            public void proceed(VastPlayerState.Completed state) {
                states.add("Completed");
            }
        });
        player.setProgressChangeListener((position, duration) -> progress.add(position + "/" + duration));
        player.setUri(Uri.parse("http://t/v.mp4"));
        // Robolectric renders no real surface, so the texture listener is invoked directly with a
        // 320 by 240 surface.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // 100 ms covers the 10 ms preparation delay set by the test.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return player;
    }
}
