/*
 * Process-wide holder of device facts: build constants, device id, locale, display size and the
 * WebView user agent. One instance is made lazily from the application context. The user agent is
 * read once and kept, while the id, locale and size are read again on each call.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.webkit.WebSettings;

import java.util.Locale;

/**
 * Device facts that don't change while the process runs; the user agent is read once.
 */
public final class StaticDeviceData {

    /**
     * Read from Build once, when the class loads.
     */
    public static final String VENDOR = Build.MANUFACTURER;
    public static final String MODEL = Build.MODEL;
    public static final String OS_VERSION = Build.VERSION.RELEASE;

    @Nullable
    private static StaticDeviceData instance;

    @NonNull
    private final Context context;
    @Nullable
    private String userAgent;

    private StaticDeviceData(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public static synchronized StaticDeviceData getInstance(@NonNull Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no activity. Later calls
            // ignore the context they pass.
            instance = new StaticDeviceData(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The advertising id when there is one, else the ANDROID_ID.
     */
    @NonNull
    @WorkerThread
    public DeviceId getDeviceId() {
        // A blocking Play services lookup. When it gives no id, the ANDROID_ID setting is used
        // instead and passed on as read, tagged "ANDROID_ID".
        final String advertisingId = new AdvertisingIdInfoRetriever(context).getAdvertisingId();
        if (advertisingId != null) {
            return new DeviceId(advertisingId, "ADVERTISING_ID");
        }
        return new DeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                "ANDROID_ID");
    }

    @NonNull
    public DeviceLocale getDeviceLocale() {
        // The default locale is read on each call, so a locale change shows up in later results.
        final Locale locale = Locale.getDefault();
        return new DeviceLocale(locale.getCountry(), locale.getLanguage());
    }

    @NonNull
    public Point getDisplaySize() {
        return DeviceUtils.getDisplaySize(context);
    }

    @NonNull
    public synchronized String getUserAgent() {
        if (userAgent == null) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        }
        return userAgent;
    }

    public static class DeviceLocale {
        @NonNull
        public final String country;
        @NonNull
        public final String language;

        DeviceLocale(@NonNull String country, @NonNull String language) {
            this.country = country;
            this.language = language;
        }
    }
}
