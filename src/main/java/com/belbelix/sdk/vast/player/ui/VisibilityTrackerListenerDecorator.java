package com.belbelix.sdk.vast.player.ui;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.belbelix.sdk.mediation.ViewVisibilityTracker;

/**
 * A decorated implementation of {@link ViewVisibilityTracker.Listener}
 * that tracks calls when {@link #decorated} is invoked.
 * If the last call is the same as the one tried to be invoked,
 * then the operation is ignored.
 * Ideal when in production environment we expect that {@link ViewVisibilityTracker} may get
 * into scenarios that calls that interface because of some edge case of View's Lifecycle
 */
class VisibilityTrackerListenerDecorator implements ViewVisibilityTracker.Listener {

    //---------------------------------------------------------
    // Fields
    //---------------------------------------------------------
    @NonNull
    private final ViewVisibilityTracker.Listener decorated;

    @VisibleForTesting
    static final int VISIBLE = View.VISIBLE;

    @VisibleForTesting
    static final int INVISIBLE = View.INVISIBLE;

    private static final int NOT_INITIALIZED = -1;

    /**
     * NOT_INITIALIZED lets the very first call through, whether it is visible or invisible.
     */
    @VisibleForTesting
    int currentState = NOT_INITIALIZED;


    //---------------------------------------------------------
    // Ctor
    //---------------------------------------------------------
    VisibilityTrackerListenerDecorator(@NonNull final ViewVisibilityTracker.Listener decorated) {
        super();

        this.decorated = decorated;
    }


    //---------------------------------------------------------
    // Overrides
    //---------------------------------------------------------
    @Override
    public void onViewInvisible(@NonNull final View view) {
        // A repeated identical call is ignored, so the decorated listener only ever sees
        // alternating visible and invisible calls.
        if (currentState != INVISIBLE) {
            decorated.onViewInvisible(view);
            currentState = INVISIBLE;
        }
    }

    @Override
    public void onViewVisible(@NonNull final View view) {
        if (currentState != VISIBLE) {
            decorated.onViewVisible(view);
            currentState = VISIBLE;
        }
    }

}
