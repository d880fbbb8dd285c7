package com.belbelix.sdk.network;

import android.support.annotation.Nullable;

/**
 * The device's location; a coordinate is null when unknown.
 */
public class VisitorDetectedLocation {

    /**
     * Boxed doubles, so null can mean unknown; 0.0 would be a real coordinate.
     */
    @Nullable
    public final Double lat;
    @Nullable
    public final Double lon;

    public VisitorDetectedLocation(@Nullable Double lat, @Nullable Double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
