/*
 * Stores a long app key, received from a server, in private SharedPreferences, and schedules a
 * one-shot alarm together with the request that fetches that key. scheduleSync gets the
 * AlarmManager through reflection and checks whether a PendingIntent for a flavor-specific action
 * already exists. Only if none exists does it set a TimeService alarm half a day ahead, fill
 * DeviceInfo, and queue a GET request whose headers are the device's basic parameters.
 * TimeSyncCallback receives the response and passes the decoded key back to storeActivation.
 * decode builds each string used here from keyChars, so every stored name and key depends on it.
 */
package com.lanmelix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.network.GetRequestWithByteArrayResponse;
import com.lanmelix.core.network.INetworkManager;
import com.lanmelix.core.network.NetworkManager;
import com.lanmelix.core.util.ContextHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class ActivationTracker {
    static int opCount = 0;

    static int stepCount = 1;

    /**
     * Multiplied by each character's position in decode, so each position is XORed with a
     * different value.
     */
    private static long keyMask = -7189742221737121861L;

    private static char[] keyChars = {

    };

    /**
     * Read by TimeSyncCallback through its owner reference.
     */
    final ILogger logger = new Logger();

    /**
     * Created lazily on the first scheduleSync that reaches the network step, then reused by later
     * calls on this instance.
     */
    private INetworkManager networkManager;

    static void storeActivation(Context context, long appKey) {
        int __step = opCount + 61;
        stepCount = __step % 128;
        if (__step % 2 == 0) {
        }

        // apply() writes asynchronously, so a read right after this call may not yet see the new
        // value on disk.
        SharedPreferences.Editor editor = context.getSharedPreferences(decode(15, 141, (char) 0).intern(), Context.MODE_PRIVATE).edit();
        editor.putLong(decode(15, 156, (char) 0).intern(), appKey);
        editor.apply();
        __step = opCount + 3;
        stepCount = __step % 128;
        if (__step % 2 == 0) {
        }

    }

    /**
     * Output char i is keyChars[offset + i] XORed with i * keyMask, truncated to a char, and then
     * with secret. It reads exactly length entries starting at offset.
     */
    static String decode(int length, int offset, char secret) {
        char[] decoded = new char[length];
        int __step = opCount + 73;
        stepCount = __step % 128;
        if (__step % 2 == 0) {
        }

        for (int i = 0; i < length; ) {
            decoded[i] = (char) (keyChars[offset + i] ^ i * keyMask ^ secret);
            __step = opCount + 123;
            stepCount = __step % 128;
            if (__step % 2 == 0) {
            }

            i++;
        }
        String result = new String(decoded);
        __step = opCount + 83;
        stepCount = __step % 128;
        if (__step % 2 != 0) {
        }

        return result;
    }

    final void scheduleSync(final Context context) {
        String serviceName = decode(5, 0, (char) 0).intern();
        Object service;
        try {
            service = Class.forName(decode(23, 5, '\ua31e').intern())
                    .getMethod(decode(16, 28, '\u7a1c').intern(), String.class)
                    .invoke(context, new Object[]{serviceName});
        } catch (Throwable e) {
            // Unwrap reflective failures and rethrow the underlying problem unchecked
            Throwable cause = e.getCause();
            if (cause != null) {
                // Reflective invoke wraps the callee's exception in InvocationTargetException, so
                // the cause is rethrown to surface the original failure.
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        AlarmManager alarmManager = (AlarmManager) service;
        if (alarmManager != null) {
            Intent checkIntent = new Intent(SdkManager.getFlavorName() + decode(12, 44, '\ub281').intern());
            // FLAG_NO_CREATE returns null instead of creating an intent, so this only tests for an
            // existing pending service intent matching the action.
            boolean scheduled = PendingIntent.getService(context, 0, checkIntent, PendingIntent.FLAG_NO_CREATE) != null;
            int __step;
            if (scheduled) {
                __step = opCount + 87;
                stepCount = __step % 128;
                if (__step % 2 == 0) {
                }
            }

            if (!scheduled) {
                PendingIntent pending = PendingIntent.getService(context, 1, new Intent(context, TimeService.class), 0);
                long triggerMs = System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY;
                // From API 23, setExactAndAllowWhileIdle fires on time even in Doze. On API 19 to
                // 22, setExact is needed because set became inexact from KitKat. Below 19, set is
                // already exact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMs, pending);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerMs, pending);
                    __step = stepCount + 59;
                    opCount = __step % 128;
                    if (__step % 2 != 0) {
                    }

                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerMs, pending);

                }

                EndpointConstants endpoints = new ConstantsProvider();
                String url = endpoints.getBaseUrl() + endpoints.getActivationPath();
                // Concatenating a null path would give a URL ending in "null", so the request is
                // only built when the path is non-null.
                if (endpoints.getActivationPath() != null) {
                    GetRequestWithByteArrayResponse request = new GetRequestWithByteArrayResponse(url, new TimeSyncCallback(this, context), false);
                    try {
                        DeviceInfo profile = DeviceInfo.getInstance();
                        profile.setContext(new ContextHelper(context));
                        profile.setAppKey(MetaDataVerifier.getValidatedValue(context));
                        profile.setPreferences(SdkManager.getPreferences(context));
                        request.setRequestHeaders(DeviceInfo.getInstance().getBasicParams());

                    } catch (IllegalAccessException e) {
                        // If DeviceInfo cannot be filled, nothing is queued, but the alarm set
                        // above stays scheduled.
                        CaughtExceptionManager.handleException(e);
                        return;

                    }
                    try {
                        if (this.networkManager == null) {
                            this.networkManager = NetworkManager.createInstance(decode(4, 137, (char) 0).intern());
                        }

                        if (this.networkManager != null) {
                            __step = opCount + 37;
                            stepCount = __step % 128;
                            if (__step % 2 == 0) {
                            }

                            if (!this.networkManager.isStarted()) {
                                CountDownLatch latch = new CountDownLatch(1);
                                this.networkManager.start(context, new StartListener(this, latch));
                                // Waits up to 10 seconds for StartListener to count down. The
                                // request is queued below whether the start finished or the wait
                                // timed out.
                                latch.await(10, TimeUnit.SECONDS);
                            }
                        }

                        if (this.networkManager != null) {
                            this.networkManager.addToRequestQueue(request);

                        }

                    } catch (InterruptedException e) {
                        CaughtExceptionManager.handleException(e);

                    }

                }

            }

        }

    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked throwable passes through without being
        // declared. The RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
