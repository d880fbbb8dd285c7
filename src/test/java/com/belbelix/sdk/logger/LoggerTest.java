package com.belbelix.sdk.logger;

import static org.junit.Assert.*;

import android.app.Application;
import android.util.Log;

import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.stub.AdServerStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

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
        assertSame(failure, ShadowLog.getLogsForTag("Belbelix_SDK").get(0).throwable);

        // debug is below the default level: only a loggable tag lets it through
        ShadowLog.setLoggable("Belbelix_SDK", Log.ERROR);
        Logger.debug("hidden");
        ShadowLog.setLoggable("Belbelix_SDK", Log.VERBOSE);
        final char[] chars = new char[9000];
        Arrays.fill(chars, 'a');
        Logger.debug(new String(chars));

        final List<String> messages = messages();
        assertEquals(5, messages.size());
        assertEquals(Log.DEBUG + " Chunk message follow : 9000", messages.get(1));
        assertTrue(messages.get(2).startsWith(Log.DEBUG + " Part_0_2: aaa"));
        assertEquals(1000, messages.get(4).length() - (Log.DEBUG + " Part_2_2: ").length());
    }

    @Test
    public void logEventsSenderPostsEventsAsJsonArray() throws Exception {
        final AdServerStub server = AdServerStub.start("[]");
        try {
            final LogEventsSender sender = new LogEventsSender(new HttpClient(), server.getBaseUrl() + "/log");
            sender.send(Collections.<LogEvent>emptyList());
            assertTrue(server.getHits().isEmpty());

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
}
