/*
 * Tells whether a media file's mime type, after trimming and lower-casing, is one of the two
 * JavaScript types. A null mime type is never accepted.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * Accepts VPAID media files that are JavaScript creatives.
 */
final class VpaidMediaMatcher {

    @NonNull
    private static final List<String> MIME_TYPES = Arrays.asList("application/javascript", "application/x-javascript");

    private VpaidMediaMatcher() {
    }

    static boolean isSupported(@NonNull MediaFile file) {
        // Example: " Application/JavaScript " matches once it is trimmed and lower-cased.
        return file.mimeType != null && MIME_TYPES.contains(file.mimeType.trim().toLowerCase());
    }
}
