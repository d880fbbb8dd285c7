/*
 * Carries interstitial show, hide, click and error events through LocalBroadcastManager, from the
 * static broadcast methods to a Listener. The constructor registers the instance for all four
 * actions at once, onReceive maps each action to one Listener method, and unregister removes the
 * registration. The intents carry only an action, so every registered instance receives every
 * event sent in the process.
 */
package com.belbelix.sdk.mraid;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

@SuppressLint("Registered")
public class MRAIDBroadcastReceiver extends BroadcastReceiver {

    public interface Listener {

        void mraidInterstitialShow();

        void mraidInterstitialHide();

        void mraidInterstitialClick();

        void mraidInterstitialError();
    }

    @NonNull
    private static final String ACTION_INTERSTITIAL_HIDE = "com.belbelix.action.interstitial.hide";

    @NonNull
    private static final String ACTION_INTERSTITIAL_SHOW = "com.belbelix.action.interstitial.show";

    @NonNull
    private static final String ACTION_INTERSTITIAL_CLICK = "com.belbelix.action.interstitial.click";

    @NonNull
    private static final String ACTION_INTERSTITIAL_ERROR = "com.belbelix.action.interstitial.error";

    @Nullable
    private final Listener listener;

    /**
     * Held only while the receiver is registered; unregister clears it.
     */
    @Nullable
    private Context context;

    /**
     * Registration is a side effect of construction, so each instance needs one unregister call to
     * stop receiving events.
     */
    public MRAIDBroadcastReceiver(@NonNull Context context, @Nullable Listener listener) {
        this.context = context;
        this.listener = listener;

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_INTERSTITIAL_SHOW);
        intentFilter.addAction(ACTION_INTERSTITIAL_HIDE);
        intentFilter.addAction(ACTION_INTERSTITIAL_CLICK);
        intentFilter.addAction(ACTION_INTERSTITIAL_ERROR);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    private static void broadcastAction(@NonNull Context context, @NonNull String action) {
        // Senders go through the application context and reach receivers registered with any
        // context in the same process.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(action));
    }

    static void broadcastClick(@NonNull Context context) {
        broadcastAction(context, ACTION_INTERSTITIAL_CLICK);
    }

    static void broadcastError(@NonNull Context context) {
        broadcastAction(context, ACTION_INTERSTITIAL_ERROR);
    }

    static void broadcastHide(@NonNull Context context) {
        broadcastAction(context, ACTION_INTERSTITIAL_HIDE);
    }

    static void broadcastShow(@NonNull Context context) {
        broadcastAction(context, ACTION_INTERSTITIAL_SHOW);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener the receiver stays registered but ignores every intent. Unknown
        // actions are ignored as well.
        if (listener != null) {
            final String action = intent.getAction();
            if (ACTION_INTERSTITIAL_SHOW.equals(action)) {
                listener.mraidInterstitialShow();
            } else if (ACTION_INTERSTITIAL_HIDE.equals(action)) {
                listener.mraidInterstitialHide();
            } else if (ACTION_INTERSTITIAL_CLICK.equals(action)) {
                listener.mraidInterstitialClick();
            } else if (ACTION_INTERSTITIAL_ERROR.equals(action)) {
                listener.mraidInterstitialError();
            }
        }
    }

    public void unregister() {
        // The null check makes a second unregister call do nothing.
        if (null != context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            context = null;
        }
    }
}
