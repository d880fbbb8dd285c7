package com.lanmelix.core.async;

import org.junit.Test;

public class SynchronizeSemaphoreTest {

    // A notify that comes before the wait is kept, so the wait returns at once.
    @Test(timeout = 5000)
    public void notifyBeforeWaitIsNotLost() {
        SynchronizeSemaphore semaphore = new SynchronizeSemaphore();
        semaphore.doNotify();
        semaphore.doWait();
        semaphore.doNotify();
        // This wait outlasts the 5 s timeout, so the test only passes if the earlier notify
        // releases it.
        semaphore.doWait(60000);
    }
}
