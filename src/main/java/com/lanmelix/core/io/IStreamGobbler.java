package com.lanmelix.core.io;

public interface IStreamGobbler extends Runnable {

    void start();

    /**
     * Blocks until the gobbler's run has ended; call it after start.
     */
    void join() throws InterruptedException;
}
