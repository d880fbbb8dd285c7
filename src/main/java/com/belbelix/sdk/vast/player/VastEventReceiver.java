/*
 * Relays VAST playback events between parts of the SDK through EventManager. The static send
 * methods publish a Bundle carrying an event-type string under one shared action. A single static
 * receiver, registered by subscribe for that action, maps each type back to a Callback method in
 * onReceive. Only one callback is active at a time: subscribe does nothing while a receiver
 * exists, until unsubscribe clears it. subscribe and unsubscribe are marked @UiThread, and the
 * static field has no other guard.
 */
package com.belbelix.sdk.vast.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.EventSubscriber;

import java.util.Collections;

public class VastEventReceiver implements EventSubscriber {

    /**
     * These five strings are the values sent in the Bundle and matched in onReceive, so a sender
     * and the switch must use the same constant.
     */
    @VisibleForTesting
    @NonNull
    static final String CLICKED = "clicked";

    @VisibleForTesting
    @NonNull
    static final String CLOSED = "closed";

    @VisibleForTesting
    @NonNull
    static final String COMPLETED = "completed";

    @VisibleForTesting
    @NonNull
    static final String ERROR = "error";

    @VisibleForTesting
    @NonNull
    static final String STARTED = "started";

    /**
     * The one action under which events are published and under which the receiver subscribes.
     */
    @NonNull
    private static final String ACTION_NATIVE_AD_VAST_EVENTS = "com.belbelix.sdk.vast.player.action.VAST_EVENTS";

    @NonNull
    private static final String EXTRA_EVENT_TYPE = "com.belbelix.sdk.vast.player.extra.EVENT_TYPE";

    /**
     * Non-null exactly while a receiver is registered with EventManager.
     */
    @Nullable
    private static VastEventReceiver instance;

    @NonNull
    private final Callback callback;

    /**
     * Builds a receiver without registering it; only subscribe registers one.
     */
    @VisibleForTesting
    VastEventReceiver(@NonNull Callback callback) {
        this.callback = callback;
    }

    public static void sendClicked(@NonNull Context context) {
        sendEvent(context, CLICKED);
    }

    public static void sendClosed(@NonNull Context context) {
        sendEvent(context, CLOSED);
    }

    public static void sendCompleted(@NonNull Context context) {
        sendEvent(context, COMPLETED);
    }

    public static void sendError(@NonNull Context context) {
        sendEvent(context, ERROR);
    }

    /**
     * Builds a new Bundle for each event, carrying only the type under EXTRA_EVENT_TYPE.
     */
    private static void sendEvent(@NonNull Context context, @NonNull String type) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_EVENT_TYPE, type);
        EventManager.getInstance().publish(context, ACTION_NATIVE_AD_VAST_EVENTS, bundle);
    }

    public static void sendStarted(@NonNull Context context) {
        sendEvent(context, STARTED);
    }

    @UiThread
    public static void subscribe(@NonNull Callback callback) {
        // A callback passed while already subscribed is silently ignored. For example,
        // subscribe(a) and then subscribe(b) keeps delivering to a.
        if (instance == null) {
            instance = new VastEventReceiver(callback);
            EventManager.getInstance().subscribe(instance, Collections.singletonList(ACTION_NATIVE_AD_VAST_EVENTS));
        }
    }

    @UiThread
    public static void unsubscribe() {
        if (instance != null) {
            // Unregisters before clearing the field, so a later subscribe can register a fresh
            // receiver with a new callback.
            EventManager.getInstance().unsubscribe(instance);
            instance = null;
        }
    }

    @Override
    public void onReceive(@NonNull Context context, @Nullable String action, @Nullable Bundle extra) {
        // Messages without an action or extras are logged and dropped, and the action is not
        // compared any further.
        if (action == null || extra == null) {
            Logger.debug("NativeVastEventReceiver received empty message");
            return;
        }

        String eventType = extra.getString(EXTRA_EVENT_TYPE);
        if (eventType == null) {
            Logger.debug("NativeVastEventReceiver received empty event type");
            return;
        }
        // The match is exact and case-sensitive. A type outside the five constants is logged as an
        // error and no callback runs.
        switch (eventType) {
            case CLICKED:
                callback.clicked();
                break;
            case COMPLETED:
                callback.completed();
                break;
            case STARTED:
                callback.started();
                break;
            case CLOSED:
                callback.closed();
                break;
            case ERROR:
                callback.error();
                break;
            default:
                Logger.error("Unknown event [" + eventType + "]");
                break;
        }
    }

    /**
     * One method per event type, each called from onReceive when its type arrives.
     */
    public interface Callback {

        void clicked();

        void closed();

        void completed();

        void error();

        void started();
    }
}
