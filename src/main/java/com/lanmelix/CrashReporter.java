/*
 * Records uncaught crashes as reports built from the throwable and from app and device details,
 * and either caches them or passes them to CaughtExceptionManager. getInstance creates one shared
 * instance, whose constructor fills static app and device fields by reflection and sets up the
 * item cache and the ignored package set. setPreferences and refreshEnabled configure it, and
 * start builds the report URL and creates a SelectiveExceptionHandler with the listener and those
 * packages. When that handler reports a crash, the listener builds the report, converts it to
 * JSON, stores it or hands it on, records the crash in preferences, pauses, and ends the process.
 */
package com.lanmelix;

import android.content.Context;
import android.os.Build;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.Exceptions.SelectiveExceptionHandler;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.storage.ISharedPreferences;
import com.lanmelix.core.util.JsonHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class CrashReporter {
    // Counters that drive the branch conditions throughout this class.
    static int mixCounter = 0;
    static int mixSeed = 1;
    private static char[] encodedChars = {};
    /**
     * Mixed into every character by decodeString, together with the character's index and the
     * caller's seed.
     */
    private static long decodeKey = 91454562185015627L;

    // Decodes length chars of encodedChars starting at offset.
    static String decodeString(int length, int offset, char seed) {
        int counter = mixSeed + 17;
        mixCounter = counter % 128;
        char[] result;
        if (counter % 2 != 0) {
            result = new char[length];
            for (int i = 1; i < length; i++) {
                result[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ seed);
            }
        } else {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ seed);
            }
        }
        String decoded = new String(result);
        counter = mixCounter + 67;
        mixSeed = counter % 128;
        return decoded;
    }

    final static ILogger logger = new Logger();
    private static String appVersionCode = null;
    private static String appVersionName = null;
    private static String appId = null;
    private static String osVersion = null;
    private static String deviceModel = null;
    private static String deviceManufacturer = null;

    /**
     * Gates caching in the listener; while false, each crash is wrapped and passed to
     * CaughtExceptionManager instead of being cached. Only refreshEnabled changes it.
     */
    boolean enabled = false;
    ISharedPreferences preferences;
    /**
     * Static, so one cache is shared by all instances and created only while still null.
     */
    static ItemCache itemCache;
    private Set<String> ignoredPackages;
    WeakReference<Context> contextRef;
    /**
     * Set by start and passed to cacheItem as the destination for each cached report.
     */
    String reportUrl;
    private SelectiveExceptionHandler exceptionHandler;
    private boolean started = false;
    /**
     * Callback given to the SelectiveExceptionHandler that start creates; its
     * traceUncaughtException runs the whole crash path.
     */
    private SelectiveExceptionHandler.Listener listener = new SelectiveExceptionHandler.Listener() {
        private static int mixCounter = 0;
        private static int mixSeed = 1;
        private static char[] decodeTable = {};
        private static int decodeOffset = 51;
        private static boolean decodeEnabled = true;
        private static boolean decodeSwitch = true;

        // When decodeEnabled holds, reads the text's bytes from last to first, adds 127 to each
        // byte to index decodeTable, and subtracts decodeOffset. For example, a zero byte at the
        // end yields decodeTable[127] - 51 as the first char. Any throwable is rethrown unchanged
        // through rethrow.
        private static String decodeText(String text) {
            try {
                int counter = mixSeed + 89;
                mixCounter = counter % 128;
                byte[] textBytes;
                char[] key;
                int offset;
                boolean enabled;
                if (counter % 2 != 0) {
                    textBytes = text.getBytes("");
                    key = decodeTable;
                    offset = decodeOffset;
                    enabled = decodeEnabled;
                    Object o = null;
                    o.hashCode();
                } else {
                    textBytes = text.getBytes("");
                    key = decodeTable;
                    offset = decodeOffset;
                    enabled = decodeEnabled;
                }
                if (enabled) {
                    int length = textBytes.length;
                    char[] decoded = new char[length];
                    for (int i = 0; i < length; i++) {
                        counter = mixCounter + 115;
                        mixSeed = counter % 128;
                        decoded[i] = (char) (key[textBytes[length - 1 - i] + 127] - offset);
                    }
                    return new String(decoded);
                }
                // Only reached while decodeEnabled is false.
                if (decodeSwitch) {
                    counter = mixCounter + 63;
                    mixSeed = counter % 128;
                    int length = ((Object[]) null).length;
                    char[] resultChars = new char[length];
                    for (int i = counter % 2 == 0 ? 1 : 0; i < length; i++) {
                        resultChars[i] = (char) (key[((char[]) null)[length - 1 - i] - 127] - offset);
                    }
                    return new String(resultChars);
                }
                int length = ((Object[]) null).length;
                char[] resultChars = new char[length];
                int i = 0;
                while (i < length) {
                    counter = mixCounter + 27;
                    mixSeed = counter % 128;
                    if (counter % 2 == 0) {
                        resultChars[i] = (char) (key[((int[]) null)[length * i] - 110] % offset);
                        i += 31;
                    } else {
                        resultChars[i] = (char) (key[((int[]) null)[length - 1 - i] - 127] - offset);
                        i++;
                    }
                }
                return new String(resultChars);
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        @Override
        public final void traceUncaughtException(Thread thread, Throwable e) {
            int counter = mixCounter + 19;
            mixSeed = counter % 128;
            try {
                // Builds the report map before anything else, so the stack trace and app details
                // are captured even if later steps fail.
                Map<String, Object> map = buildReport(e);
                try {
                    JSONObject object = JsonHelper.toJSON(map);
                    decodeText("").intern();
                    (new Object[1])[0] = object.toString();
                    // Caching needs both the enabled flag and a cache; if the constructor's cache
                    // creation failed, itemCache stays null and this falls to the else branch.
                    if (enabled && itemCache != null) {
                        counter = mixCounter + 19;
                        mixSeed = counter % 128;
                        if (counter % 2 == 0) {
                            itemCache.cacheItem(object.toString(), reportUrl);
                            int unused = 51 / 0;
                        } else {
                            itemCache.cacheItem(object.toString(), reportUrl);
                        }
                    } else {
                        decodeText("").intern();
                        String message = decodeText("").intern();
                        counter = mixSeed + 61;
                        mixCounter = counter % 128;
                        Throwable wrapped;
                        try {
                            // Reflectively builds the same object as new Exception(message, e),
                            // keeping the crash as the cause. If the constructor call fails, the
                            // catch rethrows the underlying cause when there is one, so the real
                            // error surfaces instead of the reflection wrapper.
                            wrapped = (Throwable) Exception.class
                                    .getDeclaredConstructor(String.class, Throwable.class)
                                    .newInstance(message, e);
                        } catch (Throwable th) {
                            Throwable cause = th.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw th;
                        }
                        CaughtExceptionManager.handleException(wrapped);
                    }
                    if (contextRef != null) {
                        counter = mixSeed + 117;
                        mixCounter = counter % 128;
                        boolean hasContext;
                        if (counter % 2 == 0) {
                            hasContext = contextRef.get() != null;
                        } else {
                            Object context = contextRef.get();
                            int length = ((Object[]) null).length;
                            hasContext = context != null;
                        }
                        if (hasContext) {
                            decodeText("").intern();
                            (new Object[1])[0] = "";
                        }
                    }
                    // Keeps the crashing thread alive for 1.5 seconds before the process is ended
                    // below.
                    Thread.sleep(1500L);
                } catch (JSONException ex) {
                    CaughtExceptionManager.handleException(ex);
                    decodeText("").intern();
                    return;
                } catch (OutOfMemoryError ex) {
                    CaughtExceptionManager.handleException(ex);
                    decodeText("").intern();
                    return;
                } finally {
                    recordCrash();
                }
            } catch (Throwable th) {
                decodeText("").intern();
            }
            // Terminates the process once the crash has been handled.
            android.os.Process.killProcess(android.os.Process.myPid());
            // Runs if killProcess has not yet ended the process, exiting with status 10.
            System.exit(10);
        }

        // Lets any Throwable, checked or not, be thrown from a method that does not declare it.
        // The cast to T is erased, so the original object is thrown as is, and the return type
        // lets callers write throw rethrow(th).
        private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
            throw (T) x;
        }
    };
    private static CrashReporter instance = null;

    static {
        int counter = mixCounter + 41;
        mixSeed = counter % 128;
    }

    /**
     * Private; instances come only from getInstance.
     */
    private CrashReporter(Context context) {
        if (itemCache == null) {
            try {
                // An IOException here leaves itemCache null, so later crashes are not cached.
                itemCache = new ItemCache(context, decodeString(3, 0, '\0').intern());
            } catch (IOException e) {
            }
        }
        ignoredPackages = new HashSet<>();
        // This class's own package goes into the set given to SelectiveExceptionHandler in start.
        ignoredPackages.add(getClass().getPackage().getName());
        ignoredPackages.add(decodeString(23, 13, '\0').intern());
        // Keeps only the application context, weakly, so this long-lived singleton does not hold
        // an activity or the application alive.
        contextRef = new WeakReference<>(context.getApplicationContext());
        Object receiver;
        Object name;
        Object info;
        try {
            // Calls two no-argument methods on the context, then a method on the first result that
            // takes the second result and flag 0. Any failure returns early, leaving every static
            // app and device field null.
            receiver = Class.forName(decodeString(23, 91, '\0').intern())
                    .getMethod(decodeString(17, 114, '\ueec1').intern())
                    .invoke(context);
            name = Class.forName(decodeString(23, 91, '\0').intern())
                    .getMethod(decodeString(14, 131, '\0').intern())
                    .invoke(context);
            info = Class.forName(decodeString(33, 145, '\ua659').intern())
                    .getMethod(decodeString(14, 178, '\u1f1b').intern(), String.class, int.class)
                    .invoke(receiver, name, 0);
        } catch (Throwable e) {
            return;
        }
        try {
            // The fields are set in order, so a failure partway leaves the later ones, including
            // the Build values, null.
            appId = (String) Class.forName(decodeString(30, 192, '\0').intern())
                    .getField(decodeString(11, 222, '\u384c').intern()).get(info);
            appVersionCode = String.valueOf(Class.forName(decodeString(30, 192, '\0').intern())
                    .getField(decodeString(11, 233, '\ua24a').intern()).getInt(info));
            appVersionName = (String) Class.forName(decodeString(30, 192, '\0').intern())
                    .getField(decodeString(11, 244, '\ua766').intern()).get(info);
            osVersion = Build.VERSION.RELEASE;
            deviceModel = Build.MODEL;
            deviceManufacturer = Build.MANUFACTURER;
        } catch (Throwable e) {
        }
    }

    /**
     * Writes the stack trace into a StringWriter and stores it with the time, app and device
     * fields, a fresh random UUID and two DeviceInfo values under eleven keys. Values can be null
     * if the constructor failed, which HashMap accepts. An exception partway is swallowed, and the
     * partly filled map is returned.
     */
    private static Map<String, Object> buildReport(Throwable e) {
        Map<String, Object> report = new HashMap();
        try {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            report.put(decodeString(4, 323, '\ue346').intern(), new Date());
            report.put(decodeString(7, 327, '\u3ccb').intern(), appId);
            report.put(decodeString(10, 334, '\u5fb0').intern(), sw.toString());
            report.put(decodeString(12, 344, '\ufc48').intern(), appVersionCode);
            report.put(decodeString(8, 356, '\0').intern(), appVersionName);
            report.put(decodeString(2, 364, '\uae7d').intern(), osVersion);
            report.put(decodeString(4, 366, '\u7612').intern(), deviceManufacturer);
            report.put(decodeString(5, 370, '\u37c2').intern(), deviceModel);
            report.put(decodeString(4, 375, '\0').intern(), UUID.randomUUID().toString());
            report.put(decodeString(3, 379, '\0').intern(), DeviceInfo.getInstance().getDeviceIdHash());
            report.put(decodeString(11, 382, '\0').intern(), DeviceInfo.getInstance().getProtocolVersion());
        } catch (Exception e2) {
        }
        int i2 = mixSeed + 55;
        mixCounter = i2 % 128;
        return report;
    }

    // Stores the crash time and increments the stored crash count.
    private void recordCrash() {
        if (preferences != null) {
            int counter = mixCounter + 79;
            mixSeed = counter % 128;
            preferences.putLong(decodeString(7, 255, '\uf928').intern(), System.currentTimeMillis());
            int count = preferences.getInt(decodeString(8, 262, '\u7a18').intern(), 0).intValue();
            (new Object[1])[0] = String.valueOf(count);
            preferences.putInt(decodeString(8, 262, '\u7a18').intern(), count + 1);
        }
        int counter = mixCounter + 1;
        mixSeed = counter % 128;
    }

    /**
     * Supplies the store that recordCrash writes to; until it is called, crashes are not counted.
     */
    final void setPreferences(ISharedPreferences preferences) {
        int counter = mixSeed + 77;
        mixCounter = counter % 128;
        if (counter % 2 != 0) {
            this.preferences = preferences;
            int unused = 35 / 0;
        } else {
            this.preferences = preferences;
        }
    }

    /**
     * True only after a start call has created the exception handler.
     */
    final boolean isStarted() {
        int counter = mixSeed + 95;
        mixCounter = counter % 128;
        boolean z = this.started;
        counter = mixSeed + 71;
        mixCounter = counter % 128;
        return z;
    }

    /**
     * Only a config that has the key changes the flag: a value of 1 sets enabled to true, and any
     * other value, such as 2, sets it to false. Without the key, enabled keeps its value. A
     * throwable, for example from a missing integer, goes to CaughtExceptionManager and leaves the
     * flag unchanged.
     */
    final void refreshEnabled(ExtrasBundle config) {
        try {
            int i;
            if (config.hasKey(decodeString(3, 65, '\0').intern())) {
                i = 'G';
            } else {
                i = 'B';
            }
            boolean z = false;
            switch (i) {
                case 'B':
                    return;
                case 'G':
                    int counter = mixCounter + 27;
                    mixSeed = counter % 128;
                    if (1 == config.getInteger(decodeString(3, 65, '\0').intern()).intValue()) {
                        counter = mixSeed + 25;
                        mixCounter = counter % 128;
                        z = true;
                    } else {
                        counter = mixCounter + 57;
                        mixSeed = counter % 128;
                    }
                    this.enabled = z;
                    return;
                default:
                    return;
            }
        } catch (Throwable th) {
            CaughtExceptionManager.handleException(th);
        }
    }

    /**
     * Works only while not started, so repeated calls keep the first URL and handler. The URL is
     * the base plus the path, so a base "A" and path "/b" give "A/b". If creating the handler
     * throws, started stays false and a later call retries, though reportUrl may already be set.
     */
    final void start(EndpointConstants endpoints) {
        int counter = mixCounter + 75;
        mixSeed = counter % 128;
        if (!this.started) {
            try {
                this.reportUrl = new StringBuilder(String.valueOf(endpoints.getBaseUrl())).append(endpoints.getCrashReportPath()).toString();
                this.exceptionHandler = new SelectiveExceptionHandler(this.listener, this.ignoredPackages);
                this.started = true;
            } catch (Throwable th) {
                return;
            }
            counter = mixSeed + 117;
            mixCounter = counter % 128;
        }
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    static CrashReporter getInstance(Context context) {
        int counter = mixCounter + 51;
        mixSeed = counter % 128;
        if (instance == null) {
            instance = new CrashReporter(context);
            counter = mixCounter + 9;
            mixSeed = counter % 128;
        }
        return instance;
    }
}
