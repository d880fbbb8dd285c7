/*
 * An immutable set of values, all public final fields filled by the single constructor, that the
 * player passes to VpaidAd.initAd. Nothing is validated, so width, height and bitrate are taken as
 * given, including zero or negative values.
 */
package com.belbelix.sdk.vpaid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The arguments of the creative's initAd call; creativeData and environmentVars are JavaScript
 * expressions.
 */
public class CreativeParams {

    public final int width;
    public final int height;
    @NonNull
    public final String viewMode;
    public final int bitrate;
    @Nullable
    public final String creativeData;
    @Nullable
    public final String environmentVars;

    public CreativeParams(int width, int height, @NonNull String viewMode, int bitrate,
                          @Nullable String creativeData, @Nullable String environmentVars) {
        this.width = width;
        this.height = height;
        this.viewMode = viewMode;
        this.bitrate = bitrate;
        this.creativeData = creativeData;
        this.environmentVars = environmentVars;
    }
}
