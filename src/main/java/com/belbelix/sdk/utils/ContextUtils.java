package com.belbelix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class ContextUtils {

    private ContextUtils() {
    }

    @Nullable
    public static Activity getActivity(@NonNull Context context) {
        // The loop unwraps nested ContextWrapper layers until it reaches an Activity or a context
        // that is not a wrapper, such as an Application.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity) {
                return ((Activity) context);
            }
        }
        // Returns null for contexts that wrap no Activity, such as an Application or Service
        // context.
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Returns true if application has the given permission
     * @param permission the permission given in {@link android.Manifest.permission}
     * @param context the context
     * @return <code>true</code> if application has the requested permission and <code>false</code> otherwise
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        // Checks against this process's own pid and uid, so the result is about the calling app,
        // not about another caller.
        final int permissionState = context.checkPermission(
                permission,
                android.os.Process.myPid(),
                android.os.Process.myUid()
        );

        return permissionState == PackageManager.PERMISSION_GRANTED;
    }
}
