package com.belbelix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbelix.stub.AdServerStub;

import java.util.function.BooleanSupplier;

/**
 * Shared pieces of the ad format tests: the ad-server stand-in set up with a creative, and waiting
 * for work done on background threads and delivered on the main looper.
 */
public final class AdTestSupport {

    /**
     * A waterfall of one SHOW command with a native ad, clicks and impressions reported to the stand-in.
     */
    public static final String NATIVE_COMMANDS = "[{\"type\":\"SHOW\",\"mediationToken\":\"t1\",\"nativeData\":"
            + "{\"title\":\"Native title\",\"text\":\"Body\",\"callToAction\":\"Install\",\"clickUrl\":\"http://example.test/landing\"},"
            + "\"callbacks\":{\"clickUrls\":[\"%BASE%/click\"],\"impressionUrls\":[\"%BASE%/impression\"]}}]";

    /**
     * Handshake settings for lists: ads at rows 2 and 5, two ads kept loaded.
     */
    public static final String IN_FEED_SETTINGS = "{\"IN_FEED\":{\"positions\":[2,5]},"
            + "\"AD_POOL_IN_FEED\":{\"capacity\":{\"min\":1,\"max\":2},\"ttl\":600}}";

    private AdTestSupport() {
    }

    public static AdServerStub startServer(String commands, String handshakeSettings) throws Exception {
        AdServerStub server = AdServerStub.start(commands);
        server.setHandshakeSettings(handshakeSettings);
        Belbelix.setHandshakeUrl(server.getHandshakeUrl());
        return server;
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. On timeout it returns without failing, so the
        // caller's asserts report the problem.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Under Robolectric, callbacks posted to the main looper from background threads run
            // only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
