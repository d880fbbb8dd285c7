package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * URLs to call (GET) when the ad is clicked and when it makes an impression.
 */
public class Callbacks {

    @NonNull
    public final List<String> clickUrls;
    @NonNull
    public final List<String> impressionUrls;

    /**
     * Both lists are non-null; an absent array comes in as an empty list.
     */
    public Callbacks(@NonNull List<String> clickUrls, @NonNull List<String> impressionUrls) {
        this.clickUrls = clickUrls;
        this.impressionUrls = impressionUrls;
    }
}
