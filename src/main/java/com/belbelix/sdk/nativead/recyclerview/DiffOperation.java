/*
 * Holds one adjusted position and replays it on a RecyclerView adapter as a single-item insertion
 * notice.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * An ad row inserted at an adjusted position.
 */
public class DiffOperation {

    private final int position;

    /**
     * Package-private, so only code in this package creates operations.
     */
    DiffOperation(int position) {
        this.position = position;
    }

    public void dispatchUpdatesTo(@NonNull RecyclerView.Adapter adapter) {
        adapter.notifyItemInserted(position);
    }
}
