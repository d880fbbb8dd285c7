package com.lanmelix;

import java.util.concurrent.CountDownLatch;

/**
 * Releases {@link NetworkSyncTask}'s wait once the network manager has started.
 */
final class NetworkSyncTask$4 extends StartListener {

    NetworkSyncTask$4(NetworkSyncTask task, CountDownLatch latch) {
        super(null, latch);
    }
}
