/*
 * Immutable bundle of the optional inputs an adapter's ad request can use, assembled with the
 * nested Builder. Each setter stores one value and returns the builder for chaining, and build()
 * passes the four current values into a new instance. A value that was never set stays null, so
 * readers must null-check every field.
 */
package com.belbelix.sdk.mediation;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.user.UserData;

import java.util.Map;

/**
 * What a third-party network adapter gets to request its ad.
 */
public class AdRequestData {

    @Nullable
    public final UserData userProfile;
    @Nullable
    public final BannerSize bannerSize;
    @Nullable
    public final Location location;
    /**
     * The map is stored by reference, so later changes made through the caller's map show through
     * here.
     */
    @Nullable
    public final Map<String, String> serverParameters;

    /**
     * Private, so instances come only from Builder.build().
     */
    private AdRequestData(@Nullable UserData userProfile, @Nullable BannerSize bannerSize,
                          @Nullable Location location, @Nullable Map<String, String> serverParameters) {
        this.userProfile = userProfile;
        this.bannerSize = bannerSize;
        this.location = location;
        this.serverParameters = serverParameters;
    }

    /**
     * The builder can be reused: each build() call makes a new AdRequestData from the values
     * current at that moment, so setters called after a build do not affect the earlier result.
     */
    public static class Builder {
        @Nullable
        private UserData userProfile;
        @Nullable
        private BannerSize bannerSize;
        @Nullable
        private Location location;
        @Nullable
        private Map<String, String> serverParameters;

        @NonNull
        public Builder setUserProfile(@Nullable UserData userProfile) {
            this.userProfile = userProfile;
            return this;
        }

        @NonNull
        public Builder setBannerSize(@Nullable BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        @NonNull
        public Builder setLocation(@Nullable Location location) {
            this.location = location;
            return this;
        }

        @NonNull
        public Builder setServerParameters(@Nullable Map<String, String> serverParameters) {
            this.serverParameters = serverParameters;
            return this;
        }

        @NonNull
        public AdRequestData build() {
            return new AdRequestData(userProfile, bannerSize, location, serverParameters);
        }
    }
}
