/*
 * A mediation adapter for interstitials that adds a show call made on the UI thread.
 */
package com.belbelix.sdk.interstitial.mediation;

import android.support.annotation.UiThread;

import com.belbelix.sdk.mediation.MediationAdapter;

public interface InterstitialMediationAdapter extends MediationAdapter {

    @UiThread
    void showAd();
}
