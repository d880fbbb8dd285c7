/*
 * Holds optional user attributes and a consent flag in final fields. The has methods let callers
 * test for each attribute without null checks, and getInterests never returns null.
 */
package com.belbelix.sdk.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * What is known of the user: optional birthday, gender and interests, and the consent flag.
 */
public class UserData {

    @Nullable
    private final Date birthday;
    @Nullable
    private final String gender;
    @NonNull
    private final Collection<String> interests;
    private final boolean hasConsent;

    /**
     * A null interests collection is replaced by an empty list, so getInterests never returns null
     * and hasInterests returns false.
     */
    UserData(@Nullable Date birthday, @Nullable String gender, @Nullable Collection<String> interests,
             boolean hasConsent) {
        this.birthday = birthday;
        this.gender = gender;
        this.interests = interests == null ? Collections.<String>emptyList() : interests;
        this.hasConsent = hasConsent;
    }

    @Nullable
    public Date getBirthday() {
        return birthday;
    }

    @Nullable
    public String getGender() {
        return gender;
    }

    @NonNull
    public Collection<String> getInterests() {
        return interests;
    }

    public boolean hasBirthday() {
        return birthday != null;
    }

    public boolean hasConsent() {
        return hasConsent;
    }

    public boolean hasGender() {
        return gender != null;
    }

    /**
     * An empty collection counts as no interests, the same as null passed to the constructor.
     */
    public boolean hasInterests() {
        return !interests.isEmpty();
    }
}
