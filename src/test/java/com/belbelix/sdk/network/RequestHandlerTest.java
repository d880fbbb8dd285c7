/*
 * Sends parcelled report requests through RequestHandler on the main looper and checks retries and
 * completion against an AdServerStub. Each request first goes through a Parcel round trip, so the
 * test exercises the copy rebuilt by its CREATOR. The handler reports finished work through
 * OnCompleteListener with the message's what value, which the test collects in order. Looper time
 * is advanced by hand to reach retry delays.
 */
package com.belbelix.sdk.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.stub.AdServerStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
public class RequestHandlerTest {

    private AdServerStub server;
    private RequestHandler handler;
    /**
     * The what values of finished messages, in completion order; a message that is not yet done is
     * absent.
     */
    private final List<Integer> completed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServerStub.start("[]");
        Belbelix.setHandshakeUrl(server.getHandshakeUrl());
        // Bound to the main looper, so shadow idle calls run the queued messages on the test
        // thread.
        handler = new RequestHandler(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), new HttpClient());
        handler.setOnCompleteListener(new RequestHandler.OnCompleteListener() {
            @Override
            public void onComplete(int messageId) {
                completed.add(messageId);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Writes the request to a Parcel and reads it back through its CREATOR. */
    private static <T> T roundTrip(android.os.Parcelable request, android.os.Parcelable.Creator<T> creator) {
        final Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise createFromParcel would start at the end of the written
        // data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void callbackReportIsRetriedUntilTheServerTakesIt() {
        // Only the first /click reply is a 500; the retry gets the stub's default reply, which the
        // handler accepts.
        server.enqueue("/click", 500, "");
        final CallbackReportRequest request = roundTrip(
                new CallbackReportRequest().withUrl(server.getBaseUrl() + "/click?id=1"), CallbackReportRequest.CREATOR);

        handler.sendMessage(handler.obtainMessage(7, request));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getHits("/click?id=1").size());
        // The 500 left message 7 unfinished.
        assertTrue(completed.isEmpty());

        // Advancing the clock by the first retry offset fires the retry, which succeeds and
        // completes message 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RetryStrategy.getOffsetMillis(0)));
        assertEquals(2, server.getHits("/click?id=1").size());
        assertEquals(Collections.singletonList(7), completed);
    }

    @Test
    public void externalReportIsSentAndNeverRetriedAfterServerError() throws Exception {
        // Every field is set, so the report is sent; a latency of 42 shows up as latency.cdn.
        final ExternalReportApiRequest request = roundTrip(new ExternalReportApiRequest()
                .withStatus(AdapterStatus.ERROR)
                .withLatency(new Latency(42L))
                .withAdUnitId("unit-report")
                .withBannerType(AdType.INTERSTITIAL)
                .withAvailableAdapters(Collections.singleton("net"))
                .withMediationToken("token")
                .withAdNetworkId("net"), ExternalReportApiRequest.CREATOR);

        handler.sendMessage(handler.obtainMessage(1, request));
        shadowOf(Looper.getMainLooper()).idle();
        final JSONObject report = new JSONObject(server.getHits("/ad").get(0).body).getJSONObject("report");
        assertEquals("ERROR", report.getString("status"));
        assertEquals("net", report.getString("adNetworkId"));
        assertEquals("token", report.getString("mediationToken"));
        assertEquals(42, report.getJSONObject("latency").getLong("cdn"));
        assertEquals(Collections.singletonList(1), completed);

        // a missing field: nothing is sent
        handler.sendMessage(handler.obtainMessage(2, new ExternalReportApiRequest().withAdUnitId("unit-report")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getHits("/ad").size());

        server.enqueue("/ad", 200, "{\"status\":\"ERROR\",\"message\":\"refused\"}");
        handler.sendMessage(handler.obtainMessage(3, request));
        // Ten minutes pass with no further /ad hit: an ERROR reply ends the request without a
        // retry, and message 3 completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(2, server.getHits("/ad").size());
        assertEquals(3, completed.size());
    }
}
