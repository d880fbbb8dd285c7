package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Events a mediation adapter reports back to its ad.
 */
public interface MediationListener {

    void onStartLoad();

    void onBannerLoaded();

    /**
     * Takes a non-null status; AdapterStatus.parse returns null for unknown names, so check first.
     */
    void onFailedToLoad(@NonNull AdapterStatus adapterStatus);

    void onBannerShow(@NonNull List<String> impressionUrls);

    void onBannerClicked(@NonNull List<String> clickUrls, @NonNull List<String> impressionUrls);
}
