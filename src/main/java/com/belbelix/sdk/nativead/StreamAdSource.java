package com.belbelix.sdk.nativead;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.Printer;

import com.belbelix.sdk.base.Capacity;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The loaded, not yet placed native ads of one ad unit. It keeps up to the pool capacity of ads
 * loaded or loading, and drops ads older than the pool's TTL.
 */
public class StreamAdSource implements NativeAdImpl.Listener {

    public interface Listener {
        void onAdsAvailable();
    }

    private static final int DEFAULT_CAPACITY = 2;

    /**
     * One source per ad unit id for the whole process, so every list using the same id shares its
     * loaded ads.
     */
    @NonNull
    private static final Map<String, StreamAdSource> INSTANCES = new HashMap<>();

    @NonNull
    private final Context context;
    @NonNull
    private final String adUnitId;
    @NonNull
    private final List<NativeAdImpl> loadingAds = new ArrayList<>();
    /**
     * Loaded ads in load order, with their load time.
     */
    @NonNull
    private final LinkedHashMap<NativeAdImpl, Long> loadedAds = new LinkedHashMap<>();
    private boolean dynamicTemplate;
    @Nullable
    private NativeAdConfig nativeAdConfig;
    @Nullable
    private Long ttlMillis;
    private int capacity = DEFAULT_CAPACITY;
    @Nullable
    private StreamNativeAdCallback callback;
    @Nullable
    private Listener listener;

    private StreamAdSource(@NonNull Context context, @NonNull String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @NonNull
    @UiThread
    public static StreamAdSource getInstance(@NonNull Context context, @NonNull String adUnitId) {
        // A later call with the same id returns the first instance and ignores its own context.
        StreamAdSource source = INSTANCES.get(adUnitId);
        if (source == null) {
            // The application context is kept so this long-lived instance does not hold on to an
            // activity.
            source = new StreamAdSource(context.getApplicationContext(), adUnitId);
            INSTANCES.put(adUnitId, source);
        }
        return source;
    }

    public void setDynamicTemplate(boolean dynamicTemplate) {
        this.dynamicTemplate = dynamicTemplate;
    }

    public void setNativeAdConfig(@Nullable NativeAdConfig nativeAdConfig) {
        this.nativeAdConfig = nativeAdConfig;
    }

    /**
     * Null values keep the current TTL or capacity.
     */
    public void setSettings(@Nullable Long ttlMillis, @Nullable Capacity capacity) {
        if (ttlMillis != null) {
            this.ttlMillis = ttlMillis;
        }
        if (capacity != null && capacity.max != null) {
            this.capacity = capacity.max;
        }
    }

    /**
     * Starts loading ads up to the capacity; results go to the callback, and the listener hears
     * when ads can be taken.
     */
    @UiThread
    public void loadAd(@Nullable StreamNativeAdCallback callback, @Nullable Listener listener) {
        // These replace any callback and listener from an earlier call; passing null stops those
        // reports.
        this.callback = callback;
        this.listener = listener;
        fill();
    }

    /**
     * Takes the oldest unexpired loaded ad, and starts loading one in its place.
     */
    @Nullable
    @UiThread
    public NativeAdImpl dequeueAd() {
        NativeAdImpl result = null;
        Iterator<Map.Entry<NativeAdImpl, Long>> iterator = loadedAds.entrySet().iterator();
        // Expired entries met on the way are removed and destroyed, and the search stops at the
        // first unexpired one. For example, with a TTL of 60000 ms, an ad loaded at 10000 is
        // dropped at 75000 because 65000 > 60000.
        while (result == null && iterator.hasNext()) {
            Map.Entry<NativeAdImpl, Long> entry = iterator.next();
            iterator.remove();
            // elapsedRealtime keeps counting through deep sleep, and a null TTL never expires an
            // ad.
            if (ttlMillis != null && SystemClock.elapsedRealtime() - entry.getValue() > ttlMillis) {
                entry.getKey().destroy();
            } else {
                result = entry.getKey();
            }
        }
        // The pool is refilled only when an ad was actually handed out.
        if (result != null) {
            fill();
        }
        return result;
    }

    private void fill() {
        // Options are read at each fill, so a config set later applies only to ads started after
        // it.
        NativeAdResourceLoaderOptions options = nativeAdConfig != null
                ? nativeAdConfig.options : NativeAdResourceLoaderOptions.DEFAULT;
        // Loading plus loaded ads are topped up to the capacity. With capacity 2 and one ad
        // loaded, one load starts. A capacity of 0 or less starts none.
        while (loadingAds.size() + loadedAds.size() < capacity) {
            NativeAdImpl ad = new NativeAdImpl(context, adUnitId, options, this);
            loadingAds.add(ad);
            ad.loadAd();
        }
    }

    @Override
    public void onAdLoaded(@NonNull NativeAdImpl ad) {
        // A result for an ad that is no longer loading is ignored, so a repeated report cannot add
        // it twice.
        if (loadingAds.remove(ad)) {
            // The load time is what dequeueAd compares against the TTL.
            loadedAds.put(ad, SystemClock.elapsedRealtime());
            if (callback != null) {
                callback.onStreamAdLoaded();
            }
            if (listener != null) {
                listener.onAdsAvailable();
            }
        }
    }

    /**
     * A failed ad is dropped and not replaced until an ad is taken or loadAd is called again.
     */
    @Override
    public void onAdFailed(@NonNull NativeAdImpl ad) {
        if (loadingAds.remove(ad)) {
            ad.destroy();
            if (callback != null) {
                callback.onStreamAdLoadFailed();
            }
        }
    }

    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        printer.println(prefix + "StreamAdSource " + adUnitId + " dynamic=" + dynamicTemplate + " capacity=" + capacity
                + " ttl=" + ttlMillis + " loading=" + loadingAds.size() + " loaded=" + loadedAds.size());
    }
}
