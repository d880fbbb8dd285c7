package com.belbelix.sdk.vast.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Null-safe parcel reads and writes; each read matches the write of the same kind.
 */
public final class ParcelUtils {

  private ParcelUtils() {
  }

  public static void writeString(@NonNull Parcel dest, @Nullable String value) {
    dest.writeString(value);
  }

  @Nullable
  public static String readString(@NonNull Parcel in) {
    return in.readString();
  }

  @Nullable
  public static String readString(@NonNull Parcel in, @Nullable String defaultValue) {
    final String value = in.readString();
    return value == null ? defaultValue : value;
  }

  public static void writeBoolean(@NonNull Parcel dest, boolean value) {
    dest.writeInt(value ? 1 : 0);
  }

  public static boolean readBoolean(@NonNull Parcel in) {
    return in.readInt() != 0;
  }

  /**
   * Writes a presence flag, then the object itself.
   */
  public static void writeParcelable(@NonNull Parcel dest, int flags, @Nullable Parcelable value) {
    dest.writeInt(value == null ? 0 : 1);
    if (value != null) {
      value.writeToParcel(dest, flags);
    }
  }

  @Nullable
  public static <T> T readParcelable(@NonNull Parcel in, @NonNull Parcelable.Creator<T> creator) {
    return in.readInt() == 0 ? null : creator.createFromParcel(in);
  }
}
