package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Static util builder validator for a {@link MediaFile}
 */
final class VastMediaFileBuilderValidator {

    private VastMediaFileBuilderValidator() {
    }

    /**
     * Validates if the builder can construct a {@link MediaFile}
     *
     * @param builder the builder to be validated
     * @return a new instance of {@link MediaFile} or null if the builder cannot construct it
     */
    @Nullable
    static MediaFile validate(@NonNull MediaFile.Builder builder) {

        // A media file needs a non-empty url, a non-empty mime type and a delivery. Every other
        // field is passed through as set, unset ones included.
        if (TextUtils.isEmpty(builder.url) ||
                builder.delivery == null ||
                TextUtils.isEmpty(builder.mimeType)) {
            return null;
        }

        return new MediaFile(builder.id,
                builder.delivery,
                builder.mimeType,
                builder.bitrate,
                builder.width,
                builder.height,
                builder.scalable,
                builder.maintainAspectRatio,
                builder.apiFramework,
                builder.url,
                builder.parent,
                builder.duration);
    }
}
