/*
 * Sends a media file builder to VPAID or plain VAST validation, chosen by its apiFramework.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;

class MediaFileBuilderValidatorFactory {

    private static boolean isVpaid(@NonNull MediaFile.Builder builder) {
        final String apiFramework = builder.apiFramework;
        return MediaFile.VAST_VPAID_API_FRAMEWORK_VALUE.equals(apiFramework);
    }


    MediaFile validate(@NonNull MediaFile.Builder builder) {
        // Only an exact "VPAID" picks the VPAID validator; a null, a lowercase form or any other
        // value goes to the VAST validator.
        return isVpaid(builder)
               ? VpaidMediaFileBuilderValidator.validate(builder)
               : VastMediaFileBuilderValidator.validate(builder);

    }
}
