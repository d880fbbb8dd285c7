package com.lanmelix;

import java.util.concurrent.CountDownLatch;

/**
 * Releases {@link NetworkSyncTask}'s wait once the network manager has started.
 */
final class SyncStartListener extends StartListener {

    SyncStartListener(NetworkSyncTask task, CountDownLatch latch) {
        // StartListener does not store the owner, so null is passed.
        super(null, latch);
    }
}
