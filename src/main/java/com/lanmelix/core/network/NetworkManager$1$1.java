package com.lanmelix.core.network;

import android.os.HandlerThread;

/**
 * Restarts the network manager after a certificate change, then ends its thread.
 */
class NetworkManager$1$1 implements Runnable {

    private final NetworkManager$1 receiver;
    private final HandlerThread thread;

    NetworkManager$1$1(NetworkManager$1 receiver, HandlerThread thread) {
        this.receiver = receiver;
        this.thread = thread;
    }

    @Override
    public void run() {
        NetworkManager owner = receiver.owner;
        owner.stop();
        owner.start(owner.ctx);
        thread.quit();
    }
}
