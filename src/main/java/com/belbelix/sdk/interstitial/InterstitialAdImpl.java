/*
 * An interstitial ad built on BaseAd. The constructor supplies the interstitial type and size, the
 * registry's available adapters and this ad unit's storage. For each mediation command,
 * buildMediationAdapter creates a listener bound to that command and hands the command a factory
 * whose three build overloads cover client-side network commands, server-side commands that make a
 * nested ad request, and show commands that carry HTML directly. The notify methods forward events
 * to the optional user callback, and showAd delegates to the current adapter only when isReady
 * holds.
 */
package com.belbelix.sdk.interstitial;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.BaseAd;
import com.belbelix.sdk.base.BaseMediationAdapterListener;
import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.device.DeviceUtils;
import com.belbelix.sdk.interstitial.adapters.BelbelixInterstitialAdapter;
import com.belbelix.sdk.interstitial.adapters.ServerAdInterstitialMediationAdapter;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapter;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapterRegistry;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationListener;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.GetAdCall;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.user.UserDataStorage;

class InterstitialAdImpl extends BaseAd<InterstitialMediationAdapter> implements InterstitialAd {

    /**
     * May be null; each notify method checks it, so events are silently dropped when no callback
     * is set.
     */
    @Nullable
    private InterstitialAdCallback callback;


    InterstitialAdImpl(@NonNull Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId, AdType.INTERSTITIAL, BannerSize.BANNER_SIZE_INTERSTITIAL,
                InterstitialMediationAdapterRegistry.getAvailableAdapters(),
                AdUnitStorage.getInstance(adUnitId, AdType.INTERSTITIAL));
    }

    @NonNull
    @Override
    @UiThread
    protected InterstitialMediationAdapter buildMediationAdapter(@NonNull MediationCommand mediationCommand)
            throws InvalidConfigurationException {

        // Each command gets its own listener, so adapter events are attributed to the command that
        // produced that adapter.
        final InterstitialMediationAdapterListener mediationListener
                = new InterstitialMediationAdapterListener(mediationCommand);

        return mediationCommand.buildMediationAdapter(new InterstitialMediationAdapterFactory(mediationListener));
    }

    @Nullable
    @Override
    public InterstitialAdCallback getCallback() {
        return callback;
    }

    @Override
    protected void notifyOnAdClicked() {
        if (callback != null) {
            callback.onAdClicked(this);
        }
    }

    @Override
    protected void notifyOnAdClosed() {
        if (callback != null) {
            callback.onAdClosed(this);
        }
    }

    @Override
    protected void notifyOnAdFailed(@NonNull ResponseStatus responseStatus) {
        if (callback != null) {
            callback.onAdFailed(this, responseStatus);
        }
    }

    @Override
    protected void notifyOnAdLoaded() {
        if (callback != null) {
            callback.onAdLoaded(this);
        }
    }

    @Override
    protected void notifyOnAdOpened() {
        if (callback != null) {
            callback.onAdOpened(this);
        }
    }

    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    @Override
    public void reloadAd() {
        loadAd();
    }


    @Override
    public void setCallback(@Nullable InterstitialAdCallback callback) {
        this.callback = callback;
    }

    @Override
    @UiThread
    public void showAd() {

        // When the ad is not ready, this only logs the current state and returns, without
        // reporting a failure to the callback.
        if (!isReady()) {
            Logger.info("Can't show ad ID: " + adUnitId + ". Cause it's not ready. State is " + adState);
            return;
        }

        if (adapter != null) {
            adapter.showAd();
        }
    }


    /**
     * Mediation Adapter Factory class.
     */
    @VisibleForTesting
    class InterstitialMediationAdapterFactory
            extends MediationAdapterFactory<InterstitialMediationAdapter> {

        @NonNull
        private final InterstitialMediationListener listener;
        @NonNull
        private final Activity activity;

        /**
         * Casts the inherited context to Activity; this class's constructor only accepts an
         * Activity.
         */
        private InterstitialMediationAdapterFactory(InterstitialMediationListener listener) {
            this.listener = listener;
            activity = (Activity) context;
        }

        @NonNull
        @Override
        public InterstitialMediationAdapter build(@NonNull GetClientAdCommand mediationCommand)
                throws InvalidConfigurationException {

            // Combines the stored user profile, the interstitial size, the device location (read
            // through the application context) and the network's server parameters; the registry
            // then builds the adapter by network ID.
            final AdRequestData requestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(BannerSize.BANNER_SIZE_INTERSTITIAL)
                    .setLocation(DeviceUtils.getLocation(activity.getApplicationContext()))
                    .setServerParameters(mediationCommand.getAdNetworkSettings())
                    .build();


            return InterstitialMediationAdapterRegistry.build(
                    mediationCommand.getAdNetworkId(),
                    activity,
                    requestData,
                    listener,
                    MediationLogger.LOGGER);
        }

        @NonNull
        @Override
        public InterstitialMediationAdapter build(@NonNull GetServerAdCommand mediationCommand)
                throws InvalidConfigurationException {

            final String requestData = mediationCommand.getRequestData();
            final String mediationToken = mediationCommand.getMediationToken();

            // Both the request data and the token are mandatory; a null or empty value throws
            // before any network request is set up.
            if (TextUtils.isEmpty(requestData) || TextUtils.isEmpty(mediationToken)) {
                throw new InvalidConfigurationException("Not all mandatory parameters are present");
            }

            // The nested request reuses this ad unit ID, the registry adapters and this ad's
            // storage, with a new HttpClient, and carries the mediation token and request data
            // from the command.
            GetAdCall getAdCall = new GetAdCall(adUnitId,
                    InterstitialMediationAdapterRegistry.getAvailableAdapters(),
                    AdType.INTERSTITIAL,
                    BannerSize.BANNER_SIZE_INTERSTITIAL,
                    mediationToken,
                    requestData,
                    adUnitStorage,
                    new HttpClient());

            // The call is wrapped in a GetAdLoadable and given the same listener, so the server
            // result is reported like any other adapter's.
            return new ServerAdInterstitialMediationAdapter(activity,
                    mediationCommand,
                    new GetAdLoadable(activity, getAdCall),
                    listener);
        }

        @NonNull
        @Override
        public InterstitialMediationAdapter build(@NonNull ShowAdCommand mediationCommand)
                throws InvalidConfigurationException {

            // Builds the in-house adapter straight from the HTML and callbacks carried by the
            // command.
            return new BelbelixInterstitialAdapter(activity,
                    mediationCommand.getHtml(),
                    mediationCommand.getCallbacks(),
                    listener);
        }
    }

    /**
     * Mediation Adapter Listener class.
     */
    private class InterstitialMediationAdapterListener
            extends BaseMediationAdapterListener<InterstitialMediationAdapter, InterstitialAdImpl>
            implements InterstitialMediationListener {

        /**
         * Binds the base listener to the enclosing ad and to this command.
         */
        private InterstitialMediationAdapterListener(MediationCommand mediationCommand) {
            super(InterstitialAdImpl.this, mediationCommand);
        }
    }
}
