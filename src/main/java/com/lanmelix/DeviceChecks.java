package com.lanmelix;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Integration and device checks run by {@link MetaDataVerifier}.
 */
final class DeviceChecks {

    /**
     * @return whether the app runs on an emulator.
     */
    static boolean isSuspicious(Context context) {
        // Matches build values typical of emulator images. A device reporting other values is not
        // detected.
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /**
     * @return whether the app is debuggable.
     */
    static boolean isTampered(Context context) {
        // True exactly when FLAG_DEBUGGABLE is set in the application info.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return whether the app declares what the SDK needs: the INTERNET permission and {@link TimeService}.
     */
    static boolean isInstrumented(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Both must hold: INTERNET granted to this package and TimeService resolvable as a
        // service. Either missing gives false.
        boolean internet = packageManager.checkPermission(Manifest.permission.INTERNET, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        return internet && packageManager.resolveService(new Intent(context, TimeService.class), 0) != null;
    }
}
