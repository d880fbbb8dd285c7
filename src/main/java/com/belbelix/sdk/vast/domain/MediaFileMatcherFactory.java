/*
 * Decides whether a media file is supported by sending it to the VPAID or the VAST matcher, chosen
 * by its apiFramework.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

@Keep
public class MediaFileMatcherFactory {

    private boolean isVpaid(@NonNull MediaFile file){
        final String apiFramework = file.apiFramework;
        return MediaFile.VAST_VPAID_API_FRAMEWORK_VALUE.equals(apiFramework);
    }

    boolean isSupported(@NonNull MediaFile file) {
        // Only an exact, case-sensitive "VPAID" uses the VPAID matcher; any other value goes to
        // the VAST matcher.
        return isVpaid(file)
               ? VpaidMediaMatcher.isSupported(file)
               : VastMediaMatcher.isSupported(file);
    }
}
