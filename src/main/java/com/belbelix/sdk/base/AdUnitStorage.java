package com.belbelix.sdk.base;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.nativead.StreamAdPositioning;
import com.belbelix.sdk.network.parsers.HandshakeResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * What the ad server told about one ad unit (per unit id and ad type): the handshake, the endpoint,
 * the settings blocks, and the do-not-disturb deadline set by the server or by the cooldowns.
 */
public class AdUnitStorage {

    /**
     * Guarded by its own lock. Each instance guards its fields with its own monitor.
     */
    @NonNull
    private static final Map<String, AdUnitStorage> INSTANCES = new HashMap<>();

    @Nullable
    private Handshake handshake;
    @Nullable
    private String endpoint;
    @Nullable
    private HandshakeResponse.Settings settings;
    /**
     * elapsedRealtime until which no call is sent.
     */
    private long doNotDisturbUntilMillis;

    AdUnitStorage() {
    }

    @NonNull
    public static AdUnitStorage getInstance(@NonNull String adUnitId, @NonNull AdType adType) {
        synchronized (INSTANCES) {
            // One storage per pair of ad type and unit id, so the same id under two types keeps
            // separate state.
            final String key = adType + ":" + adUnitId;
            AdUnitStorage storage = INSTANCES.get(key);
            if (storage == null) {
                storage = new AdUnitStorage();
                INSTANCES.put(key, storage);
            }
            return storage;
        }
    }

    public synchronized boolean hasValidHandshake() {
        return handshake != null && !handshake.isExpired();
    }

    @Nullable
    public synchronized Handshake getHandshake() {
        return handshake;
    }

    public synchronized void setHandshake(@Nullable Handshake handshake) {
        this.handshake = handshake;
    }

    public synchronized void resetHandshake() {
        handshake = null;
    }

    @Nullable
    public synchronized String getEndpoint() {
        return endpoint;
    }

    /**
     * Stores what a handshake reply carried; its DO_NOT_DISTURB block starts at once.
     */
    public synchronized void setHandshakeSettings(@Nullable String endpoint,
                                                  @Nullable HandshakeResponse.Settings settings) {
        // Settings are replaced as a whole, so a reply without COOLDOWN removes the earlier
        // cooldown values. A do-not-disturb period already running is kept, because
        // startDoNotDisturb only extends it.
        this.endpoint = endpoint;
        this.settings = settings;
        if (settings != null && settings.doNotDisturb != null) {
            // Long.MAX_VALUE saturates in startDoNotDisturb, so forever mode lasts as long as this
            // storage.
            startDoNotDisturb(settings.doNotDisturb.foreverMode
                    ? Long.MAX_VALUE : settings.doNotDisturb.durationMillis);
        }
    }

    /**
     * Based on elapsedRealtime, so wall-clock changes neither shorten nor extend the period.
     */
    public synchronized boolean isDoNotDisturb() {
        return SystemClock.elapsedRealtime() < doNotDisturbUntilMillis;
    }

    /**
     * Starts the COOLDOWN "responseError" period, if the server gave one.
     */
    public synchronized void setDoNotDisturbByErrorResponse() {
        if (settings != null && settings.coolDown != null && settings.coolDown.responseErrorMillis != null) {
            startDoNotDisturb(settings.coolDown.responseErrorMillis);
        }
    }

    /**
     * Starts the COOLDOWN "responseEmpty" period, if the server gave one.
     */
    public synchronized void setDoNotDisturbByEmptyResponse() {
        if (settings != null && settings.coolDown != null && settings.coolDown.responseEmptyMillis != null) {
            startDoNotDisturb(settings.coolDown.responseEmptyMillis);
        }
    }

    /**
     * Starts the COOLDOWN "click" or "impression" period of a reported click or impression, if the
     * server gave one.
     *
     * @param click true for a click, false for an impression
     */
    public synchronized void setDoNotDisturbByAdEvent(boolean click) {
        final Long durationMillis = settings == null || settings.coolDown == null ? null
                : click ? settings.coolDown.clickMillis : settings.coolDown.impressionMillis;
        if (durationMillis != null) {
            startDoNotDisturb(durationMillis);
        }
    }

    /**
     * Callers hold the instance lock; this method takes none itself.
     */
    private void startDoNotDisturb(long durationMillis) {
        final long now = SystemClock.elapsedRealtime();
        // Guards against overflow. For example, now = 5000 with Long.MAX_VALUE gives
        // Long.MAX_VALUE instead of a negative deadline.
        final long until = durationMillis > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + durationMillis;
        // Only extends. A shorter or negative duration never cuts a running period.
        doNotDisturbUntilMillis = Math.max(doNotDisturbUntilMillis, until);
    }

    /**
     * @param loadedTimeMillis elapsedRealtime of the ad's load
     * @return true when the AD_POOL ttl has passed since then (never without a ttl)
     */
    public synchronized boolean isTtlExpired(long loadedTimeMillis) {
        final Long ttl = settings == null || settings.adPoolSettings == null
                ? null : settings.adPoolSettings.adUnitTtlMillis;
        // Example: loaded at 10000 with a ttl of 5000, expired from 15000 on.
        return ttl != null && SystemClock.elapsedRealtime() - loadedTimeMillis >= ttl;
    }

    /**
     * @return the IMPRESSION_CHECKING options, else the defaults
     */
    @NonNull
    public synchronized ImpressionOptions getImpressionOptions() {
        // A fresh default object is built on each call when no settings exist.
        return settings != null && settings.impressionOptions != null
                ? settings.impressionOptions : new ImpressionOptions.Builder().build();
    }

    @Nullable
    public synchronized StreamAdPositioning getStreamAdPositioning() {
        return settings == null ? null : settings.streamAdPositioning;
    }

    @Nullable
    public synchronized InFeedAdPoolSettings getInFeedAdPoolSettings() {
        return settings == null ? null : settings.inFeedAdPoolSettings;
    }
}
