package com.belbelix.sdk.mediation;

import android.support.annotation.UiThread;

/**
 * Life cycle shared by every mediation adapter that a BaseAd drives.
 */
public interface MediationAdapter {

    void interruptLoadAd();

    void invalidateAd();

    @UiThread
    void loadAd();

    @UiThread
    void onActivityDestroyed();

    @UiThread
    void onActivityPaused();

    @UiThread
    void onActivityResumed();
}
