/*
 * One log record for remote sending: a level, a message and a millisecond timestamp. It is turned
 * into a JSON object such as {"level":"ERROR","message":"x","timestamp":1000}.
 */
package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log message for the remote log endpoint.
 */
class LogEvent {

    @NonNull
    private final Level level;
    @NonNull
    private final String message;
    private final long timestamp;

    LogEvent(@NonNull Level level, @NonNull String message, long timestamp) {
        this.level = level;
        this.message = message;
        this.timestamp = timestamp;
    }

    /**
     * @return {"level","message","timestamp"}, null if it can't be built
     */
    @Nullable
    JSONObject toJsonObj() {
        // The level is written by its enum name. A JSONException from put gives null, which
        // callers must skip.
        try {
            return new JSONObject()
                    .put("level", level.name())
                    .put("message", message)
                    .put("timestamp", timestamp);
        } catch (JSONException e) {
            return null;
        }
    }
}
