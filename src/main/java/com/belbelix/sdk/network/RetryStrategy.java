package com.belbelix.sdk.network;

/**
 * Exponential backoff: 1 s, 2 s, 4 s, ... A delay above MAX_OFFSET_MILLIS means: give up.
 */
final class RetryStrategy {

    private static final long BASE_OFFSET_MILLIS = 1000;
    private static final long MAX_OFFSET_MILLIS = 5 * 60 * 1000;

    private RetryStrategy() {
    }

    /**
     * The shift doubles the base once per failure: 0 gives 1000 ms, 3 gives 8000 ms, 8 gives
     * 256000 ms. The cap of 30 keeps the shift inside a long, and with a long 1000 << 30 cannot
     * overflow.
     */
    static long getOffsetMillis(int numFailures) {
        return BASE_OFFSET_MILLIS << Math.min(numFailures, 30);
    }

    /**
     * Against the 300000 ms limit, 0 to 8 failures are recoverable and 9 failures (512000 ms) are
     * not.
     */
    static boolean isRecoverable(long offsetMillis) {
        return offsetMillis <= MAX_OFFSET_MILLIS;
    }
}
