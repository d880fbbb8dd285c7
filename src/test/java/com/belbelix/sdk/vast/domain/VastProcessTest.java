package com.belbelix.sdk.vast.domain;

import android.app.Application;
import android.content.Context;

import com.belbelix.sdk.vast.VastFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastProcessTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * J1: a wrapper is resolved from the local server and merged into the inline ad; a wrapper
     * whose tag fails fires 301 on the wrapper and 101 on the document.
     */
    @Test
    public void processResolvesWrappersAndFiresErrors() throws Exception {
        // The handler looks up this map on each request, so documents put after the server starts
        // are still served.
        final Map<String, String> documents = new HashMap<>();
        final VastFixtures.Server server = new VastFixtures.Server(documents);
        try {
            documents.put("/inline", VastFixtures.inline(server.host, "progressive", "video/mp4", null));
            // Processing fetches /inline from the server and merges the wrapper into it, leaving
            // no wrapper.
            final Vast vast = Vast.process(VastFixtures.wrapper(server.host, server.host + "/inline"));
            assertFalse(vast.hasWrapper());
            final List<String> impressions = new ArrayList<>();
            for (VastTrackingModel tracking : prepare(vast).trackings) {
                if (tracking.type == VastTrackingModel.TYPE_VIDEO_IMPRESSION) {
                    impressions.add(tracking.url);
                }
            }
            // The inline ad's impression comes first, then the wrapper's.
            assertEquals(Arrays.asList(server.host + "/impression", server.host + "/wrapperimpression"), impressions);

            try {
                // /missing answers 404, so the wrapper resolves to no ads.
                Vast.process(VastFixtures.wrapper(server.host, server.host + "/missing"));
                fail();
            } catch (VastInvalidSchemeException expected) {
                // the wrapper resolved to no ads
            }
            // Error pings may go out on another thread, hence the wait.
            assertTrue(server.await("/wrappererror?code=301", 1).contains("/wrappererror?code=301"));
            assertTrue(server.await("/vasterror?code=101", 1).contains("/vasterror?code=101"));
        } finally {
            server.stop();
        }
    }

    /**
     * J2: the pickers choose the supported file closest to the screen, the static icon and the
     * companion; "streaming" delivery marks the media as streamed.
     */
    @Test
    public void prepareBuildsThePlayableModel() throws Exception {
        final VastModel model = VastFixtures.model("http://t", "progressive", "video/mp4", null);
        assertEquals("http://t/v.mp4?a='b", model.mediaModel.mediaUrl);
        // Duration 00:00:30.000 becomes 30000 ms.
        assertEquals(30000, model.mediaModel.expectedDurationMillis);
        // Progressive media starts as loading until it is cached.
        assertEquals(CacheStatus.Status.IS_LOADING, model.mediaModel.cacheStatus.status);
        assertEquals("http://click.example/", model.mediaModel.videoClickThroughUrl);
        assertEquals("<b>hi</b>", model.companionAdModel.resource);
        // Icon offset 00:00:02 becomes 2000 ms.
        assertEquals(2000, model.iconModel.offset);
        final List<Integer> types = new ArrayList<>();
        for (VastTrackingModel tracking : model.trackings) {
            types.add(tracking.type);
        }
        // The trackings keep this order as the model builds them.
        assertEquals(Arrays.asList(1, 2, 3, 8, 17), types);

        assertEquals(CacheStatus.Status.STREAMING, VastFixtures.model("http://t", "streaming", "video/mp4", null)
                .mediaModel.cacheStatus.status);
        // an unsupported type is passed over for the supported file further from the screen size
        assertEquals("http://t/v.webm", VastFixtures.model("http://t", "progressive", "video/x-flv", null)
                .mediaModel.mediaUrl);
        // nothing picked: no media url and no companion
        assertNull(VastModel.Processor.prepare(Vast.process(VastFixtures.inline("http://t", "streaming", "video/mp4", null)),
                files -> null, null, companions -> null));
        // a copy keeps the ads; a comma before the milliseconds makes no offset rather than a crash
        assertEquals(1, Vast.process(VastFixtures.inline("http://t", "streaming", "video/mp4", null))
                .newBuilder().build().ads.size());
        // Only a dot before the milliseconds parses; "00:00:05,500" yields null.
        assertNull(new SkipOffset.Builder("00:00:05,500").build());
    }

    private VastModel prepare(Vast vast) {
        return VastModel.Processor.prepare(vast, new MediaPicker(context, new MediaFileMatcherFactory()),
                new IconPicker(), new CompanionAdPicker(context));
    }
}
