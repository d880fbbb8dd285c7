package com.belbelix.sdk.mediation;

/**
 * Ad sizes in dp; the interstitial takes the whole display (its width and height are not used).
 */
public enum BannerSize {
    /**
     * Its 0 x 0 must never reach layout code as a real size.
     */
    BANNER_SIZE_INTERSTITIAL(0, 0),
    BANNER_SIZE_320x50(320, 50),
    BANNER_SIZE_300x250(300, 250);

    public final int width;
    public final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
