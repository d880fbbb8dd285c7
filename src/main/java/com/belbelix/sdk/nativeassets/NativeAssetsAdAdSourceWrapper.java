/*
 * Wraps NativeAssetsAdImpl so that a loaded, unshown ad can stay cached in the ad source between
 * uses. The wrapper sets itself as the inner ad's callback and forwards each event to the outer
 * callback, passing itself as the ad. It records whether an open or click has happened and when
 * the current assets arrived. destroy and activity destruction use that record and the TTL to
 * choose between releasing the ad, which also removes it from adSource, and keeping it. A later
 * loadAd then re-delivers a kept ad without a new request. registerActivityCallbacks ties the
 * wrapper to the Application's activity lifecycle.
 */
package com.belbelix.sdk.nativeassets;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.view.View;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.belbelix.sdk.nativeassets.model.NativeAssets;
import com.belbelix.sdk.utils.ApplicationUtils;

import java.util.Collection;

class NativeAssetsAdAdSourceWrapper implements NativeAssetsAd, NativeAssetsAdCallback, OnActivityDestroyListener {

    @NonNull
    private final NativeAssetsAdImpl ad;
    @Nullable
    private NativeAssetsAdCallback callback;

    @NonNull
    private final NativeAssetsAdSource adSource;

    /**
     * Set by an open or a click, and reset only when new assets arrive. While it is set, destroy
     * and activity destruction release the ad instead of keeping it.
     */
    private boolean impressionRecorded;
    /**
     * elapsedRealtime of the current assets' first delivery; the TTL check counts from it.
     */
    private long loadedTimeInMillis;

    @Nullable
    private NativeAssetsLifecycleCallbacks lifecycleCallbacks;

    @Nullable
    private NativeAssets lastLoaded;

    NativeAssetsAdAdSourceWrapper(@NonNull NativeAssetsAdImpl ad, @NonNull NativeAssetsAdSource adSource) {
        this.ad = ad;
        this.adSource = adSource;

        ad.setCallback(this);
        // Gives isTtlExpired a start time before any assets have loaded.
        loadedTimeInMillis = SystemClock.elapsedRealtime();
    }

    @Override
    public void destroy() {
        // The ad is released and removed from adSource when it is not ready, has an impression, or
        // has outlived its TTL. A ready, unshown, fresh ad is kept and only loses its views.
        if (!ad.isReady() || impressionRecorded || isTtlExpired()) {
            ad.destroy();
            adSource.remove(ad.getAdUnitId());
            ad.setCallback(null);
            unregisterActivityCallbacks(getContext());
        } else {
            Logger.warn("[NativeAssetsAd] Destroyed Ad has no recorded impression. This behaviour may " +
                    "affect fillrate. Ad will be kept in cache");
            ad.unregisterViews();
        }
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @Nullable
    @Override
    public NativeAssetsAdCallback getCallback() {
        return callback;
    }

    @Override
    @NonNull
    public NativeAssetsConfig getConfig() {
        return ad.getConfig();
    }

    @Override
    @NonNull
    public Context getContext() {
        return ad.getContext();
    }

    boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    @Override
    public boolean isReady() {
        return ad.isReady();
    }

    boolean isTtlExpired() {
        // The TTL is judged by this ad unit's native storage from loadedTimeInMillis, a monotonic
        // time that clock changes do not affect.
        return AdUnitStorage.getInstance(getAdUnitId(), AdType.NATIVE).isTtlExpired(loadedTimeInMillis);
    }

    /**
     * A ready ad whose TTL hasn't run out (one kept by destroy) is handed on again as it is;
     * otherwise a new ad is loaded.
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public void loadAd() {
        if (ad.isReady() && !isTtlExpired()) {
            ad.notifyOnAdLoaded();
        } else {
            ad.loadAd();
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the activity this ad belongs to counts; other activities being destroyed are
        // ignored.
        if (activity.equals(getContext())) {
            ad.unregisterViews();

            // Unlike destroy, a not-ready ad is not released here. Views and lifecycle callbacks
            // are dropped in every case.
            if (isTtlExpired() || impressionRecorded) {
                ad.destroy();
                adSource.remove(ad.getAdUnitId());
                ad.setCallback(null);
            }

            unregisterActivityCallbacks(activity);
        }
    }

    @Override
    public void onAdClicked(@NonNull final NativeAssetsAd ad) {
        impressionRecorded = true;
        if (callback != null) {
            callback.onAdClicked(this);
        }
    }

    @Override
    public void onAdFailed(@NonNull final NativeAssetsAd ad, @NonNull ResponseStatus responseStatus) {
        if (callback != null) {
            callback.onAdFailed(this, responseStatus);
        }
    }

    @Override
    public void onAdLoaded(@NonNull final NativeAssetsAd ad, @NonNull NativeAssets nativeAssets) {
        // if this is not the same model as previous, reset recorded impression flag and load time
        if (lastLoaded != nativeAssets) {
            lastLoaded = nativeAssets;

            // The check is by identity, so delivering the same instance again keeps the flag and
            // the load time, and the TTL keeps counting from the first delivery.
            impressionRecorded = false;
            loadedTimeInMillis = SystemClock.elapsedRealtime();
        }

        if (callback != null) {
            // The outer callback receives this wrapper, not the inner ad, as in every forwarded
            // event.
            callback.onAdLoaded(this, nativeAssets);
        }
    }

    @Override
    public void onAdOpened(@NonNull final NativeAssetsAd ad) {
        // Opening counts as an impression, as a click does in onAdClicked.
        impressionRecorded = true;
        if (callback != null) {
            callback.onAdOpened(this);
        }
    }

    void registerActivityCallbacks(@NonNull Context context) {
        Application application = ApplicationUtils.obtainFrom(context);
        if (application != null) {
            // Any earlier registration is removed first, so at most one callbacks object from this
            // wrapper stays registered. Detaching its listener also keeps the old object from
            // calling back.
            if (lifecycleCallbacks != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks.setOnActivityDestroyListener(null));
            }

            lifecycleCallbacks = new NativeAssetsLifecycleCallbacks()
                    .setOnActivityDestroyListener(this);
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            Logger.debug("Not possible to obtain Application instance from current Context. Please don't forget to unregister");
        }
    }

    @Override
    public void registerAdChoiceViewForClick(@NonNull final View adChoiceView) {
        ad.registerAdChoiceViewForClick(adChoiceView);
    }

    @Override
    public void registerViewForImpression(@NonNull final View view) {
        ad.registerViewForImpression(view);
    }

    @Override
    public void registerViewsForClick(@NonNull final Collection<View> views) {
        ad.registerViewsForClick(views);
    }

    @Deprecated
    @UiThread
    @Override
    public void reloadAd() {
        ad.reloadAd();
    }

    @Override
    public void setCallback(@Nullable final NativeAssetsAdCallback callback) {
        this.callback = callback;
    }

    void unregisterActivityCallbacks(@NonNull Context context) {
        Application application = ApplicationUtils.obtainFrom(context);
        if (application != null) {
            if (lifecycleCallbacks != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks.setOnActivityDestroyListener(null));
                // Cleared so that a repeated unregister does nothing.
                lifecycleCallbacks = null;
            }
        }
    }

    @Override
    public void unregisterViews() {
        ad.unregisterViews();
    }
}
