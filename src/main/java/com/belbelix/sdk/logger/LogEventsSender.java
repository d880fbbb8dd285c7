/*
 * Posts batches of log events to a fixed endpoint, one JSON array per call, through the given
 * HttpClient. An IOException while sending is swallowed and not passed to the caller.
 */
package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;

import com.belbelix.sdk.network.http.ByteArrayHttpBody;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpMethod;
import com.belbelix.sdk.network.http.HttpRequest;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LogEventsSender {

    @NonNull
    private final HttpClient httpClient;

    @NonNull
    private final String endpoint;

    LogEventsSender(@NonNull final HttpClient httpClient, @NonNull final String endpoint) {
        this.httpClient = httpClient;
        this.endpoint = endpoint;
    }

    @NonNull
    private static JSONArray asJson(@NonNull List<LogEvent> logEvents) {
        final JSONArray jsonArray = new JSONArray();
        // Events whose toJsonObj returns null are skipped rather than sent as null entries.
        for (final LogEvent logEvent : logEvents) {
            final JSONObject jsonObject = logEvent.toJsonObj();
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    void send(@NonNull List<LogEvent> logEvents) {
        // An empty list sends no request at all.
        if (!logEvents.isEmpty()) {
            try {
                final JSONArray jsonArray = asJson(logEvents);

                // The response is not read. One POST carries the whole batch as an
                // application/json body.
                httpClient.execute(new HttpRequest.Builder()
                                .setHttpMethod(HttpMethod.POST)
                                .setUrl(endpoint)
                                .setBody(new ByteArrayHttpBody(jsonArray.toString(), "application/json"))
                                .build());

            } catch (IOException e) {
                // Could not send. Don't care
            }
        }
    }
}
