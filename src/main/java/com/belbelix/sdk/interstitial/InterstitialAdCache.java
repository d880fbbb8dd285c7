package com.belbelix.sdk.interstitial;

import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * In-memory store of interstitial ads, keyed by ad unit id.
 */
class InterstitialAdCache extends HashMap<String, InterstitialAd> {

    /**
     * There is one map for the whole process. HashMap adds no locking, so callers on several
     * threads must handle that themselves.
     */
    @NonNull
    private static final InterstitialAdCache DEFAULT = new InterstitialAdCache();

    @NonNull
    static InterstitialAdCache getDefault() {
        return DEFAULT;
    }
}
