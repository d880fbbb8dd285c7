/*
 * Pairs of read and write helpers for Parcel that keep null distinct: a set is written with a size
 * of -1, an object with a 0 or 1 flag before it, and a string with the Parcel's own null handling.
 * Each read must be called in the same order and for the same kind of value as the matching write,
 * because a Parcel stores no field names.
 */
package com.belbelix.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;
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

    @Nullable
    public static String readString(@NonNull Parcel parcel, @Nullable String defaultValue) {
        final String value = parcel.readString();
        // Example: a string written as null reads back as defaultValue.
        return value == null ? defaultValue : value;
    }

    public static void writeString(@NonNull Parcel parcel, @Nullable String value) {
        parcel.writeString(value);
    }

    public static boolean readBoolean(@NonNull Parcel parcel) {
        // Any non-zero int reads as true, which matches the 1 and 0 that writeBoolean writes.
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(@NonNull Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * An object is written as a presence flag followed by the object itself.
     */
    @Nullable
    public static <T> T readParcelable(@NonNull Parcel parcel, @NonNull Parcelable.Creator<T> creator) {
        // Reads the flag written by writeParcelable. On a non-zero flag, the creator reads the
        // object's fields, which come straight after the flag.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void writeParcelable(@NonNull Parcel parcel, int flags, @Nullable Parcelable value) {
        parcel.writeInt(value == null ? 0 : 1);
        if (value != null) {
            value.writeToParcel(parcel, flags);
        }
    }

    /**
     * A set is written as its size (-1 for null) followed by its items.
     */
    @Nullable
    public static Set<String> readStringSet(@NonNull Parcel parcel) {
        final int size = parcel.readInt();
        // Any negative size means null. A size of 0 gives an empty set, which stays distinct from
        // null.
        if (size < 0) {
            return null;
        }
        final Set<String> set = new HashSet<>();
        for (int i = 0; i < size; i++) {
            // A HashSet drops duplicate strings and does not keep the order in which items were
            // read.
            set.add(parcel.readString());
        }
        return set;
    }

    public static void writeStringSet(@NonNull Parcel parcel, @Nullable Set<String> set) {
        if (set == null) {
            parcel.writeInt(-1);
            return;
        }
        // Example: {"a","b"} is written as 2, followed by "a" and "b" in the set's iteration
        // order.
        parcel.writeInt(set.size());
        for (String item : set) {
            parcel.writeString(item);
        }
    }
}
