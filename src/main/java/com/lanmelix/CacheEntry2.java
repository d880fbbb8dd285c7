package com.lanmelix;

/**
 * An encrypted body and the time its key and IV are derived from.
 */
final class CacheEntry2 {
    byte[] data;
    long timestamp;

    CacheEntry2() {
        this.timestamp = System.currentTimeMillis();
    }
}
