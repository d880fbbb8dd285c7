/*
 * Implements the application-wide activity lifecycle callbacks but forwards only destruction, to a
 * single listener that can be replaced; the setter returns this so it can be chained.
 */
package com.belbelix.sdk.nativeassets;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Passes only activity destruction on to its listener.
 */
class NativeAssetsLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Nullable
    private OnActivityDestroyListener listener;

    /**
     * Passing null stops the forwarding, while this object itself stays registered wherever it was
     * registered.
     */
    @NonNull
    NativeAssetsLifecycleCallbacks setOnActivityDestroyListener(@Nullable OnActivityDestroyListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // The activity is passed on unfiltered, so the listener decides whether it concerns it.
        if (listener != null) {
            listener.onActivityDestroyed(activity);
        }
    }

    /**
     * The other lifecycle events are ignored.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
