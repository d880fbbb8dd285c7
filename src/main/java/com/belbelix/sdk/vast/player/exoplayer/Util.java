/*
 * Fetches the library's user-agent string by calling its static Util.getUserAgent through
 * reflection. It returns null when the library is absent or the call fails.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.Reflection;

final class Util {

    @NonNull
    private static final String REFERENCE = "com.google.android.exoplayer2.util.Util";

    private Util() {
    }

    private static boolean isAvailable() {
        return Reflection.classFound(REFERENCE);
    }

    @Nullable
    static String getUserAgent(@NonNull final Context context, @NonNull String applicationName) {
        String userAgent = null;
        // Lookup or invocation failures are swallowed and leave userAgent null, so callers must
        // handle a null result.
        if (isAvailable()) {
            try {
                final Reflection.MethodBuilder methodBuilder =
                        new Reflection.MethodBuilder(null, "getUserAgent");
                methodBuilder.setStatic(Class.forName(REFERENCE));
                methodBuilder.addParam(Context.class, context);
                methodBuilder.addParam(String.class, applicationName);
                // The reflective result is cast to String. A result of another type would throw
                // ClassCastException, which is also swallowed.
                userAgent = (String) methodBuilder.execute();
            } catch (Exception ignored) {
            }
        }
        return userAgent;
    }

}
