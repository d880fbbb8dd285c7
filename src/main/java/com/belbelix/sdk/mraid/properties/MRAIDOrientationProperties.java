/*
 * Immutable orientation request of a creative: whether it may rotate and which orientation it
 * forces, mapped to an ActivityInfo constant.
 */
package com.belbelix.sdk.mraid.properties;

import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MRAIDOrientationProperties {

    public final boolean allowOrientationChange;
    /**
     * "portrait", "landscape" or "none".
     */
    @NonNull
    public final String forceOrientation;

    public MRAIDOrientationProperties(boolean allowOrientationChange, @Nullable String forceOrientation) {
        this.allowOrientationChange = allowOrientationChange;
        // A null force value becomes "none", so the equals calls below never receive null.
        this.forceOrientation = forceOrientation == null ? "none" : forceOrientation;
    }

    @NonNull
    public static MRAIDOrientationProperties getDefault() {
        return new MRAIDOrientationProperties(true, "none");
    }

    /**
     * Matching is exact and case-sensitive. "portrait" and "landscape" map to their fixed
     * constants; "none" or any other string gives SCREEN_ORIENTATION_UNSPECIFIED.
     */
    public int getActivityInfoOrientation() {
        if (forceOrientation.equals("portrait")) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (forceOrientation.equals("landscape")) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
