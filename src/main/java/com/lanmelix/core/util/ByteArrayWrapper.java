package com.lanmelix.core.util;

/**
 * Holds a byte array, e.g. a response body.
 */
public class ByteArrayWrapper {

    private final byte[] mBytes;

    public ByteArrayWrapper(byte[] bytes) {
        // Keeps the array itself, so later changes to it show through getBytes.
        mBytes = bytes;
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
