package com.belbelix.sdk.mediation;

/**
 * How much of a view must be on screen to count as visible.
 */
public class VisibilityOptions {

    /**
     * A percent of the view's area; not range-checked here.
     */
    public final int minVisiblePercent;

    public VisibilityOptions(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }
}
