/*
 * A waterfall step that gives the ad to show at once: an html creative or native ad data, plus the
 * click and impression callbacks to fire. Either content may be null, and the adapter the factory
 * builds decides which one it reads; the server interstitial adapter uses only the html.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;

/**
 * Show this ad: an html creative or native data, with its click and impression callbacks.
 */
public class ShowAdCommand extends MediationCommand {

    /**
     * Null when the ad comes as native data instead.
     */
    @Nullable
    private final String html;
    @Nullable
    private final NativeAdData nativeData;
    @NonNull
    private final Callbacks callbacks;

    public ShowAdCommand(@Nullable String mediationToken, @Nullable String html,
                         @Nullable NativeAdData nativeData, @NonNull Callbacks callbacks) {
        super(mediationToken);
        this.html = html;
        this.nativeData = nativeData;
        this.callbacks = callbacks;
    }

    @Nullable
    public String getHtml() {
        return html;
    }

    @Nullable
    public NativeAdData getNativeData() {
        return nativeData;
    }

    @NonNull
    public Callbacks getCallbacks() {
        return callbacks;
    }

    @NonNull
    @Override
    public <A> A buildMediationAdapter(@NonNull MediationAdapterFactory<A> factory)
            throws InvalidConfigurationException {
        // Selects the factory's overload for show commands through this class's static type.
        return factory.build(this);
    }
}
