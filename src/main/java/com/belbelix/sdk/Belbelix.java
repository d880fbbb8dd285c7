package com.belbelix.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * SDK-wide settings.
 */
public final class Belbelix {

    @NonNull
    private static final String SDK_VERSION = "4.10.1";

    /**
     * The ad server's handshake URL: the one place it is set (no built-in address).
     */
    @Nullable
    private static volatile String handshakeUrl;

    private Belbelix() {
    }

    @NonNull
    public static String sdkVersion() {
        return SDK_VERSION;
    }

    @Nullable
    public static String getHandshakeUrl() {
        return handshakeUrl;
    }

    /**
     * Volatile, so a URL set on one thread is seen by loads on other threads. Null means no
     * handshake address is set.
     */
    public static void setHandshakeUrl(@Nullable String url) {
        handshakeUrl = url;
    }
}
