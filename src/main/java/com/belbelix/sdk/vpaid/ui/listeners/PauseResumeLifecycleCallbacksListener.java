package com.belbelix.sdk.vpaid.ui.listeners;

/**
 * Called when the player's activity pauses or resumes.
 */
public interface PauseResumeLifecycleCallbacksListener {

    void onActivityPaused();

    void onActivityResumed();
}
