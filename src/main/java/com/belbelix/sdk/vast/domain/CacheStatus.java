/*
 * Parcelable value that pairs a cache status with an optional URL, so the state of a media file
 * can travel in a Parcel. The status is written as its enum ordinal, followed by the nullable url.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.ParcelUtils;

/**
 * Where the media of a {@link VastMediaModel} stands: still loading, cached at {@link #url},
 * streamed from its own url, or failed.
 */
public class CacheStatus implements Parcelable {

    @NonNull
    public static final Creator<CacheStatus> CREATOR = new Creator<CacheStatus>() {
        @Override
        public CacheStatus createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: the ordinal, then the url. Because the
            // ordinal is stored, reordering or inserting Status constants changes the meaning of
            // parcels written before the change.
            return new CacheStatus(Status.values()[in.readInt()], ParcelUtils.readString(in));
        }

        @Override
        public CacheStatus[] newArray(int size) {
            return new CacheStatus[size];
        }
    };

    @NonNull
    public final Status status;
    @Nullable
    public final String url;

    /**
     * Used for states that have no location, so url stays null.
     */
    public CacheStatus(@NonNull Status status) {
        this(status, null);
    }

    public CacheStatus(@NonNull Status status, @Nullable String url) {
        this.status = status;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(status.ordinal());
        ParcelUtils.writeString(dest, url);
    }

    /**
     * The declaration order is part of the parcel format: IS_LOADING is ordinal 0 and ERROR is
     * ordinal 3.
     */
    public enum Status {
        IS_LOADING, LOADED, STREAMING, ERROR
    }
}
