package com.lanmelix.core.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * In-process broadcasts to {@link LocalMessageReceiver}s, matched by their IntentFilter.
 * A receiver registered again is ignored.
 */
public class LocalMessagesManager {

    private static LocalMessagesManager sInstance;

    private final LocalBroadcastManager mBroadcastManager;
    private final Map<LocalMessageReceiver, BroadcastReceiver> mReceivers = new HashMap<>();

    private LocalMessagesManager(Context context) {
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Keeps only the application context, so the singleton never holds on to an activity passed
     * in.
     */
    public static synchronized LocalMessagesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalMessagesManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void registerReceiver(final LocalMessageReceiver receiver, IntentFilter filter) {
        if (mReceivers.containsKey(receiver)) {
            return;
        }
        // Each receiver gets its own platform BroadcastReceiver; the map keeps it so a repeat
        // registration is detected.
        BroadcastReceiver adapter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(context, intent);
            }
        };
        mReceivers.put(receiver, adapter);
        mBroadcastManager.registerReceiver(adapter, filter);
    }

    /**
     * Returns false when no registered filter matched the intent.
     */
    public boolean sendBroadcast(Intent intent) {
        return mBroadcastManager.sendBroadcast(intent);
    }
}
