/*
 * A mediation listener for interstitials that adds a close event.
 */
package com.belbelix.sdk.interstitial.mediation;

import com.belbelix.sdk.mediation.MediationListener;

public interface InterstitialMediationListener extends MediationListener {

    void onBannerClose();
}
