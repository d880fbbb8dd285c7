/*
 * Keeps the placed ads in step with the list. setCount sets the row count and releases placed
 * positions, and setVisibleRange records which rows are on screen. Whenever the source reports ads
 * or the range changes, PlacedAds is updated for the current range, and the listener is told when
 * that update yields anything. Position queries go to PlacedAds, which shares the
 * TargetAdsPositions whose positioning setPositionTranslator replaces. loadAd starts the source
 * with this object as its listener.
 */
package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.Printer;

import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativead.recyclerview.PlacedAds;
import com.belbelix.sdk.nativead.recyclerview.TargetAdsPositions;
import com.belbelix.sdk.nativead.recyclerview.VisibleRange;

/**
 * Places the ads of a source among the rows of a ListView adapter, around the visible rows.
 */
public class StreamAdPlacement implements StreamAdSource.Listener {

    public interface Listener {
        void onAdSetChanged();
    }

    @NonNull
    private final StreamAdSource adSource;
    @Nullable
    private final StreamNativeAdCallback callback;
    /**
     * Starts with no positioning; setPositionTranslator supplies one later, and PlacedAds reads
     * this same object.
     */
    @NonNull
    private final TargetAdsPositions targetAdsPositions = new TargetAdsPositions(null);
    @NonNull
    private final PlacedAds placedAds;
    /**
     * Until the list reports its visible rows, the top of the list counts as visible.
     */
    @NonNull
    private VisibleRange visibleRange = new VisibleRange(0, 0);
    @Nullable
    private Listener listener;

    public StreamAdPlacement(@NonNull StreamAdSource adSource, @Nullable StreamNativeAdCallback callback,
                             boolean dynamicTemplate, @Nullable NativeAdConfig nativeAdConfig) {
        this.adSource = adSource;
        this.callback = callback;
        adSource.setDynamicTemplate(dynamicTemplate);
        adSource.setNativeAdConfig(nativeAdConfig);
        placedAds = new PlacedAds(adSource, targetAdsPositions);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void setCount(int count) {
        placedAds.setCount(count);
        // Every count change also releases the positions held by placed ads.
        placedAds.releasePositions();
    }

    public int getAdjustedCount() {
        return placedAds.getAdjustedCount();
    }

    public int getOriginalPosition(int position) {
        return placedAds.getOriginalPosition(position);
    }

    public boolean isPlacedPosition(int position) {
        return placedAds.isPlacedPosition(position);
    }

    @Nullable
    public NativeAdImpl getPlacedAd(int position) {
        return placedAds.getAd(position);
    }

    /**
     * @param end exclusive; an empty range is ignored.
     */
    @UiThread
    public void setVisibleRange(int start, int end) {
        // For example, setVisibleRange(3, 8) stores the inclusive range 3..7 and updates placement
        // at once, while setVisibleRange(5, 5) changes nothing.
        if (start < end) {
            visibleRange = new VisibleRange(start, end - 1);
            onAdsAvailable();
        }
    }

    public void setPositionTranslator(@Nullable StreamAdPositioning positioning) {
        targetAdsPositions.setPositioning(positioning);
    }

    public void setAdPoolSettings(@Nullable InFeedAdPoolSettings settings) {
        // Null settings leave the source's pool settings as they were.
        if (settings != null) {
            adSource.setSettings(settings.adUnitTtlMillis, settings.capacity);
        }
    }

    @UiThread
    public void loadAd() {
        adSource.loadAd(callback, this);
    }

    @Override
    public void onAdsAvailable() {
        // Update runs even with no listener set. A call that yields nothing does not notify.
        if (placedAds.update(visibleRange).iterator().hasNext() && listener != null) {
            listener.onAdSetChanged();
        }
    }

    public void destroy() {
        placedAds.destroy();
    }

    /**
     * Prints this object's visible range, then the source and the placed ads, each indented two
     * more spaces.
     */
    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        printer.println(prefix + "StreamAdPlacement visible " + visibleRange);
        adSource.dump(printer, prefix + "  ");
        placedAds.dump(printer, prefix + "  ");
    }
}
