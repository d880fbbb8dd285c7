/*
 * Hooks a PlacedBaseAdapter calls to mix placed rows into its wrapped adapter's rows. Positions
 * passed in count the placed rows. getOriginalPosition maps one back to the wrapped data, and the
 * placed-item methods serve rows that isPlacedPosition accepts.
 */
package com.belbelix.sdk.nativead;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

/**
 * What a {@link PlacedBaseAdapter} subclass tells it about the placed (ad) rows.
 */
public interface PlacedBaseAdapterDelegate {

    int getAdjustedCount();

    int getOriginalPosition(int position);

    @Nullable
    Object getPlacedItem(int position);

    long getPlacedItemId(int position);

    int getPlacedItemViewType(int position);

    @Nullable
    View getPlacedView(int position, @Nullable View recycledView, @Nullable ViewGroup parent);

    int getPlacedViewTypeCount();

    boolean isPlacedPosition(int position);

    boolean isViewInstantiated(@Nullable View view);

    void onBindView(@NonNull View view, int position);

    void registerPlacedDataSetObserver(@NonNull DataSetObserver observer);

    /**
     * Gives the count of the wrapped adapter's own rows, which the adjusted count is derived from.
     */
    void setOriginalCount(int count);
}
