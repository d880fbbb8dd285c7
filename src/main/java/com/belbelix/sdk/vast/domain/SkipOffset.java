/*
 * Represents a VAST offset, such as a skip time, given either as a clock time or as a percentage
 * of the duration, and answers whether playback has reached it. Builder parses the attribute
 * string into one of two DurationOffset kinds, and build returns null when the string matches
 * neither form. The offset is Parcelable: the outer object writes the inner offset with
 * writeParcelable, and each kind supplies its own CREATOR so it can be read back.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * isTriggered checks its inputs before delegating to the wrapped offset.
 */
class SkipOffset implements Parcelable {

    @NonNull
    public static final Creator<SkipOffset> CREATOR = new ParcelableCreator();

    @NonNull
    private final DurationOffset offset;

    private SkipOffset(@NonNull Parcel in) {
        // readParcelable looks up the CREATOR of the concrete class that was written to the
        // parcel, which is why both offset kinds define one.
        this.offset = in.readParcelable(DurationOffset.class.getClassLoader());
    }

    @VisibleForTesting
    SkipOffset(@NonNull DurationOffset offset) {
        this.offset = offset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    boolean isTriggered(long duration, long elapsed) {
        // A negative elapsed time, or a duration of zero or less, returns false; this also keeps
        // PercentageOffset from dividing by zero.
        return elapsed >= 0 && duration > 0 && offset.isTriggered(duration, elapsed);
    }

    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(offset, flags);
    }

    private static class ParcelableCreator implements Creator<SkipOffset> {

        @Override
        public SkipOffset createFromParcel(Parcel source) {
            return new SkipOffset(source);
        }

        @Override
        public SkipOffset[] newArray(int size) {
            return new SkipOffset[size];
        }
    }

    static class Builder {

        /**
         * Accepts a one- or two-digit whole number, or exactly 100, followed by %. "25%" matches,
         * while "5.5%" and "101%" do not.
         */
        @NonNull
        private static final Pattern PERCENTAGE_PATTERN = Pattern.compile("((\\d{1,2})|(100))%");
        /**
         * Accepts HH:MM:SS with optional three-digit milliseconds, such as "00:00:05.500".
         */
        @NonNull
        private static final Pattern ABSOLUTE_PATTERN = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(\\.\\d{3})?");

        @Nullable
        private DurationOffset offset;

        public Builder(@NonNull SkipOffset skipOffset) {
            // Both offset kinds have only final fields, so sharing the same instance is enough.
            this.offset = skipOffset.offset;
        }

        Builder(@Nullable String offset) {
            // The clock form is tried first; a null, empty or unmatched string leaves offset null.
            if (!TextUtils.isEmpty(offset)) {
                if (ABSOLUTE_PATTERN.matcher(offset).matches()) {
                    this.offset = buildAbsoluteOffset(offset);
                } else if (PERCENTAGE_PATTERN.matcher(offset).matches()) {
                    // "25%" becomes 25.0f once the sign is removed.
                    this.offset = new PercentageOffset(Float.parseFloat(offset.replace("%", "")));
                }
            }
        }

        @Nullable
        private static SkipOffset.AbsoluteOffset buildAbsoluteOffset(@NonNull String offset) {
            // Example: "01:02:03.250" splits into 1, 2 and 3.250, giving 3600000 + 120000 + 3250 =
            // 3723250 ms. Two-digit hours keep the result within int range.
            String formattedParts[] = offset.split(":");
            AbsoluteOffset absoluteOffset = null;

            if (formattedParts.length == 3) {
                final int offsetMillis =
                        Integer.parseInt(formattedParts[0]) * 3600 * 1000 +  // HOURS
                        Integer.parseInt(formattedParts[1]) * 60 * 1000 +    // MINUTES
                        (int) (Float.parseFloat(formattedParts[2]) * 1000);  // SECONDS
                absoluteOffset = new AbsoluteOffset(offsetMillis);
            }

            return absoluteOffset;
        }

        @Nullable
        SkipOffset build() {
            // Returns null when the string was empty or matched neither pattern.
            return offset == null ? null : new SkipOffset(offset);
        }
    }

    interface DurationOffset extends Parcelable {

        boolean isTriggered(@IntRange(from = 1) long duration, @IntRange(from = 0) long elapsed);
    }

    private static class AbsoluteOffset implements DurationOffset, Parcelable {

        public static final Creator<AbsoluteOffset> CREATOR = new ParcelableCreator();

        private final int offsetMillis;

        private AbsoluteOffset(int offsetMillis) {
            this.offsetMillis = offsetMillis;
        }

        AbsoluteOffset(@NonNull Parcel in) {
            // Reads the single int written by writeToParcel, so the two must keep the same type
            // and order.
            this.offsetMillis = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean isTriggered(@IntRange(from = 1) long duration, @IntRange(from = 0) long elapsed) {
            // Triggers strictly after the offset and ignores duration. With an offset of 5000 ms,
            // elapsed 5000 gives false and 5001 gives true.
            return elapsed > offsetMillis;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeInt(offsetMillis);
        }

        private static class ParcelableCreator implements Creator<AbsoluteOffset> {

            @NonNull
            @Override
            public AbsoluteOffset createFromParcel(@NonNull Parcel source) {
                return new AbsoluteOffset(source);
            }

            @NonNull
            @Override
            public AbsoluteOffset[] newArray(int size) {
                return new AbsoluteOffset[size];
            }
        }
    }

    private static class PercentageOffset implements DurationOffset, Parcelable {

        @NonNull
        public static final Creator<PercentageOffset> CREATOR = new ParcelableCreator();

        private final float percentage;

        private PercentageOffset(float percentage) {
            this.percentage = percentage;
        }

        PercentageOffset(@NonNull Parcel in) {
            this.percentage = in.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean isTriggered(@IntRange(from = 1) long duration, @IntRange(from = 0) long elapsed) {
            // Casting before dividing avoids integer division. With duration 30000 and elapsed
            // 7500 the ratio is 25.0, so a 25% offset triggers; unlike the absolute form, the
            // check is inclusive.
            return (float) elapsed / duration * 100 >= percentage;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeFloat(percentage);
        }

        private static class ParcelableCreator implements Creator<PercentageOffset> {

            @NonNull
            @Override
            public PercentageOffset createFromParcel(@NonNull Parcel source) {
                return new PercentageOffset(source);
            }

            @NonNull
            @Override
            public PercentageOffset[] newArray(int size) {
                return new PercentageOffset[size];
            }
        }
    }
}
