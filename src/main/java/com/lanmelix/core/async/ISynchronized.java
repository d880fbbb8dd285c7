package com.lanmelix.core.async;

/**
 * Implementations pair doWait with doNotify; the timed form takes its limit in milliseconds.
 */
public interface ISynchronized {

    void doNotify();

    void doWait();

    void doWait(long timeoutMs);
}
