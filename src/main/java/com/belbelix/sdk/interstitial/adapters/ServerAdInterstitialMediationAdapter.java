/*
 * The interstitial adapter for a server-ad step. The base server adapter fetches the ad using the
 * command and the loadable. When a show step comes back, this class builds a
 * BelbelixInterstitialAdapter on the activity from that step's html and callbacks. Showing is
 * passed to that inner adapter, and does nothing while none is set.
 */
package com.belbelix.sdk.interstitial.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapter;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationListener;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.network.GetAdLoadable;

/**
 * Interstitial for a server command: the fetched html is shown by a {@link BelbelixInterstitialAdapter}.
 */
public class ServerAdInterstitialMediationAdapter
        extends ServerAdMediationAdapter<InterstitialMediationListener, InterstitialMediationAdapter>
        implements InterstitialMediationAdapter {

    /**
     * Kept here because the inner interstitial adapter is built on an Activity.
     */
    @NonNull
    private final Activity activity;

    public ServerAdInterstitialMediationAdapter(@NonNull Activity activity,
                                                @NonNull GetServerAdCommand getServerAdCommand,
                                                @NonNull GetAdLoadable adLoadable,
                                                @NonNull InterstitialMediationListener mediationListener) {
        super(activity, getServerAdCommand, adLoadable, mediationListener);
        this.activity = activity;
    }

    @NonNull
    @Override
    protected InterstitialMediationAdapter initBelbelixAdapter(@NonNull ShowAdCommand showAdCommand)
            throws InvalidConfigurationException {
        // Only the html of the show step is used; its native data is ignored here. The same
        // mediation listener goes to the inner adapter so its events reach the original listener.
        return new BelbelixInterstitialAdapter(activity, showAdCommand.getHtml(), showAdCommand.getCallbacks(),
                mediationListener);
    }

    @UiThread
    @Override
    public void showAd() {
        // Before an inner adapter exists, a show call is silently dropped.
        if (adapter != null) {
            adapter.showAd();
        }
    }
}
