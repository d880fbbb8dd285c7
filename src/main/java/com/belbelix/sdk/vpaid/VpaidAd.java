package com.belbelix.sdk.vpaid;

import android.support.annotation.NonNull;

/**
 * The VPAID ad methods the player calls on the creative.
 */
public interface VpaidAd {

    void collapseAd();

    void expandAd();

    /**
     * In VPAID, initAd comes first. startAd follows once the creative reports AdLoaded.
     */
    void initAd(@NonNull CreativeParams params);

    void pauseAd();

    void resizeAd(int width, int height, @NonNull String viewMode);

    void resumeAd();

    void setAdVolume(float volume);

    void skipAd();

    void startAd();

    void stopAd();
}
