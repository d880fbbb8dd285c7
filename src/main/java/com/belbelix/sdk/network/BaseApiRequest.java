/*
 * Generic base for parcelable API requests. It gathers five shared fields through fluent setters,
 * checks them in build, and passes them to a subclass's create to form a payload with non-null
 * fields. TRequest is the concrete subclass, so each withX setter returns it through self() and
 * chained calls stay typed. The Parcel constructor and writeToParcel use the same field order:
 * adUnitId, availableAdapters, adType name, adNetworkId, mediationToken. Subclasses call super
 * first and append their own fields after these.
 */
package com.belbelix.sdk.network;

import android.os.Parcel;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.utils.ParcelUtils;

import java.util.Collections;
import java.util.Set;

public abstract class BaseApiRequest<
        TRequest extends BaseApiRequest<TRequest, TPayload>,

        TPayload extends BaseApiRequest.BaseApiPayload> extends Request {

    @Nullable public String adUnitId;
    @Nullable public Set<String> availableAdapters;
    @Nullable public AdType adType;
    @Nullable public String mediationToken;
    @Nullable public String adNetworkId;

    BaseApiRequest() {

    }

    /**
     * The read order must match writeToParcel exactly. adType is restored from the enum name that
     * writeToParcel stores.
     */
    BaseApiRequest(@NonNull final Parcel source) {
        adUnitId = ParcelUtils.readString(source);
        availableAdapters = ParcelUtils.readStringSet(source);
        adType = AdType.parse(ParcelUtils.readString(source));
        adNetworkId = ParcelUtils.readString(source);
        mediationToken = ParcelUtils.readString(source);
    }

    /**
     * Returns null after logging a warning for the first missing field, checked in this order:
     * adUnitId, adType, mediationToken, adNetworkId. Empty strings count as missing.
     */
    @Nullable
    TPayload build() {

        if (TextUtils.isEmpty(adUnitId)) {
            Logger.warn("BaseApiRequest | [adUnitId] is empty");
            return null;
        } else if (adType == null) {
            Logger.warn("BaseApiRequest | [adType] is empty");
            return null;
        } else if (TextUtils.isEmpty(mediationToken)) {
            Logger.warn("BaseApiRequest | [mediationToken] is empty");
            return null;
        } else if (TextUtils.isEmpty(adNetworkId)) {
            Logger.warn("BaseApiRequest | [adNetworkId] is empty");
            return null;
        }

        if (availableAdapters == null) {
            // The empty set is written back to the field, so a later build or writeToParcel sees
            // it instead of null.
            availableAdapters = Collections.emptySet();
        }

        return create(
                adUnitId,
                availableAdapters,
                adType,
                mediationToken,
                adNetworkId
        );
    }

    /**
     * Receives only values already checked by build. An implementation may still return null to
     * reject the request for its own reasons.
     */
    @Nullable
    protected abstract TPayload create(@NonNull String adUnitId,
                                       @NonNull Set<String> availableAdapters,
                                       @NonNull AdType adType,
                                       @NonNull String mediationToken,
                                       @NonNull String adNetworkId);

    /**
     * Returns this typed as the concrete subclass so setters can chain.
     */
    @NonNull
    abstract TRequest self();

    @NonNull
    public TRequest withAdNetworkId(@Nullable String adNetworkId) {
        this.adNetworkId = adNetworkId;
        return self();
    }

    @NonNull
    public TRequest withAdUnitId(@Nullable final String adUnitId) {
        this.adUnitId = adUnitId;
        return self();
    }

    @NonNull
    public TRequest withAvailableAdapters(@NonNull Set<String> availableAdapters) {
        this.availableAdapters = availableAdapters;
        return self();
    }

    /**
     * Sets the same adType field that build requires and writeToParcel stores by name.
     */
    @NonNull
    public TRequest withBannerType(@Nullable AdType adType) {
        this.adType = adType;
        return self();
    }

    @NonNull
    public TRequest withMediationToken(@Nullable String mediationToken) {
        this.mediationToken = mediationToken;
        return self();
    }

    @CallSuper
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelUtils.writeString(dest, adUnitId);
        ParcelUtils.writeStringSet(dest, availableAdapters);
        // The enum is written by name so AdType.parse in the Parcel constructor can restore it. A
        // null type is written as a null string.
        ParcelUtils.writeString(dest, adType == null ? null : adType.name());
        ParcelUtils.writeString(dest, adNetworkId);
        ParcelUtils.writeString(dest, mediationToken);
    }

    /**
     * Holds the checked values; availableAdapters is the same set instance that was passed in.
     */
    abstract static class BaseApiPayload {
        @NonNull final String adUnitId;
        @NonNull final Set<String> availableAdapters;
        @NonNull final AdType adType;
        @NonNull final String mediationToken;
        @NonNull final String adNetworkId;

        BaseApiPayload(@NonNull String adUnitId,
                       @NonNull Set<String> availableAdapters,
                       @NonNull AdType adType,
                       @NonNull String mediationToken,
                       @NonNull String adNetworkId) {
            this.adUnitId = adUnitId;
            this.availableAdapters = availableAdapters;
            this.adType = adType;
            this.mediationToken = mediationToken;
            this.adNetworkId = adNetworkId;
        }
    }
}
