/*
 * Tests the SDK Logger, LogEventsSender and remote logging turned on through handshake settings.
 * Device output is read back through Robolectric's ShadowLog for the tag "Belbelix_SDK". Remote
 * output is read from the bodies posted to the stub's /log path, each a JSON array of events with
 * a level and a message. The last test sets the remote logger through the handshake and clears it
 * in finally, so the setting does not outlive that test.
 */
package com.belbelix.sdk.logger;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.belbelix.sdk.AdTestSupport;
import com.belbelix.sdk.interstitial.InterstitialAdPool;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.stub.AdServerStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    /**
     * Each entry is its priority number and message; Log.DEBUG is 3, so the chunk header reads "3
     * Chunk message follow : 9000".
     */
    private static List<String> messages() {
        final List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Belbelix_SDK")) {
            messages.add(item.type + " " + item.msg);
        }
        return messages;
    }

    @Test
    public void loggerWritesToDeviceLogInChunks() {
        final Throwable failure = new IllegalStateException("x");
        Logger.error("failed", failure);
        // The error keeps its Throwable attached to the log entry, not just its text.
        assertSame(failure, ShadowLog.getLogsForTag("Belbelix_SDK").get(0).throwable);

        // debug is below the default level: only a loggable tag lets it through
        ShadowLog.setLoggable("Belbelix_SDK", Log.ERROR);
        Logger.debug("hidden");
        ShadowLog.setLoggable("Belbelix_SDK", Log.VERBOSE);
        final char[] chars = new char[9000];
        Arrays.fill(chars, 'a');
        Logger.debug(new String(chars));

        final List<String> messages = messages();
        // The five entries are the error, the chunk header and three parts, named Part_0_2 to
        // Part_2_2; "hidden" adds none.
        assertEquals(5, messages.size());
        assertEquals(Log.DEBUG + " Chunk message follow : 9000", messages.get(1));
        assertTrue(messages.get(2).startsWith(Log.DEBUG + " Part_0_2: aaa"));
        // The last part holds 1000 of the 9000 characters, the rest after the first two parts.
        assertEquals(1000, messages.get(4).length() - (Log.DEBUG + " Part_2_2: ").length());
    }

    @Test
    public void logEventsSenderPostsEventsAsJsonArray() throws Exception {
        final AdServerStub server = AdServerStub.start("[]");
        try {
            final LogEventsSender sender = new LogEventsSender(new HttpClient(), server.getBaseUrl() + "/log");
            // An empty list sends no request at all.
            sender.send(Collections.<LogEvent>emptyList());
            assertTrue(server.getHits().isEmpty());

            // Events are posted in list order, each as an object with its level name and message.
            sender.send(Arrays.asList(new LogEvent(Level.WARN, "low memory", 5L), new LogEvent(Level.ERROR, "crash", 6L)));
            final AdServerStub.Hit hit = server.getHits("/log").get(0);
            assertEquals("POST", hit.method);
            final JSONArray events = new JSONArray(hit.body);
            assertEquals(2, events.length());
            assertEquals("WARN", events.getJSONObject(0).getString("level"));
            assertEquals("crash", events.getJSONObject(1).getString("message"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void handshakeRemoteLoggerSendsEventsAtOrAboveItsLevel() throws Exception {
        // The stub's waterfall holds only a CLIENT command for a network with no adapter, so each
        // successful reply leads to a skipped command.
        final AdServerStub server = AdTestSupport.startServer("[{\"type\":\"CLIENT\",\"mediationToken\":\"c1\","
                + "\"adNetworkId\":\"absent-network\"}]", "{}");
        try {
            final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // no REMOTE_LOGGER: the failed load is logged on the device only
            server.enqueue("/ad", 500, "");
            // With no REMOTE_LOGGER setting yet, this 500 reply is logged only through ShadowLog.
            InterstitialAdPool.load(activity, "log-off-unit");
            AdTestSupport.waitUntil(() -> messages().toString().contains("Failed to load ad ID: log-off-unit"));

            // The remote logger now posts to the stub's /log path, with WARN as its lowest level.
            server.setHandshakeSettings("{\"REMOTE_LOGGER\":{\"url\":\"%BASE%/log\",\"level\":\"WARN\"}}");
            InterstitialAdPool.load(activity, "log-on-unit"); // the skipped client command is a WARN
            AdTestSupport.waitUntil(() -> messages().toString().contains("Skipped mediation command of ad ID log-on-unit"));
            server.enqueue("/ad", 500, "");
            InterstitialAdPool.load(activity, "log-on-unit"); // an ERROR
            // Waiting until a posted body holds the ERROR line means all earlier remote posts have
            // arrived as well.
            AdTestSupport.waitUntil(() -> server.getHits("/log").stream()
                    .anyMatch(hit -> hit.body.contains("Failed to load ad ID: log-on-unit")));

            final List<String> logged = new ArrayList<>();
            for (AdServerStub.Hit hit : server.getHits("/log")) {
                final JSONArray events = new JSONArray(hit.body);
                for (int i = 0; i < events.length(); i++) {
                    logged.add(events.getJSONObject(i).getString("level") + " " + events.getJSONObject(i).getString("message"));
                }
            }
            assertTrue(logged.toString(), logged.toString().contains("WARN Skipped mediation command of ad ID log-on-unit"));
            assertTrue(logged.toString(), logged.toString().contains("ERROR Failed to load ad ID: log-on-unit"));
            for (String event : logged) {
                // no DEBUG request lines, nothing logged before the setting came
                assertTrue(event, event.startsWith("WARN ") || event.startsWith("ERROR "));
                assertFalse(event, event.contains("log-off-unit"));
            }
        } finally {
            Logger.setRemoteLoggerSettings(null);
            server.stop();
        }
    }
}
