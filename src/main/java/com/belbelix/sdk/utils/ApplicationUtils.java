/*
 * Gets the Application behind any Context by way of its application context.
 */
package com.belbelix.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class ApplicationUtils {

    private ApplicationUtils() {
    }

    /**
     * @return the Application of the context, null if it has none
     */
    @Nullable
    public static Application obtainFrom(@NonNull Context context) {
        final Context applicationContext = context.getApplicationContext();
        // The instanceof check returns null when the application context is not an Application,
        // instead of failing the cast.
        return applicationContext instanceof Application ? (Application) applicationContext : null;
    }
}
