/*
 * Plays a VAST model in NativeVastPlayerView and hands it over to FullscreenActivity and back
 * through the FullscreenState singleton. The in-feed view puts the model into In, and the
 * fullscreen player leaves its position and volume in Out when paused. ShadowMediaPlayer reports
 * every medium as 30 s long and records each player created, so the test can tell which player is
 * playing.
 */
package com.belbelix.sdk.nativead.vast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.vast.VastFixtures;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.tracking.EventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeVastPlayerViewTest {

    /**
     * Collects the player's listener events, such as "started".
     */
    private final VastFixtures.Recorder recorder = new VastFixtures.Recorder();
    /**
     * Players in creation order: index 0 is the in-feed player and index 1 the fullscreen one.
     */
    private final List<MediaPlayer> mediaPlayers = new ArrayList<>();

    /**
     * The in-feed view starts muted, turns sound on, hands the ad to the fullscreen activity,
     * stays paused while only the fullscreen player plays, and resumes from the fullscreen
     * position and volume when its own activity resumes.
     */
    @Test
    public void inlineViewGoesFullscreenAndBack() throws Exception {
        // Every data source reports a 30000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(player));
        final VastModel model = VastFixtures.model("http://t", "streaming", "video/mp4", null);
        final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final Activity activity = controller.get();
        final NativeVastPlayerView view = new NativeVastPlayerView.Builder()
                .setVastModel(model)
                .setVastPlayer(VastPlayer.buildDefault(activity))
                .setTracker(EventTracker.buildDefault(model))
                .build(activity);
        assertEquals(R.id.avo_nativead_vast_player_view, view.getId());
        view.setListener(recorder);
        activity.setContentView(view);
        VastFixtures.createSurface(view.findViewById(R.id.avo_nativead_vast_surface_view));
        // After the fixture creates the surface, 2 s of main looper time let the player prepare
        // and report "started".
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("started"), recorder.events);
        // inline, a portrait video after a landscape one still fits the view, not the shrunk surface
        final View container = (View) view.findViewById(R.id.avo_nativead_vast_surface_view).getParent();
        // A 16:9 size arrives first, then 9:16 after 100 ms. The container's height ends up equal
        // to the view's height.
        view.onVideoSizeChanged(16, 9);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        view.onVideoSizeChanged(9, 16);
        assertEquals(view.getHeight(), container.getLayoutParams().height);

        final ButtonPanelView panel = view.findViewById(R.id.avo_nativead_vast_button_panel_view);
        // Child 1 of the panel toggles sound. Its label names the action, so while muted it reads
        // "Sound on".
        final Button sound = (Button) panel.getChildAt(1);
        assertEquals("Sound on", sound.getText());
        sound.performClick();
        assertEquals("Sound off", sound.getText());

        // Child 2 starts fullscreen: it stores the model in FullscreenState's In and starts
        // FullscreenActivity.
        panel.getChildAt(2).performClick();
        assertSame(model, FullscreenState.getInstance().getIn().vastModel);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());

        // The in-feed activity is paused before the fullscreen activity is built, as it would be
        // when covered.
        controller.pause();
        final ActivityController<FullscreenActivity> fullscreen =
                Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
        VastFixtures.createSurface(fullscreen.get().findViewById(R.id.avo_nativead_vast_surface_view));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After 1 s only the fullscreen player plays, so both never play at once.
        assertFalse(mediaPlayers.get(0).isPlaying());
        assertTrue(mediaPlayers.get(1).isPlaying());
        fullscreen.pause();
        final FullscreenState.Out out = FullscreenState.getInstance().getOut();
        // The fullscreen pause writes Out. Its volume of 1 matches the sound turned on in-feed.
        assertEquals(1f, out.volume, 0f);

        // On resume, the in-feed player continues at Out's position and starts playing. Out is
        // then cleared, so it is applied only once.
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(out.position, mediaPlayers.get(0).getCurrentPosition());
        assertTrue(mediaPlayers.get(0).isPlaying());
        assertNull(FullscreenState.getInstance().getOut());
    }
}
