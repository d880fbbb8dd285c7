package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for the Google Play services advertising id client (not available here):
 * the device has no advertising id and ad tracking is not limited.
 */
public class AdvertisingIdClient {

    /**
     * Unlike the Play services client, this may be called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(null, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
