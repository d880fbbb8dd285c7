/*
 * Immutable resize request: the size, the offset from the ad's current position, and whether the
 * ad may reach past the root view.
 */
package com.belbelix.sdk.mraid.properties;

/**
 * The creative's resize request; sizes and offsets are in dp.
 */
public class MRAIDResizeProperties {

    public final int width;
    public final int height;
    public final int offsetX;
    public final int offsetY;
    public final boolean allowOffscreen;

    public MRAIDResizeProperties(int width, int height, int offsetX, int offsetY,
                                 boolean allowOffscreen) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.allowOffscreen = allowOffscreen;
    }
}
