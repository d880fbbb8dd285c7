/*
 * Drives BelbelixBannerAdapter directly, with no server or looper waits, by calling its MRAID
 * callbacks by hand in the order a creative would trigger them. Every BannerMediationListener call
 * is recorded in events. The test checks that the adapter puts its MRAID view into the container
 * and reports one show with the impression URLs. It also checks one click with the click URLs even
 * though the browser opens twice, and that after invalidateAd the adapter neither reports nor
 * opens a browser.
 */
package com.belbelix.sdk.banner.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.network.parsers.Callbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BelbelixBannerAdapterTest {

    private final List<String> events = new ArrayList<>();

    private final BannerMediationListener listener = new BannerMediationListener() {
        @Override public void onStartLoad() { events.add("start"); }
        @Override public void onBannerLoaded() { events.add("loaded"); }
        @Override public void onFailedToLoad(@NonNull AdapterStatus status) { events.add("failed"); }
        // The URL lists are recorded, so the test shows which Callbacks list reaches each method;
        // the impression list passed to onBannerClicked is not recorded.
        @Override public void onBannerShow(@NonNull List<String> impressionUrls) { events.add("show " + impressionUrls); }
        @Override public void onBannerClicked(@NonNull List<String> clickUrls, @NonNull List<String> impressionUrls) {
            events.add("click " + clickUrls);
        }
        @Override public void onBannerClose() { events.add("close"); }
    };

    @Test
    public void loadsIntoContainerAndReportsShowAndOneClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        Callbacks callbacks = new Callbacks(Collections.singletonList("http://127.0.0.1/click"),
                Collections.singletonList("http://127.0.0.1/imp"));
        BelbelixBannerAdapter adapter = new BelbelixBannerAdapter(activity, container,
                "<html><body>banner</body></html>", callbacks, listener);

        adapter.loadAd();
        // The adapter's own mraidView is passed back in, as the loaded signal for the view it
        // created in loadAd.
        adapter.mraidViewLoaded(adapter.mraidView);
        adapter.registerImpression();
        adapter.mraidNativeFeatureOpenBrowser("http://example.test/a");
        adapter.mraidNativeFeatureOpenBrowser("http://example.test/b");

        assertEquals(1, container.getChildCount());
        assertEquals(adapter.mraidView, container.getChildAt(0));
        // The second open adds no second click entry, while both opens still start a browser, as
        // the checks below show.
        assertEquals("[start, loaded, show [http://127.0.0.1/imp], click [http://127.0.0.1/click]]", events.toString());
        // the browser opens every time (the latest started activity comes first)
        Intent latest = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, latest.getAction());
        assertEquals("http://example.test/b", latest.getDataString());
        // The first open is still recorded once the later one has been taken.
        assertEquals("http://example.test/a", shadowOf(activity).getNextStartedActivity().getDataString());

        // after invalidation the adapter is silent
        adapter.invalidateAd();
        adapter.registerImpression();
        adapter.mraidNativeFeatureOpenBrowser("http://example.test/c");
        // The count stays at the four entries from before invalidation, so neither the impression
        // nor the open of the third link reported anything.
        assertEquals(4, events.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
