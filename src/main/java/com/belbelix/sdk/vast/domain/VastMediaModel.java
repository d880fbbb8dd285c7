package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.utils.ParcelUtils;

/**
 * Domain model that represents the media data
 */
public class VastMediaModel implements Parcelable {

    /**
     * Useful for obtaining an instance of the class from a parcel
     */
    @NonNull
    public static final Parcelable.Creator<VastMediaModel> CREATOR = new VastMediaModel.ParcelableCreator();

    /**
     * The url of the media
     */
    @NonNull
    public final String mediaUrl;

    /**
     * The status of the cache
     */
    @NonNull
    public final CacheStatus cacheStatus;

    /**
     * The url of the click through action of the video
     */
    @Nullable
    public final String videoClickThroughUrl;

    /**
     * The name of the api framework of the media
     */
    @Nullable
    public final String apiFramework;

    /**
     * Additional parameters of the vast
     */
    @Nullable
    public final AdParameters adParameters;

    /**
     * The expected duration of the media
     */
    @NonNull
    public final long expectedDurationMillis;


    /**
     * Creates a new instance of the model from the given
     * media file and cache status
     */
    VastMediaModel(@NonNull MediaFile mediaFile,
                   @NonNull CacheStatus cacheStatus) {
        // expectedDuration is dereferenced here, so the media file must have one.
        this(mediaFile.url,
                cacheStatus,
                mediaFile.getVideoClickThroughUrl(),
                mediaFile.apiFramework,
                mediaFile.getAdParameters(),
                mediaFile.expectedDuration.durationMillis);
    }

    @VisibleForTesting
    VastMediaModel(@NonNull String mediaUrl,
                   @NonNull CacheStatus cacheStatus,
                   @Nullable String videoClickThroughUrl,
                   @Nullable String apiFramework,
                   @Nullable AdParameters adParameters,
                   long expectedDurationMillis) {
        this.mediaUrl = mediaUrl;
        this.cacheStatus = cacheStatus;
        this.videoClickThroughUrl = videoClickThroughUrl;
        this.apiFramework = apiFramework;
        this.adParameters = adParameters;
        this.expectedDurationMillis = expectedDurationMillis;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Based on the cache status, it determines whether
     * the media is neither streamed nor already loaded
     */
    public boolean isVastEventSubscriberRequired() {
        // Any status besides STREAMING and LOADED needs a subscriber.
        return cacheStatus.status != CacheStatus.Status.STREAMING
                && cacheStatus.status != CacheStatus.Status.LOADED;
    }


    /**
     * Returns a builder with the underlying object's data
     *
     * @return the builder with the current vast media data
     */
    public VastMediaModel.Builder newBuilder() {
        return new Builder(this);
    }


    /**
     * Field order must mirror Builder(Parcel): url, cache status, click-through, api framework, ad
     * parameters, duration.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(mediaUrl);
        ParcelUtils.writeParcelable(dest, flags, cacheStatus);
        ParcelUtils.writeString(dest, videoClickThroughUrl);
        ParcelUtils.writeString(dest, apiFramework);
        ParcelUtils.writeParcelable(dest, flags, adParameters);
        dest.writeLong(expectedDurationMillis);
    }

    private static class ParcelableCreator implements Parcelable.Creator<VastMediaModel> {

        @Override
        public VastMediaModel createFromParcel(Parcel source) {
            // Goes through build, so an empty media url in the parcel yields null, and a missing
            // cache status becomes STREAMING.
            return new Builder(source).build();
        }

        @Override
        public VastMediaModel[] newArray(int size) {
            return new VastMediaModel[size];
        }
    }

    public static class Builder {

        @Nullable
        private String mediaUrl;
        @Nullable
        private CacheStatus cacheStatus;
        @Nullable
        private String videoClickThroughUrl;
        @Nullable
        private String apiFramework;
        @Nullable
        private AdParameters adParameters;
        @Nullable
        private Long expectedDurationMillis;


        public Builder() {
        }

        /**
         * Reads in writeToParcel order. The duration is always set after this, so build then
         * depends only on the media url.
         */
        private Builder(@NonNull Parcel source) {
            this.mediaUrl = source.readString();
            this.cacheStatus = ParcelUtils.readParcelable(source, CacheStatus.CREATOR);
            this.videoClickThroughUrl = ParcelUtils.readString(source);
            this.apiFramework = ParcelUtils.readString(source);
            this.adParameters = ParcelUtils.readParcelable(source, AdParameters.CREATOR);
            this.expectedDurationMillis = source.readLong();
        }

        /**
         * Copies every field, so building an unchanged copy gives a model with the same values, as
         * long as the url is non-empty.
         */
        Builder(@NonNull VastMediaModel vastMediaModel) {
            mediaUrl = vastMediaModel.mediaUrl;
            cacheStatus = vastMediaModel.cacheStatus;
            videoClickThroughUrl = vastMediaModel.videoClickThroughUrl;
            apiFramework = vastMediaModel.apiFramework;
            adParameters = vastMediaModel.adParameters;
            expectedDurationMillis = vastMediaModel.expectedDurationMillis;
        }

        @NonNull
        public Builder setMediaUrl(@NonNull String mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        @NonNull
        public Builder setCacheStatus(@NonNull CacheStatus cacheStatus) {
            this.cacheStatus = cacheStatus;
            return this;
        }

        @NonNull
        public Builder setVideoClickThroughUrl(@NonNull String videoClickThroughUrl) {
            this.videoClickThroughUrl = videoClickThroughUrl;
            return this;
        }

        @NonNull
        public Builder setApiFramework(@NonNull String apiFramework) {
            this.apiFramework = apiFramework;
            return this;
        }

        @NonNull
        public Builder setAdParameters(@NonNull AdParameters adParameters) {
            this.adParameters = adParameters;
            return this;
        }

        /**
         * Null makes build return null.
         */
        @NonNull
        public Builder setDuration(@Nullable Long durationMillis) {
            this.expectedDurationMillis = durationMillis;
            return this;
        }

        /**
         * Builds the media data and returns a non null {@link VastMediaModel vast media model}
         * or null if the required fields are missing
         *
         * @return the media model
         */
        @Nullable
        public VastMediaModel build() {
            VastMediaModel vastMediaModel = null;
            // Both a non-empty url and a duration are required; otherwise no model is built.
            if (!TextUtils.isEmpty(mediaUrl) &&
                    expectedDurationMillis != null) {

                // Defaulting writes the builder's own field, so later builds from this builder
                // keep STREAMING.
                if (cacheStatus == null) {
                    cacheStatus = new CacheStatus(CacheStatus.Status.STREAMING);
                }

                vastMediaModel = new VastMediaModel(mediaUrl,
                        cacheStatus,
                        videoClickThroughUrl,
                        apiFramework,
                        adParameters,
                        expectedDurationMillis);
            }

            return vastMediaModel;
        }
    }

}
