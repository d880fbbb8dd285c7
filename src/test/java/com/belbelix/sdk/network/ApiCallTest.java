/*
 * Runs GetAdCall against a local AdServerStub and checks both the wire traffic and the per-unit
 * state kept in AdUnitStorage. The first request for a unit goes through the handshake URL, whose
 * reply supplies the key used by the ad request; later requests reuse the stored handshake. Server
 * errors, ERROR replies and EMPTY replies each change that stored state, and the cooldown settings
 * served at setup decide whether a following call reaches the server at all. HandshakeResponse and
 * AdPoolSettings parsing are checked on their own, including the seconds-to-milliseconds
 * conversion and rejected input.
 */
package com.belbelix.sdk.network;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.base.AdPoolSettings;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.GetAdResponse;
import com.belbelix.sdk.network.parsers.HandshakeResponse;
import com.belbelix.sdk.network.parsers.ResponseParsingException;
import com.belbelix.stub.AdServerStub;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiCallTest {

    /**
     * Left without its closing brace so each use can append more fields or a bare brace; for
     * example, replace("OK", "EMPTY") + "}" gives a complete EMPTY reply.
     */
    private static final String OK_HANDSHAKE = "{\"status\":\"OK\",\"handshake\":{\"key\":\"k\"}";

    private AdServerStub server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = AdServerStub.start(AdServerStub.showHtml("<p>ad</p>"));
        // Cooldowns for error and empty replies; errorsAndEmptyRepliesStartCooldowns relies on
        // them to block the second unit-500 call.
        server.setHandshakeSettings("{\"COOLDOWN\":{\"responseError\":60,\"responseEmpty\":60}}");
        // Points the SDK at the stub, so every handshake in these tests is answered locally.
        Belbelix.setHandshakeUrl(server.getHandshakeUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and runs one interstitial ad request. The storage comes from getInstance for the unit
     * name, so each case uses its own unit to keep handshake and cooldown state apart.
     */
    private GetAdResponse getAd(String unit) throws IOException {
        return new GetAdCall(unit, Collections.<String>emptySet(), AdType.INTERSTITIAL,
                BannerSize.BANNER_SIZE_INTERSTITIAL, null, null,
                AdUnitStorage.getInstance(unit, AdType.INTERSTITIAL), new HttpClient()).execute(context);
    }

    @Test
    public void getAdCallRunsHandshakeThenAsksStoredEndpoint() throws Exception {
        final GetAdResponse response = getAd("unit-ok");

        assertEquals(ResponseStatus.OK, response.getStatus());
        assertEquals("<p>ad</p>", ((ShowAdCommand) response.getMediationCommands().get(0)).getHtml());
        assertEquals(server.getBaseUrl() + "/click",
                ((ShowAdCommand) response.getMediationCommands().get(0)).getCallbacks().clickUrls.get(0));
        // Exactly two hits: the handshake and then the ad request.
        assertEquals(2, server.getHits().size());
        final JSONObject handshake = new JSONObject(server.getHits("/handshake").get(0).body);
        assertEquals("INTERSTITIAL", handshake.getJSONObject("adUnit").getString("type"));
        final JSONObject ad = new JSONObject(server.getHits("/ad").get(0).body);
        final JSONObject inventory = ad.getJSONObject("inventory");
        assertEquals("CALLBACKS_TRACKING", inventory.getJSONObject("sdk").getJSONArray("features").get(0));
        assertEquals("4.10.1", inventory.getJSONObject("sdk").getString("version"));
        assertFalse(inventory.getJSONObject("sdk").has("clientAdapters"));
        assertEquals("ANDROID", inventory.getJSONObject("device").getString("platform"));
        assertFalse(inventory.getJSONObject("device").getBoolean("limitTracking"));
        assertFalse(inventory.getJSONObject("user").getBoolean("hasConsent"));
        assertTrue(ad.getJSONObject("adUnit").getJSONObject("size").getInt("w") > 0);
        // The key from the stub's handshake reply is sent back inside the ad request.
        assertEquals("stub-key", ad.getJSONObject("handshake").getString("key"));

        // the handshake is kept: the next ad request goes straight to the endpoint
        getAd("unit-ok");
        // No second handshake; only /ad was hit again.
        assertEquals(1, server.getHits("/handshake").size());
        assertEquals(2, server.getHits("/ad").size());
    }

    @Test
    public void errorsAndEmptyRepliesStartCooldowns() throws Exception {
        // The next /ad reply is an HTTP 500 with an empty body.
        server.enqueue("/ad", 500, "");
        try {
            getAd("unit-500");
            fail();
        } catch (ServerException e) {
            fail("HTTP error is a plain IOException");
        } catch (IOException expected) {
        }
        // The failed request also dropped the unit's stored handshake.
        assertFalse(AdUnitStorage.getInstance("unit-500", AdType.INTERSTITIAL).hasValidHandshake());
        try {
            // Inside the error cooldown the call fails with ServerException before sending
            // anything, as the single /ad hit below shows.
            getAd("unit-500");
            fail();
        } catch (ServerException expected) {
            // do not disturb: nothing sent
        }
        assertEquals(1, server.getHits("/ad").size());

        server.enqueue("/ad", 200, "{\"status\":\"ERROR\",\"message\":\"bad unit\"}");
        try {
            getAd("unit-error");
            fail();
        } catch (ServerException e) {
            // An ERROR status is thrown with the server's message as the exception text.
            assertEquals("bad unit", e.getMessage());
        }
        assertTrue(AdUnitStorage.getInstance("unit-error", AdType.INTERSTITIAL).isDoNotDisturb());

        // A 200 reply whose status is EMPTY is returned, not thrown, and still puts the unit into
        // do-not-disturb.
        server.enqueue("/ad", 200, OK_HANDSHAKE.replace("OK", "EMPTY") + "}");
        assertEquals(ResponseStatus.EMPTY, getAd("unit-empty").getStatus());
        assertTrue(AdUnitStorage.getInstance("unit-empty", AdType.INTERSTITIAL).isDoNotDisturb());

        // With no handshake URL and no stored endpoint for this new unit, the call fails with an
        // IOException whose message starts with "Endpoint not found".
        Belbelix.setHandshakeUrl(null);
        try {
            getAd("unit-no-url");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Endpoint not found"));
        }
    }

    @Test
    public void handshakeResponseParsing() throws Exception {
        // A full handshake with settings; times are given in seconds and read back in
        // milliseconds.
        final HandshakeResponse response = new HandshakeResponse.Builder(OK_HANDSHAKE
                + ",\"endpoint\":\"http://e\",\"settings\":{\"COOLDOWN\":{\"click\":30},\"DO_NOT_DISTURB\":true,"
                + "\"AD_POOL\":{\"ttl\":-5,\"capacity\":{\"max\":3}},\"AD_POOL_IN_FEED\":{\"ttl\":10},"
                + "\"TEMPLATE\":{\"url\":\"http://t\"}}}").build();
        assertEquals("http://e", response.getEndpoint());
        // click 30 becomes 30000; impression is absent and stays null.
        assertEquals(Long.valueOf(30000), response.settings.coolDown.clickMillis);
        assertNull(response.settings.coolDown.impressionMillis);
        assertNotNull(response.getDoNotDisturb());
        // A negative ttl of -5 comes back as null rather than being stored, while capacity max 3
        // is kept.
        assertNull(response.getAdPoolSettings().adUnitTtlMillis);
        assertEquals(Integer.valueOf(3), response.getAdPoolSettings().capacity.max);
        assertEquals(Long.valueOf(10000), response.getInFeedAdPoolSettings().adUnitTtlMillis);
        assertEquals("http://t", response.settings.dynamicLayoutTemplateUrl);

        final AdUnitStorage storage = AdUnitStorage.getInstance("unit-dnd", AdType.NATIVE);
        // Applying settings with DO_NOT_DISTURB true puts the unit straight into do-not-disturb.
        storage.setHandshakeSettings(response.getEndpoint(), response.settings);
        assertTrue(storage.isDoNotDisturb());

        // With status EMPTY the endpoint is ignored even when it is present.
        assertNull(new HandshakeResponse.Builder(OK_HANDSHAKE.replace("OK", "EMPTY") + ",\"endpoint\":\"x\"}")
                .build().getEndpoint());
        assertNull(new HandshakeResponse.Builder("{\"status\":\"ERROR\",\"handshake\":{\"key\":\"k\"}}")
                .build().getHandshake());
        // Standalone pool settings convert the same way: ttl 20 gives 20000.
        assertEquals(Long.valueOf(20000),
                new AdPoolSettings.Builder(new JSONObject("{\"ttl\":20}")).build().adUnitTtlMillis);
        // The Builder constructor itself throws for an empty object, for a status without a
        // handshake, and for text that is not JSON.
        for (String bad : new String[]{"{}", "{\"status\":\"OK\"}", "not json"}) {
            try {
                new HandshakeResponse.Builder(bad);
                fail(bad);
            } catch (ResponseParsingException expected) {
            }
        }
    }
}
