/*
 * Parses a version string of the form major.minor with an optional build into three integers, and
 * orders versions by major, then minor, then build, numerically. A missing build counts as 0, so
 * "2.0" and "2.0.0" are equal and hash alike. toString still returns each one's own text.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

/**
 * A dotted version number in the form major.minor[.build].
 */
class Version implements Comparable<Version> {

    private static final int MIN_EXPECTED_VERSIONS = 2;

    @NonNull
    private final String version;
    @NonNull
    @VisibleForTesting
    final Integer majorVersion;
    @NonNull
    @VisibleForTesting
    final Integer minorVersion;
    @NonNull
    @VisibleForTesting
    final Integer buildVersion;

    private Version(
            @NonNull final String version,
            @NonNull final Integer major,
            @NonNull final Integer minor,
            @NonNull final Integer build) {
        this.version = version;
        this.majorVersion = major;
        this.minorVersion = minor;
        this.buildVersion = build;
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Nullable
    /* package */ static Version parse(@Nullable final String version) {
        // Null or empty input gives null rather than an exception.
        if (TextUtils.isEmpty(version)) {
            return null;
        }

        final String[] parts = version.split("\\.");
        if (parts.length < MIN_EXPECTED_VERSIONS) {
            return null;
        }

        final Integer major = Integer.valueOf(parts[0]);
        final Integer minor = Integer.valueOf(parts[1]);
        final Integer build;
        if (parts.length > MIN_EXPECTED_VERSIONS) {
            build = Integer.parseInt(parts[MIN_EXPECTED_VERSIONS]);
        } else {
            build = 0;
        }

        return new Version(version, major, minor, build);
    }

    @Override
    public int compareTo(@NonNull final Version another) {
        // The comparison is numeric, not textual, so "2.10" is greater than "2.9" because 10
        // exceeds 9.
        int comparison = majorVersion.compareTo(another.majorVersion);
        if (comparison == 0) {
            comparison = minorVersion.compareTo(another.minorVersion);
            if (comparison == 0) {
                comparison = buildVersion.compareTo(another.buildVersion);
            }
        }
        return comparison;
    }

    @SuppressWarnings("checkstyle:NeedBraces")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Version version = (Version) o;
        return majorVersion.equals(version.majorVersion)
                && minorVersion.equals(version.minorVersion)
                && buildVersion.equals(version.buildVersion);
    }

    @Override
    public int hashCode() {
        // Uses the same three numbers as equals and ignores the original text, keeping hashCode
        // consistent with equals.
        int result = majorVersion.hashCode();
        result = 31 * result + minorVersion.hashCode();
        result = 31 * result + buildVersion.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return version;
    }

}
