package com.belbelix.sdk.user;

import android.support.annotation.NonNull;

/**
 * Process-wide holder of the user's data; nothing is known (and no consent given) until set.
 */
public final class UserDataStorage {

    @NonNull
    private static final UserDataStorage INSTANCE = new UserDataStorage();

    /**
     * Built once with nothing known and no consent. Every caller gets this same object.
     */
    @NonNull
    private final UserData userData = new UserData(null, null, null, false);

    private UserDataStorage() {
    }

    @NonNull
    public static UserDataStorage getInstance() {
        return INSTANCE;
    }

    @NonNull
    public UserData getUserData() {
        return userData;
    }
}
