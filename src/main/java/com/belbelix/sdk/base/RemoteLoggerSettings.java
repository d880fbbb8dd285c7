/*
 * Carries the remote log endpoint and the lowest level name read from a handshake's JSON. Both
 * stay null when their keys are absent, and the remote logging channel treats a null url as "send
 * nothing".
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Where and from which level the SDK may send its log events ("url", "level").
 */
public class RemoteLoggerSettings {

    @Nullable
    public final String url;
    @Nullable
    public final String level;

    RemoteLoggerSettings(@Nullable String url, @Nullable String level) {
        this.url = url;
        this.level = level;
    }

    public static class Builder {
        @Nullable
        private final String url;
        @Nullable
        private final String level;

        public Builder(@NonNull JSONObject jsonObject) {
            // The null fallback keeps an absent key as null instead of turning it into default
            // text.
            url = jsonObject.optString("url", null);
            level = jsonObject.optString("level", null);
        }

        @NonNull
        public RemoteLoggerSettings build() {
            return new RemoteLoggerSettings(url, level);
        }
    }
}
