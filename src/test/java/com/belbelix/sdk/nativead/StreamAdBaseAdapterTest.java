/*
 * Wraps a ten-row ArrayAdapter in StreamAdBaseAdapter and loads native ads from a stub ad server.
 * The server is started with the native commands and in-feed settings. Once loading completes, ads
 * sit at positions 2 and 5, the count grows from 10 to 12, and content rows are shifted past the
 * ads for both getView and getItem.
 */
package com.belbelix.sdk.nativead;

import static com.belbelix.sdk.AdTestSupport.IN_FEED_SETTINGS;
import static com.belbelix.sdk.AdTestSupport.NATIVE_COMMANDS;
import static com.belbelix.sdk.AdTestSupport.startServer;
import static com.belbelix.sdk.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamAdBaseAdapterTest {

    /**
     * Rows "item 0" to "item 9", so a shifted position can be traced back to the original row.
     */
    private static List<String> items() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            items.add("item " + i);
        }
        return items;
    }

    @Test
    public void placesAdsInListViewWhereHandshakeSays() throws Exception {
        // The stub server has to be running before loadAd, since the adapter fetches its placement
        // and ads from it.
        AdServerStub server = startServer(NATIVE_COMMANDS, IN_FEED_SETTINGS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView listView = new ListView(activity);
        activity.setContentView(listView);

        StreamAdBaseAdapter adapter = new StreamAdBaseAdapter.Builder()
                .setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items()))
                .setAdUnitId("native-list-unit")
                .setViewBuilder(DynamicNativeAdView.BUILDER)
                .build(activity);
        listView.setAdapter(adapter);
        adapter.loadAd();
        // Loading is asynchronous, so the test waits until both ads have been inserted.
        waitUntil(() -> adapter.getCount() == 12);

        assertEquals(12, adapter.getCount());
        for (int position : new int[]{2, 5}) {
            assertTrue(adapter.isPlacedPosition(position));
            // Each ad position yields a NativeAdView bound to the same ad that getItem returns,
            // with its title filled from the ad.
            NativeAdView adView = (NativeAdView) adapter.getView(position, null, listView);
            assertEquals(((NativeAdImpl) adapter.getItem(position)).id, adView.adId);
            assertEquals("Native title", ((TextView) adView.findViewById(R.id.avo_nativead_title)).getText().toString());
        }
        // Position 3 comes after the ad at 2, so it shows original item 2. Position 11 has both
        // ads before it, giving 11 - 2 = 9.
        View row = adapter.getView(3, null, listView);
        assertFalse(row instanceof NativeAdView);
        assertEquals("item 2", ((TextView) row).getText().toString());
        assertEquals("item 9", adapter.getItem(11));

        // The adapter is destroyed before its server stops.
        adapter.destroy();
        server.stop();
    }
}
