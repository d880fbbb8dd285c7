/*
 * Wraps the platform Base64 and turns its unchecked exceptions into the checked Base64Exception,
 * so callers must handle bad input.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;

/**
 * Base64 (no line wraps) over android.util.Base64; bad input raises Base64Exception.
 */
public final class Base64 {

    private Base64() {
    }

    @NonNull
    public static String encode(@NonNull byte[] data) throws Base64Exception {
        try {
            // NO_WRAP keeps the output on a single line, and decode uses the same flag so both
            // directions agree.
            return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
        } catch (RuntimeException e) {
            throw new Base64Exception(e);
        }
    }

    @NonNull
    public static byte[] decode(@NonNull byte[] data) throws Base64Exception {
        try {
            return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
        } catch (RuntimeException e) {
            throw new Base64Exception(e);
        }
    }
}
