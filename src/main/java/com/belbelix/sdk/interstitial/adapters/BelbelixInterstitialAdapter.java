/*
 * Bridges an MRAID interstitial that is shown in a separate activity to the mediation layer. The
 * constructor rejects empty markup and registers a broadcast receiver. loadAd reports success at
 * once, since the markup is already in hand, and showAd launches MraidActivity with it. Show,
 * click, hide and error events then come back through the receiver's Listener callbacks and are
 * passed on to mediationListener. Once invalidateAd sets isDestroyed and unregisters the receiver,
 * the load, interrupt and MRAID callbacks do nothing.
 */
package com.belbelix.sdk.interstitial.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapter;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationListener;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mraid.MRAIDBroadcastReceiver;
import com.belbelix.sdk.mraid.MraidActivity;
import com.belbelix.sdk.network.parsers.Callbacks;

/**
 * Controls the life cycle of an MRAID interstitial ad.
 */
public class BelbelixInterstitialAdapter implements InterstitialMediationAdapter, MRAIDBroadcastReceiver.Listener {

    @NonNull
    private final Activity activity;

    @NonNull
    private final String html;

    /**
     * Set on the first click, so the click and its trackers reach mediationListener only once per
     * ad.
     */
    private boolean clickedRecorded;

    @NonNull
    private final Callbacks callbacks;

    @NonNull
    private final InterstitialMediationListener mediationListener;

    /**
     * Becomes true in invalidateAd and is never reset. It gates every event passed on to
     * mediationListener, so nothing is reported after an error, a close or an interrupt.
     */
    private boolean isDestroyed;

    /**
     * Null after invalidateAd, which lets a second invalidation skip unregistering.
     */
    @Nullable
    private MRAIDBroadcastReceiver broadcastReceiver;

    /**
     * Constructs a MRAID Interstitial Ad.
     *
     * @param activity           the application's activity
     * @param html               the html / js source.
     * @param callbacks          holder of click and impression trackers
     * @param mediationListener  the listener handling the flow of the ad
     * @throws InvalidConfigurationException if html is null or empty.
     */
    public BelbelixInterstitialAdapter(
            @NonNull final Activity activity,
            @Nullable final String html,
            @NonNull final Callbacks callbacks,
            @NonNull final InterstitialMediationListener mediationListener) throws InvalidConfigurationException {
        this.activity = activity;
        // The check runs before the receiver is created, so a rejected ad never leaves a
        // registered receiver behind.
        if (TextUtils.isEmpty(html)) {
            throw new InvalidConfigurationException(
                    "MRAID controller received illegal one or more parameters");
        }
        this.html = html;
        this.callbacks = callbacks;
        this.mediationListener = mediationListener;
        this.broadcastReceiver = new MRAIDBroadcastReceiver(activity, this);
    }

    /**
     * Same as the public constructor, but it takes the receiver from the caller instead of
     * registering a new one, so tests can drive its callbacks directly.
     */
    @VisibleForTesting
    BelbelixInterstitialAdapter(
            @NonNull final Activity activity,
            @Nullable final String html,
            @NonNull final Callbacks callbacks,
            @NonNull MRAIDBroadcastReceiver broadcastReceiver,
            @NonNull final InterstitialMediationListener mediationListener) throws InvalidConfigurationException {
        this.activity = activity;
        if (TextUtils.isEmpty(html)) {
            throw new InvalidConfigurationException(
                    "MRAID controller received illegal one or more parameters");
        }
        this.html = html;
        this.callbacks = callbacks;
        this.mediationListener = mediationListener;
        this.broadcastReceiver = broadcastReceiver;
    }

    @Override
    public void interruptLoadAd() {
        if (!isDestroyed) {
            // Invalidating before notifying means the listener sees one failure and no later MRAID
            // events.
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
        if (broadcastReceiver != null) {
            broadcastReceiver.unregister();
            broadcastReceiver = null;
        }
    }

    @UiThread
    @Override
    public void loadAd() {
        if (!isDestroyed) {
            // The markup came with the constructor, so there is nothing to fetch and loading
            // completes synchronously, with start and loaded reported back to back.
            mediationListener.onStartLoad();
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public void mraidInterstitialClick() {
        if (!isDestroyed && !clickedRecorded) {
            // The impression trackers are passed along with the click URLs, as well as at show
            // time.
            mediationListener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
            clickedRecorded = true;
        }
    }

    @Override
    public void mraidInterstitialError() {
        if (!isDestroyed) {
            // Reached from the receiver, and from showAd when the activity cannot be started.
            // Either way the ad is torn down and reported as a load failure with
            // AdapterStatus.ERROR.
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void mraidInterstitialHide() {
        if (!isDestroyed) {
            // Closing ends the ad's life: the receiver is released before onBannerClose, so no
            // further broadcast reaches this adapter.
            invalidateAd();
            mediationListener.onBannerClose();
        }
    }

    @Override
    public void mraidInterstitialShow() {
        if (!isDestroyed) {
            // Each show broadcast received before invalidation passes the impression trackers on
            // again.
            mediationListener.onBannerShow(callbacks.impressionUrls);
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        // Releases the receiver when the host activity goes away. invalidateAd tolerates repeated
        // calls because it checks broadcastReceiver for null.
        invalidateAd();
    }

    @UiThread
    @Override
    public void onActivityPaused() {

    }

    @UiThread
    @Override
    public void onActivityResumed() {

    }

    @UiThread
    @Override
    public void showAd() {
        try {
            // Started from the adapter's activity. The ad's later show, click, hide and error
            // events reach this adapter only through broadcastReceiver.
            activity.startActivity(MraidActivity.buildIntent(activity, this.html));
        } catch (final ActivityNotFoundException exception) {
            // A missing manifest declaration is logged and reported as the ad's error, as the
            // activity's own error broadcast would be.
            Logger.warn("MraidActivity not found. Did you declare MraidActivity in your manifest?");
            mraidInterstitialError();
        }
    }
}
