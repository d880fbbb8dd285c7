/*
 * Takes a one-time snapshot of an activity's orientation and of whether its requested orientation
 * pins it, and renders both as a JavaScript call into mraidBridge. The instance is immutable, so
 * after a rotation or a change of the requested orientation a new one must be built.
 */
package com.belbelix.sdk.mraid.internal;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

/**
 * The host activity's orientation ("portrait" or "landscape") and whether it is locked to one.
 */
public final class AppOrientation {

    @NonNull
    private final String orientation;
    private final boolean locked;

    private AppOrientation(@NonNull String orientation, boolean locked) {
        this.orientation = orientation;
        this.locked = locked;
    }

    @NonNull
    public static AppOrientation build(@NonNull Activity activity) {
        final boolean landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // Each fixed portrait or landscape request, and SCREEN_ORIENTATION_LOCKED, counts as
        // locked. Unspecified, sensor, full sensor, user, behind and any other value go to default
        // and count as free. The reported orientation always comes from the current configuration,
        // not from the request.
        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                return new AppOrientation(landscape ? "landscape" : "portrait", true);
            default:
                return new AppOrientation(landscape ? "landscape" : "portrait", false);
        }
    }

    @NonNull
    public String asJs() {
        // Produces, for example, mraidBridge.setCurrentAppOrientation('landscape',true); build
        // only ever supplies "portrait" or "landscape", so the single quotes are enough.
        return "mraidBridge.setCurrentAppOrientation('" + orientation + "'," + locked + ");";
    }

    public boolean isLocked() {
        return locked;
    }

    @NonNull
    public String getOrientation() {
        return orientation;
    }
}
