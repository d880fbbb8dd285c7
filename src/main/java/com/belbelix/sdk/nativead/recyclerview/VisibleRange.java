/*
 * Immutable pair of inclusive adapter positions with value equality, so the tracker can tell
 * whether the visible span really changed.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * First and last (inclusive) adapter positions on screen.
 */
public class VisibleRange {

    public final int first;
    public final int last;

    public VisibleRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof VisibleRange && ((VisibleRange) o).first == first && ((VisibleRange) o).last == last;
    }

    @Override
    public int hashCode() {
        // Both ends feed the hash, so equal ranges hash alike; e.g. [2..5] gives 31*2+5 = 67.
        return 31 * first + last;
    }

    @NonNull
    @Override
    public String toString() {
        return "[" + first + ".." + last + "]";
    }
}
