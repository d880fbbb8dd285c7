package com.belbelix.sdk.utils;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * Parcel helpers that accept null values.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    @Nullable
    public static String readString(@NonNull Parcel parcel) {
        return parcel.readString();
    }

    public static void writeString(@NonNull Parcel parcel, @Nullable String value) {
        parcel.writeString(value);
    }

    /**
     * A set is written as its size (-1 for null) followed by its items.
     */
    @Nullable
    public static Set<String> readStringSet(@NonNull Parcel parcel) {
        final int size = parcel.readInt();
        if (size < 0) {
            return null;
        }
        final Set<String> set = new HashSet<>();
        for (int i = 0; i < size; i++) {
            set.add(parcel.readString());
        }
        return set;
    }

    public static void writeStringSet(@NonNull Parcel parcel, @Nullable Set<String> set) {
        if (set == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(set.size());
        for (String item : set) {
            parcel.writeString(item);
        }
    }
}
