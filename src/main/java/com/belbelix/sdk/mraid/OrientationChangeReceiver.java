/*
 * Listens for the system configuration-changed broadcast and passes the current orientation to its
 * listener as a string. Call register before unregister. The stored context only records that the
 * receiver is registered, while unregister uses the context passed to it.
 */
package com.belbelix.sdk.mraid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Reports "portrait" or "landscape" on each configuration change while registered.
 */
class OrientationChangeReceiver extends BroadcastReceiver {

    interface OrientationChangeListener {
        void onOrientationChange(@NonNull String orientation);
    }

    @NonNull
    private final OrientationChangeListener listener;
    /**
     * Set while registered, so a second unregister does nothing.
     */
    @Nullable
    private Context context;

    OrientationChangeReceiver(@NonNull OrientationChangeListener listener) {
        this.listener = listener;
    }

    void register(@NonNull Context context) {
        this.context = context;
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    /**
     * Context.unregisterReceiver throws for a receiver that is not registered, so this check keeps
     * repeated or early calls harmless.
     */
    void unregister(@NonNull Context context) {
        if (this.context != null) {
            context.unregisterReceiver(this);
            this.context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The orientation is read from the receiving context's resources, not from the intent. Any
        // value other than landscape, including undefined, is reported as portrait.
        listener.onOrientationChange(context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
    }
}
