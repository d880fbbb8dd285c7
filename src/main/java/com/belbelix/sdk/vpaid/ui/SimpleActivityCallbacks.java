/*
 * Forwards pause and resume events of one activity to an optional listener and ignores callbacks
 * from every other activity in the application. The owner registers it with the Application and
 * sets itself as the listener.
 */
package com.belbelix.sdk.vpaid.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.ContextUtils;
import com.belbelix.sdk.vast.player.ui.ActivityLifecycleCallbacksAdapter;
import com.belbelix.sdk.vpaid.ui.listeners.PauseResumeLifecycleCallbacksListener;

/**
 * A simple {@link ActivityLifecycleCallbacksAdapter} used to detect when
 * an activity is paused or resumed
 */
public class SimpleActivityCallbacks extends ActivityLifecycleCallbacksAdapter {

    /**
     * The activity whose events are forwarded. Pauses are matched against it by reference.
     */
    @NonNull
    private Activity activity;

    /**
     * While null, matching events are dropped.
     */
    @Nullable
    private PauseResumeLifecycleCallbacksListener listener;

    public SimpleActivityCallbacks(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity pausedActivity) {
        // call only if paused activity is the one we want to listen
        if (activity == pausedActivity && listener != null) {
            listener.onActivityPaused();
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity resumedActivity) {
        // The resumed activity is compared with what ContextUtils.getActivity returns for the
        // stored activity, not with the stored reference itself as in onActivityPaused.
        if (resumedActivity == ContextUtils.getActivity(activity)) {
            if (listener != null) {
                listener.onActivityResumed();
            }
        }
    }

    /**
     * VpaidPlayerView sets itself here on registration and null on unregistration.
     */
    public void setPauseResumeLifecycleCallbacksListener(@Nullable PauseResumeLifecycleCallbacksListener listener) {
        this.listener = listener;
    }
}
