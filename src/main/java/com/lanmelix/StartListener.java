package com.lanmelix;

import com.lanmelix.core.async.SuccessCallback;

import java.util.concurrent.CountDownLatch;

/**
 * Releases a wait for the network manager (here {@link ActivationTracker}'s) once it has started.
 */
class StartListener extends SuccessCallback<Boolean> {
    private final CountDownLatch latch;

    StartListener(ActivationTracker owner, CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public final void onFinished(Boolean started) {
        // Counts down whatever the result, so a failed start also releases the waiter. The owner
        // is not kept.
        latch.countDown();
    }
}
