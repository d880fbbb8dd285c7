package com.belbelix.sdk.base;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Session given by the ad server: "key" (sent back with later calls) and an optional "ttl" in
 * seconds, counted from the time the reply is parsed.
 */
public class Handshake {

    @Nullable
    public final String key;
    /**
     * The elapsedRealtime() value at which the key runs out. Null means it never does.
     */
    @Nullable
    private final Long expiresAtMillis;

    Handshake(@Nullable String key, @Nullable Long expiresAtMillis) {
        this.key = key;
        this.expiresAtMillis = expiresAtMillis;
    }

    /**
     * elapsedRealtime keeps counting in deep sleep and ignores changes to the wall clock.
     */
    boolean isExpired() {
        return expiresAtMillis != null && SystemClock.elapsedRealtime() >= expiresAtMillis;
    }

    public static class Builder {
        @Nullable
        private final String key;
        @Nullable
        private final Long ttlMillis;

        public Builder(@NonNull JSONObject jsonObject) {
            key = jsonObject.optString("key", null);
            // "ttl" 60 gives 60000 ms. If there is no "ttl", the session has no expiry.
            ttlMillis = jsonObject.has("ttl") ? jsonObject.optLong("ttl") * 1000L : null;
        }

        @NonNull
        public Handshake build() {
            // The clock starts in build(), not in the constructor. If build runs at 5000 with a
            // ttl of 60000, the key expires at 65000.
            return new Handshake(key, ttlMillis == null ? null : SystemClock.elapsedRealtime() + ttlMillis);
        }
    }
}
