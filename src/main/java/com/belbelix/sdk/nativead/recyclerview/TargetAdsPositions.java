package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.nativead.StreamAdPositioning;

/**
 * Answers whether an adjusted list position should hold an ad: by the positioning set here, else by
 * the one the ad unit's handshake stored. Without either, no position does.
 */
public class TargetAdsPositions {

    @Nullable
    private final AdUnitStorage adUnitStorage;
    @Nullable
    private StreamAdPositioning positioning;

    public TargetAdsPositions(@Nullable AdUnitStorage adUnitStorage) {
        this.adUnitStorage = adUnitStorage;
    }

    public void setPositioning(@Nullable StreamAdPositioning positioning) {
        this.positioning = positioning;
    }

    boolean isTarget(int position) {
        // A positioning set here always wins. Otherwise storage is read on every call, so a
        // positioning stored later takes effect at once.
        StreamAdPositioning current = positioning != null || adUnitStorage == null
                ? positioning : adUnitStorage.getStreamAdPositioning();
        return current != null && current.isAdPosition(position);
    }
}
