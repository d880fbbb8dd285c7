/*
 * Runs an interstitial creative in MraidActivity and checks what the host app observes. Show,
 * click and hide arrive through MRAIDBroadcastReceiver, the creative is told its placement is
 * "interstitial" and may lock the orientation, and nothing is delivered after unregistering. It
 * reuses MRAIDViewTest's Recorder, idle and send, so injected scripts are captured through debug
 * logging in the same way.
 */
package com.belbelix.sdk.mraid;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belbelix.sdk.mraid.internal.MRAIDLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.belbelix.sdk.mraid.MRAIDViewTest.idle;
import static com.belbelix.sdk.mraid.MRAIDViewTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MraidActivityTest {

    @Test
    public void interstitialShowsFullScreenAndReportsThroughLocalBroadcasts() {
        final MRAIDViewTest.Recorder recorder = new MRAIDViewTest.Recorder();
        // The logger and debug mode are set before the activity builds its view, so the placement
        // script is captured from index 0. Neither is reset at the end of the test.
        MRAIDLog.setLogger(recorder);
        MRAIDLog.setDebugMode(true);
        final Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        // Events arrive without any separate register call, so the receiver is listening from
        // construction until unregister.
        final MRAIDBroadcastReceiver receiver = new MRAIDBroadcastReceiver(app, new MRAIDBroadcastReceiver.Listener() {
            public void mraidInterstitialShow() { events.add("show"); }
            public void mraidInterstitialHide() { events.add("hide"); }
            public void mraidInterstitialClick() { events.add("click"); }
            public void mraidInterstitialError() { events.add("error"); }
        });

        // buildIntent carries the creative markup, and setup takes the activity through create,
        // start and resume.
        final ActivityController<MraidActivity> controller = Robolectric.buildActivity(MraidActivity.class,
                MraidActivity.buildIntent(app, "<p>ad</p>")).setup();
        final MraidActivity activity = controller.get();
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final MRAIDView view = (MRAIDView) content.getChildAt(0);
        final WebView web = (WebView) view.getChildAt(0);
        // As in MRAIDViewTest, the page finish is invoked by hand. After it, exactly one show
        // event has arrived and the state is "default".
        web.getWebViewClient().onPageFinished(web, "http://localhost/");
        idle();
        assertEquals("[show]", events.toString());
        assertEquals("default", view.getState());
        assertSame(content, web.getParent().getParent());
        assertTrue(recorder.jsSince(0).contains("mraidBridge.setPlacementType(\"interstitial\");"));

        // the manifest lets MraidActivity handle orientation changes, so the creative may lock it
        send(web, "mraid://setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape");
        // A forced landscape with changes disallowed is applied at once as the activity's
        // requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        final Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change and the system broadcast are both delivered. After them, the
        // creative is told the app is landscape with the lock set to true.
        controller.configurationChange(landscape);
        activity.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertTrue(recorder.jsSince(0).contains("mraidBridge.setCurrentAppOrientation('landscape',true);"));

        // In the interstitial, open starts an ACTION_VIEW intent from the activity itself and is
        // reported to the app as a click.
        send(web, "mraid://open?url=http%3A%2F%2Fx.example%2F");
        final Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://x.example/", browser.getDataString());
        // The creative's close finishes the activity and is reported as hide, completing show,
        // click, hide.
        send(web, "mraid://close");
        assertEquals("[show, click, hide]", events.toString());
        assertTrue(activity.isFinishing());

        receiver.unregister();
        // After unregistering, a show broadcast no longer reaches the listener, so the count stays
        // at three.
        MRAIDBroadcastReceiver.broadcastShow(activity);
        idle();
        assertEquals(3, events.size());
        // A second unregister on a receiver that is already unregistered must not throw.
        receiver.unregister();
    }
}
