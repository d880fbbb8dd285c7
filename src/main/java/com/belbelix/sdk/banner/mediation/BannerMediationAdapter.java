/*
 * Mediation adapter for banners, which can also register the impression of its loaded ad.
 */
package com.belbelix.sdk.banner.mediation;

import android.support.annotation.UiThread;

import com.belbelix.sdk.mediation.MediationAdapter;

public interface BannerMediationAdapter extends MediationAdapter {

    @UiThread
    void registerImpression();
}
