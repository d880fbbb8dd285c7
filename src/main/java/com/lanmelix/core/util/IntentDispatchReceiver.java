/*
 * Routes each received broadcast to the subclass's handleReceive, either straight away on the
 * thread that called onReceive or through a message queued on a HandlerThread that each instance
 * starts in its constructor. Subclasses choose which event types are accepted and prepare each
 * callback. Callbacks are stored per event type and identifier as weak references, and dispatch
 * passes an intent to every callback that is still reachable.
 */
package com.lanmelix.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public abstract class IntentDispatchReceiver extends BroadcastReceiver {

    private static final long NAME_KEY;
    private static char[] nameChars;
    /**
     * Outer key is the event type and inner key the caller's identifier. A callback whose referent
     * has been collected keeps its entry until it is unregistered.
     */
    private Map<GenericEventType, Map<String, WeakReference<ICallback<Intent>>>> callbacks;
    /**
     * Overwritten by every accepted broadcast before it is queued, so while a queued event is
     * being handled it can already hold a newer intent.
     */
    private Intent currentIntent;
    private Handler.Callback handlerCallback;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * False by default, so broadcasts are handled on the handler thread.
     */
    private boolean returnOnDefaultThread = false;

    static {
        new Logger();
        NAME_KEY = -3101694234254173358L;
        nameChars = new char[]{};
    }

    // Decodes the prefix used for the handler thread's name.
    private static String threadName() {
        char[] ch = new char[3];
        for (int i = 0; i < 3; i++) {
            char c = nameChars[i];
            char c2 = (char) (i * NAME_KEY);
            ch[i] = (char) (c ^ c2);
        }
        return new String(ch);
    }

    public IntentDispatchReceiver() {
        this.handlerCallback = new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                // Returns true only when handleReceive finished; a throwable goes to the exception
                // manager and false is returned.
                if (msg.obj != null) {
                    try {
                        ReceivedEvent event = (ReceivedEvent) msg.obj;
                        IntentDispatchReceiver.this.handleReceive(event.context, event.intent);
                        return true;
                    } catch (Throwable t) {
                        CaughtExceptionManager.handleException(t);
                    }
                }
                return false;
            }
        };
        this.callbacks = new ConcurrentHashMap();
        Random random = new Random();
        // The suffix is the random value modulo 100, so nextInt() of 1234 gives a suffix of 34.
        this.handlerThread = new HandlerThread(threadName().intern() + (Math.abs(random.nextInt()) % 100));
        this.handlerThread.start();
        // Bound to this thread's looper, so queued broadcasts are handled one at a time in arrival
        // order.
        this.handler = new Handler(this.handlerThread.getLooper(), this.handlerCallback);
    }

    abstract boolean isValidType(GenericEventType type);

    abstract void prepareCallback(GenericEventType type, ICallback<Intent> cb);

    public abstract void registerReceiver(Context context);

    public abstract void unregisterReceiver(Context context);

    abstract void handleReceive(Context context, Intent intent);

    /**
     * Synchronized so that two registrations for the same new type cannot each create an inner
     * map. Reusing an identifier replaces its earlier callback, and an invalid type stores nothing
     * and returns false.
     */
    public final synchronized boolean registerCallback(GenericEventType type, String identifier, ICallback<Intent> cb) {
        if (isValidType(type)) {
            Map<String, WeakReference<ICallback<Intent>>> map = this.callbacks.get(type);
            if (map == null) {
                map = new ConcurrentHashMap();
                this.callbacks.put(type, map);
            }
            // Runs before the callback is stored, so the subclass prepares it before any dispatch
            // can reach it.
            prepareCallback(type, cb);
            map.put(identifier, new WeakReference(cb));
            return true;
        }
        return false;
    }

    /**
     * A null type asks whether any type has entries; entries whose referents were collected still
     * count.
     */
    public boolean hasCallbacks(GenericEventType type) {
        if (type != null) {
            Map map = this.callbacks.get(type);
            return map != null && !map.isEmpty();
        }
        for (Map map : this.callbacks.values()) {
            if (!map.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only if the identifier was present for a valid type.
     */
    public final boolean unregisterCallback(GenericEventType type, String identifier) {
        if (isValidType(type)) {
            Map<String, WeakReference<ICallback<Intent>>> map = this.callbacks.get(type);
            if (map == null) {
                return false;
            }
            if (map.containsKey(identifier)) {
                map.remove(identifier);
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike hasCallbacks, an entry counts only while its callback is still reachable; the type is
     * not checked with isValidType.
     */
    public boolean isRegistered(GenericEventType type, String identifier) {
        Map<String, WeakReference<ICallback<Intent>>> map = this.callbacks.get(type);
        if (map == null) {
            return false;
        }
        if (map.containsKey(identifier) && map.get(identifier).get() != null) {
            return true;
        }
        return false;
    }

    /**
     * Null intents are ignored. An exception from one callback goes to the exception manager and
     * skips the callbacks not yet called for this intent.
     */
    final void dispatch(GenericEventType type, Intent intent) {
        if (intent != null) {
            try {
                Map<String, WeakReference<ICallback<Intent>>> map = this.callbacks.get(type);
                if (map != null) {
                    for (WeakReference<ICallback<Intent>> wr : map.values()) {
                        if (wr.get() != null) {
                            wr.get().onFinished(intent);
                        }
                    }
                }
            } catch (Exception e) {
                CaughtExceptionManager.handleException(e);
            }
        }
    }

    final Intent getCurrentIntent() {
        return this.currentIntent;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with a null context or intent are dropped, and currentIntent keeps its
        // previous value.
        if (intent != null && context != null) {
            this.currentIntent = intent;
            // When the flag is set, handleReceive runs synchronously on the thread that delivered
            // the broadcast.
            if (this.returnOnDefaultThread) {
                handleReceive(context, intent);
            } else if (this.handler != null) {
                Message message = Message.obtain();
                message.obj = new ReceivedEvent(context, intent);
                this.handler.sendMessage(message);
            }
        }
    }

    public void setReturnCallbackOnDefaultThread(boolean returnOnDefaultThread) {
        this.returnOnDefaultThread = returnOnDefaultThread;
    }

    /**
     * Carries the context and intent together through Message.obj to the handler callback.
     */
    final class ReceivedEvent {
        private Context context;
        private Intent intent;

        private ReceivedEvent(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

    }
}
