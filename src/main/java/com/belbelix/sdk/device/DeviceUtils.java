/*
 * Static helpers that read device state from system services: display size, last known location,
 * mobile operator codes, active network type, orientation and tablet class. The location and
 * network lookups check permissions first and fall back to null or "NONE" instead of failing. The
 * visitor location wraps the location lookup and uses null coordinates when no fix is found.
 */
package com.belbelix.sdk.device;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.belbelix.sdk.network.MobileNetworkOperatorParams;
import com.belbelix.sdk.network.VisitorDetectedLocation;
import com.belbelix.sdk.utils.ContextUtils;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    @NonNull
    public static Point getDisplaySize(@NonNull Context context) {
        // getSize fills the passed Point in place, so a new Point is made on each call; the values
        // are in pixels.
        final Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The last known location of any provider, only with a location permission; else null.
     */
    @Nullable
    public static Location getLocation(@NonNull Context context) {
        // Either the fine or the coarse permission is enough. With neither, null is returned
        // before the location manager is touched.
        if (!ContextUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !ContextUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers. Of their last known fixes the
            // newest by time wins; a fix with time 2000 replaces one with time 1500, and providers
            // with no fix are skipped.
            for (String provider : locationManager.getProviders(true)) {
                final Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // A permission revoked between the check and the reads throws SecurityException, which
            // is reported as no location.
            return null;
        }
        return best;
    }

    /**
     * mcc and mnc of the network operator ("31026" gives 310 and 26); null when unknown.
     */
    @Nullable
    public static MobileNetworkOperatorParams getMobileNetworkOperatorParams(@NonNull Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        // The string must hold a three-digit mcc and at least one mnc digit, so anything shorter
        // than four characters gives null. Longer strings split after the third character:
        // "310260" gives 310 and 260.
        if (TextUtils.isEmpty(operator) || operator.length() < 4) {
            return null;
        }
        return new MobileNetworkOperatorParams(operator.substring(0, 3), operator.substring(3));
    }

    /**
     * @return "WIFI", "MOBILE", another type name of the active network, or "NONE"
     */
    @NonNull
    public static String getNetworkType(@NonNull Context context) {
        // Without the network state permission the active network can't be read, so "NONE" is
        // reported.
        if (!ContextUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return "NONE";
        }
        final NetworkInfo networkInfo =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that is present but not connected also counts as "NONE". Otherwise its type
        // name is upper-cased, so "wifi" would become "WIFI".
        return networkInfo == null || !networkInfo.isConnected() ? "NONE" : networkInfo.getTypeName().toUpperCase();
    }

    /**
     * @return "LANDSCAPE" or "PORTRAIT"
     */
    @NonNull
    public static String getScreenOrientation(@NonNull Context context) {
        // Any orientation other than landscape, including an undefined one, reports "PORTRAIT".
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "LANDSCAPE" : "PORTRAIT";
    }

    @NonNull
    public static VisitorDetectedLocation getVisitorDetectedLocation(@NonNull Context context) {
        final Location location = getLocation(context);
        // With no fix, both coordinates are null instead of the whole object.
        return location == null ? new VisitorDetectedLocation(null, null)
                : new VisitorDetectedLocation(location.getLatitude(), location.getLongitude());
    }

    public static boolean isTablet(@NonNull Context context) {
        // A smallest width of 600dp or more counts as a tablet: 600 is a tablet and 360 is not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
