package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * Accepts media files with a video mime type the platform player can play.
 */
final class VastMediaMatcher {

    @NonNull
    private static final List<String> MIME_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    private VastMediaMatcher() {
    }

    static boolean isSupported(@NonNull MediaFile file) {
        // Trimmed and lower-cased first, so " Video/MP4" matches. A null mime type is never
        // supported.
        return file.mimeType != null && MIME_TYPES.contains(file.mimeType.trim().toLowerCase());
    }
}
