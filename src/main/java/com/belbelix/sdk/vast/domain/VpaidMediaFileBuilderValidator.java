/*
 * Makes a MediaFile for VPAID from a builder only when the builder has both a url and an
 * apiFramework, and otherwise returns null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class VpaidMediaFileBuilderValidator {

    private VpaidMediaFileBuilderValidator() {
    }

    @Nullable
    static MediaFile validate(@NonNull final MediaFile.Builder builder) {
        if (TextUtils.isEmpty(builder.url) || TextUtils.isEmpty(builder.apiFramework)) {
            return null;
        }

        // The default MIME type is written back into the builder, so the caller's builder changes
        // as well.
        if (TextUtils.isEmpty(builder.mimeType)) {
            // Use default MIME type for VPAID
            builder.mimeType = "application/javascript";
        }

        return new MediaFile(
                builder.id,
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
                builder.duration
        );
    }

}
