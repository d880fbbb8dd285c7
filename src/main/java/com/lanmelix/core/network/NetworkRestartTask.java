package com.lanmelix.core.network;

import android.os.HandlerThread;

/**
 * Restarts the network manager after a certificate change, then ends its thread.
 */
class NetworkRestartTask implements Runnable {

    private final NetworkRestartReceiver receiver;
    private final HandlerThread thread;

    NetworkRestartTask(NetworkRestartReceiver receiver, HandlerThread thread) {
        this.receiver = receiver;
        this.thread = thread;
    }

    @Override
    public void run() {
        NetworkManager owner = receiver.owner;
        // Stop runs before start, so the manager comes up fresh. The thread is quit only after
        // start has returned.
        owner.stop();
        owner.start(owner.ctx);
        thread.quit();
    }
}
