package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Printer;

import com.belbelix.sdk.nativead.NativeAdImpl;
import com.belbelix.sdk.nativead.StreamAdSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The ads placed among the rows of a list, keyed by adjusted position (the position in the list
 * with the ads). Every placed ad sits before some original row.
 */
public class PlacedAds {

    /**
     * Rows past the visible range that are filled too, so ads are in place before they scroll in.
     */
    private static final int LOOKAHEAD = 10;

    @NonNull
    private final StreamAdSource adSource;
    @NonNull
    private final TargetAdsPositions targetAdsPositions;
    @NonNull
    private final TreeMap<Integer, NativeAdImpl> ads = new TreeMap<>();
    /**
     * Counts original rows only; ads are added in getAdjustedCount.
     */
    private int count;

    public PlacedAds(@NonNull StreamAdSource adSource, @NonNull TargetAdsPositions targetAdsPositions) {
        this.adSource = adSource;
        this.targetAdsPositions = targetAdsPositions;
    }

    /**
     * Sets the number of original rows.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getAdjustedCount() {
        return count + ads.size();
    }

    @Nullable
    public NativeAdImpl getAd(int position) {
        return ads.get(position);
    }

    public boolean isPlacedPosition(int position) {
        return ads.containsKey(position);
    }

    public int getOriginalPosition(int position) {
        // The ads before the position are subtracted. With ads at 2 and 5, position 6 gives 6 -
        // 1... that is, 6 - 2 = 4, and the ad at 5 gives 4, the row it stands before.
        return position - ads.headMap(position).size();
    }

    public int getAdjustedPosition(int originalPosition) {
        int position = originalPosition;
        // Keys come in ascending order, and each ad at or before the running position pushes the
        // row down by one. With ads at 2 and 5, original 4 becomes 5 and then 6.
        for (int adPosition : ads.keySet()) {
            if (adPosition > position) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * Drops the ads that no longer stand before an original row.
     *
     * @return the number of ads dropped
     */
    public int releasePositions() {
        int released = 0;
        int index = 0;
        // The entries are copied so that ads can be removed while looping.
        for (Map.Entry<Integer, NativeAdImpl> entry : new ArrayList<>(ads.entrySet())) {
            // An ad's key minus the number of ads before it is the original row it precedes. With
            // count 3 and ads at 1 and 4, the ad at 4 gives 4 - 1 = 3, which is not below 3, so it
            // is dropped.
            if (entry.getKey() - index >= count) {
                ads.remove(entry.getKey()).destroy();
                released++;
            }
            index++;
        }
        return released;
    }

    /**
     * Places available ads at the free target positions from the first visible row up to
     * {@link #LOOKAHEAD} rows past the last.
     *
     * @return one insertion per ad placed, in order
     */
    @NonNull
    public Iterable<DiffOperation> update(@NonNull VisibleRange range) {
        List<DiffOperation> operations = new ArrayList<>();
        // The bound is read again on each pass because placing an ad raises the adjusted count. A
        // negative first is clamped to 0.
        for (int position = Math.max(range.first, 0);
             position <= range.last + LOOKAHEAD && position < getAdjustedCount(); position++) {
            if (ads.containsKey(position) || !targetAdsPositions.isTarget(position)) {
                continue;
            }
            NativeAdImpl ad = adSource.dequeueAd();
            if (ad == null) {
                // Placing stops at the first empty draw, and later targets wait for the next
                // update.
                break;
            }
            // the rows from here on move down by one, the ads among them too
            for (int moved : new ArrayList<>(ads.tailMap(position, true).descendingKeySet())) {
                ads.put(moved + 1, ads.remove(moved));
            }
            ads.put(position, ad);
            operations.add(new DiffOperation(position));
        }
        return operations;
    }

    /**
     * The row count is kept, so only the ads are gone.
     */
    public void destroy() {
        for (NativeAdImpl ad : ads.values()) {
            ad.destroy();
        }
        ads.clear();
    }

    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        printer.println(prefix + "PlacedAds count=" + count + " ads at " + ads.keySet());
    }
}
