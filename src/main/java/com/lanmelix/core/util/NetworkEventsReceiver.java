package com.lanmelix.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.log.Logger;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This Receiver keeps track of the device's connection state.
 * At every connection-Change an Event will be dispatched with a GenericEventType. It needs to be
 * registered to start and can be unregistered again.
 */
public class NetworkEventsReceiver extends IntentDispatchReceiver {

    // Character table and key used to decode the embedded strings
    private static char[] encodedChars;
    private static long decodeKey;

    // These booleans hold the current state of the device's connection
    private AtomicBoolean wifiConnected = new AtomicBoolean(false);
    private AtomicBoolean mobileConnected = new AtomicBoolean(false);

    // Remember if this Receiver has been registered
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    static {
        try {
            char[] chars = new char[815];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 815);
            encodedChars = chars;
            decodeKey = -7295555972193245554L;
            new Logger();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public NetworkEventsReceiver(Context ctx)
    {
        try {
            // Get this from the Connectivity-Manager
            String invokeArg = decode(12, 23, '\u49b9').intern();
            Object result;
            try {
                Object[] args = {invokeArg};
                result = Class.forName(decode(23, 35, '\ud451').intern())
                        .getMethod(decode(16, 58, '\uc80e').intern(), String.class).invoke(ctx, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            ConnectivityManager cm = (ConnectivityManager) result;
            NetworkInfo info = cm.getActiveNetworkInfo();

            // Get the current Connection-State from that; no active network leaves it at not connected
            if (info != null) {
                updateConnectionState(info.toString());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * This method evaluates the state of the network and will save that.
     * @param networkInfo Text description of the network info
     */
    private void updateConnectionState(String networkInfo)
    {
        // Get the Generic-EventType for this NetworkInfo
        GenericEventType type = parseEventType(networkInfo);

        if (type != null) {
            switch(type) {
                case ConnectedByWiFi:
                    wifiConnected.set(true);
                    mobileConnected.set(false);
                    break;
                case ConnectedByMobile:
                    wifiConnected.set(false);
                    mobileConnected.set(true);
                    break;
                case NotConnected:
                    wifiConnected.set(false);
                    mobileConnected.set(false);
                    break;
            }
        }
    }

    /**
     * Decodes a string from the embedded character table.
     */
    private static String decode(int length, int offset, char key) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(result);
    }

    /**
     * This method maps the text of a network info to a GenericEventType.
     * @param networkInfo Text description of the network info
     * @return The matching type, or null if none matches
     */
    private static GenericEventType parseEventType(String networkInfo) {
        String lowercased = networkInfo.toLowerCase(Locale.US);
        if (lowercased.contains(decode(19, 403, '\u2f05').intern())) {
            if (lowercased.contains(decode(4, 478, '\0').intern()))
                return GenericEventType.ConnectedByWiFi;

            return GenericEventType.ConnectedByMobile;
        }
        if (lowercased.contains(decode(25, 612, '\0').intern()))
            return GenericEventType.NotConnected;

        return null;
    }

    @Override
    final void prepareCallback(GenericEventType type, ICallback<Intent> callback)
    {
        switch(type) {
            case ConnectedByWiFi:
                if(wifiConnected.get())
                    callback.onFinished(getCurrentIntent());
                break;
            case ConnectedByMobile:
                if(mobileConnected.get())
                    callback.onFinished(getCurrentIntent());
                break;
            case NotConnected:
                if(!wifiConnected.get() && !mobileConnected.get())
                    callback.onFinished(getCurrentIntent());
                break;
            case AllNetworkEvents:
                callback.onFinished(getCurrentIntent());
                break;
        }
    }

    @Override
    public boolean hasCallbacks(GenericEventType type) {
        return super.hasCallbacks(type);
    }

    @Override
    public boolean isRegistered(GenericEventType type, String qualifier) {
        return super.isRegistered(type, qualifier);
    }

    /**
     * Only certain EventTypes are allowed.
     * @param type The GenericEventType to check
     * @return True if the eventType is valid to pass around
     */
    @Override
    final boolean isValidType(GenericEventType type)
    {
        switch(type) {
            case ConnectedByMobile:
            case ConnectedByWiFi:
            case NotConnected:
            case AllNetworkEvents:
                return true;
        }
        return false;
    }

    @Override
    final void handleReceive(Context ctx, Intent intent) {
        try {
            if (intent.getAction().equals(decode(36, 104, '\u3cd2').intern())) {
                Bundle extras = intent.getExtras();
                String state = extras.get(decode(11, 238, '\0').intern()).toString();
                if (state != null) {

                    updateConnectionState(state);

                    if (mobileConnected.get()) {
                        wifiConnected.set(false);
                        mobileConnected.set(true);

                        // Dispatch the matching event types
                        dispatch(GenericEventType.ConnectedByMobile, intent);
                        dispatch(GenericEventType.AllNetworkEvents, intent);
                    } else if (wifiConnected.get()) {
                        wifiConnected.set(true);
                        mobileConnected.set(false);

                        // Dispatch the matching event types
                        dispatch(GenericEventType.ConnectedByWiFi, intent);
                        dispatch(GenericEventType.AllNetworkEvents, intent);
                    } else {
                        wifiConnected.set(false);
                        mobileConnected.set(false);

                        // Dispatch the matching event types
                        dispatch(GenericEventType.NotConnected, intent);
                        dispatch(GenericEventType.AllNetworkEvents, intent);
                    }
                }
            }
        } catch (Throwable t) {
            CaughtExceptionManager.handleException(t);
        }
    }

    /**
     * Register this Receiver at the App.
     * @param ctx The Context to register at
     */
    @Override
    public void registerReceiver(Context ctx) {

        // Exit if already registered
        if (receiverRegistered.get())
            return;
        try {
            receiverRegistered.set(true);
            ctx.registerReceiver(this, new IntentFilter(decode(36, 104, '\u3cd2').intern()));
        } catch (Throwable t) {
            CaughtExceptionManager.handleException(t);
            receiverRegistered.set(false);
        }

    }

    @Override
    public void setReturnCallbackOnDefaultThread(boolean value) {
        super.setReturnCallbackOnDefaultThread(value);
    }

    @Override
    public void unregisterReceiver(Context ctx) {

        // Exit if not registered
        if (receiverRegistered.get()) {

            try {

                // Unregister this Receiver
                ctx.unregisterReceiver(this);
                receiverRegistered.set(false);
            } catch (Throwable t) {
                CaughtExceptionManager.handleException(t);
                receiverRegistered.set(false);
            }
        }
    }

    // Rethrows any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
