/*
 * Mediation listener for banners that adds a notice that the banner closed.
 */
package com.belbelix.sdk.banner.mediation;

import com.belbelix.sdk.mediation.MediationListener;

public interface BannerMediationListener extends MediationListener {

    void onBannerClose();
}
