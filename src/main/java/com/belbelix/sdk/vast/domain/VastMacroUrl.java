package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.belbelix.sdk.vast.util.VASTLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class that applies the appropriate macros/placeholders
 * according to the VAST specification on a given url
 */
public class VastMacroUrl {

    @NonNull
    private final String url;
    @Nullable
    private String assetUri;
    @Nullable
    private Integer errorCode;
    @Nullable
    private Long contentPlayHeadMillis;

    private VastMacroUrl(@NonNull String url) {
        this.url = url;
    }

    /**
     * Creates an instance of the class by wrapping the
     * provided url; macros are applied by {@link #apply()}
     */
    @NonNull
    public static VastMacroUrl from(@NonNull String url) {
        return new VastMacroUrl(url);
    }

    /**
     * Formats a time in milliseconds to a valid vast macro format
     * <p/>
     * Example: 1100 ==> 00:00:01.100
     */
    @NonNull
    @VisibleForTesting
    static String formatContentPlayHead(long milliseconds) {
        // Example: 3723004 ms gives 01:02:03.004. Hours are not wrapped, so 25 hours gives
        // 25:00:00.000.
        return String.format(
                Locale.US,
                "%02d:%02d:%02d.%03d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1),
                milliseconds % 1000L);
    }

    @NonNull
    private static String getCacheBusting() {
        // Random value padded to at least eight digits, e.g. 42 gives 00000042.
        return String.format(Locale.US, "%08d", Math.round(Math.random() * 100000000));
    }

    /**
     * Applies any macros/placeholders of the url applier
     *
     * @return The url with the applied macros
     */
    @NonNull
    public String apply() {
        String url = this.url;
        // Each macro is replaced only when its value was set; otherwise its placeholder stays in
        // the url.
        if (errorCode != null) {
            url = url.replaceAll("\\[ERRORCODE\\]", String.valueOf(errorCode));
        }

        if (contentPlayHeadMillis != null) {
            final String playHeadFormatted = formatContentPlayHead(contentPlayHeadMillis);
            url = url.replaceAll("\\[CONTENTPLAYHEAD\\]", playHeadFormatted);
        }

        if (assetUri != null) {
            try {
                // Encoding also turns $ and \ into percent escapes, which replaceAll would
                // otherwise treat specially in the replacement text.
                final String assetUrlEncoded = URLEncoder.encode(assetUri, "UTF-8");
                url = url.replaceAll("\\[ASSETURI\\]", assetUrlEncoded);
            } catch (UnsupportedEncodingException e) {
                // On failure the ASSETURI placeholder is left unreplaced.
                VASTLog.e("Failed to encode url", e);
            }
        }

        // Replaced on every call, so each apply yields a new cache-busting value.
        url = url.replaceAll("\\[CACHEBUSTING\\]", getCacheBusting());
        return url;
    }

    /**
     * Sets the assetUri to be applied in the macro/placeholder
     *
     * @param assetUri the new assetUri to be set
     * @return this url applier
     */
    @NonNull
    public VastMacroUrl withAssetUri(@Nullable String assetUri) {
        this.assetUri = assetUri;
        return this;
    }

    /**
     * Sets the contentPlayHead to be applied in the macro/placeholder
     *
     * @param contentPlayHeadMillis the new contentPlayHead to be set
     * @return this url applier
     */
    @NonNull
    public VastMacroUrl withContentPlayHead(@Nullable Long contentPlayHeadMillis) {
        this.contentPlayHeadMillis = contentPlayHeadMillis;
        return this;
    }

    /**
     * Sets the errorCode to be applied in the macro/placeholder
     *
     * @param errorCode the new errorCode to be set
     * @return this url applier
     */
    @NonNull
    public VastMacroUrl withErrorCode(@Nullable Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

}
