/*
 * Gathers device and app attributes and identifiers into parameter maps, held by a lazily created
 * singleton. Callers supply an app key, a context and a preference store through the setters
 * first; both map builders refuse to run without the key and the context. The device hash and the
 * UUID are computed on first use and then cached on the instance. Map keys, preference names and
 * other text constants are produced at run time by decodeString from one static character table.
 */
package com.lanmelix;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanmelix.core.Exceptions.ExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.storage.ISharedPreferences;
import com.lanmelix.core.storage.SecuredPreferences;
import com.lanmelix.core.util.IContext;
import com.lanmelix.core.util.NetworkOperatorUtil;
import com.lanmelix.core.util.Utility;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class DeviceInfo {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static DeviceInfo instance = null;
    private ISharedPreferences preferences;
    /**
     * Cache for getDeviceIdHash; once set, the setting is never read again.
     */
    private String deviceIdHash = null;
    /**
     * Cache for getDeviceUuid, filled from preferences, the older store or a new random UUID.
     */
    private String deviceUuid = null;
    private String appKey;
    private IContext context;
    private JobTracker deviceTracker;
    /**
     * Set by setContext to a folder path under the app's files directory.
     */
    private String storagePath;

    /**
     * Packed characters that decodeString slices by offset and length; strings start at offsets
     * from 0 up to 680.
     */
    private static final char[] decodeTable;

    private static long decodeKey;

    static {
        try {
            String encoded = "";
            byte[] raw = encoded.getBytes("ISO-8859-1");
            char[] temp = new char[755];
            // The byte array is read as big-endian UTF-16 code units, two bytes per char, so
            // filling 755 chars needs 1510 bytes.
            ByteBuffer.wrap(raw).asCharBuffer().get(temp, 0, 755);
            decodeTable = temp;
            decodeKey = 6199549304570642466L;
            new Logger();
        } catch (java.io.UnsupportedEncodingException e) {
            // A failure here leaves the class unusable, since every decoded constant depends on
            // this table.
            throw new ExceptionInInitializerError(e);
        }
    }

    private DeviceInfo() {
    }

    //region ROOT CHECK
    private static boolean isRooted() {
        // Returns true as soon as any of the eight decoded directories, joined with the same
        // decoded suffix, names an existing file.
        String[] paths = new String[8];
        paths[0] = decodeString(6, 452, (char)0xe908);
        paths[1] = decodeString(12, 458, (char)0x0000);
        paths[2] = decodeString(13, 470, (char)0x0000);
        paths[3] = decodeString(17, 483, (char)0x0ecd);
        paths[4] = decodeString(16, 500, (char)0x0000);
        paths[5] = decodeString(16, 516, (char)0x0000);
        paths[6] = decodeString(21, 532, (char)0xd85c);
        paths[7] = decodeString(12, 553, (char)0xd316);
        for (int i = 0; i < 8; i++) {
            String sysPath = paths[i];
            File suFile = new File(sysPath + decodeString(2, 565, (char)0x546d));
            if (suFile.exists()) {
                return true;
            }
        }
        return false;
    }
    // endregion


    private PreferenceHelper.IdResult loadSimState() {
        try {
            // Any exception, including a null context, makes this return null, and getFullParams
            // then leaves out the tracking fields.
            return PreferenceHelper.fetchIdInfo(context.getContext());
        } catch (Exception ex) {
            return null;
        }
    }


    protected static String getModel() {
        return android.os.Build.MODEL;
    }

    // region PROTOCOL
    protected static String getProtocolVersion() {
        return decodeString(3, 330, (char)0x0000);
    }

    // endregion

    // region IDENTIFICATION

    private static String getSdkVersion() {
        return decodeString(7, 333, (char)0x0000);
    }

    /**
     * Reads a value from the older preference file. Plainly stored values are read directly,
     * anything else is looked up through the encrypted wrapper. With {@code consume} the entry is removed.
     */
    private static String readStoredValue(Context context, String key, boolean consume) {
        String value;
        SharedPreferences primaryStore;
        SecureUtility crypto;
        SecuredPreferences sPrefs;
        // Private preference file under a decoded name, separate from the store passed to
        // setPreferences.
        primaryStore = context.getSharedPreferences(decodeString(15, 597, (char)0x51b0), Context.MODE_PRIVATE);
        if (primaryStore.contains(key)) {
            value = primaryStore.getString(key, null);
            if (value != null && consume) {
                // commit writes synchronously, so the entry is gone before the value is returned.
                primaryStore.edit().remove(key).commit();
            }
            return value;
        }
        crypto = new SecureUtility(decodeString(11, 680, (char)0x0000));
        sPrefs = new SecuredPreferences(primaryStore, crypto, true);
        value = sPrefs.getString(key, null);
        if (value != null) {
            if (consume) {
                sPrefs.removeValue(key);
            }
        }
        return value;
    }

    /**
     * Checks the current store first, then the older one with consume false, so nothing is removed
     * or migrated here.
     */
    public static boolean hasStoredDeviceId(final Context context, final ISharedPreferences sdkPrefs) {
        if (sdkPrefs.getString(decodeString(14, 340, (char)0x0000), null) != null) {
            return true;
        }
        return readStoredValue(context, decodeString(14, 340, (char)0x0000), false) != null;
    }

    static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }


    // Decodes a string from the packed character table
    private static String decodeString(int length, int offset, char xor) {
        char[] buffer = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is the table char XOR (i times decodeKey, truncated to 16 bits) XOR the
            // per-string mask. For i = 0 the key term is zero, so the first char is only
            // table[offset] ^ xor.
            buffer[i] = (char)(decodeTable[offset + i] ^ i * decodeKey ^ xor);
        }

        return new String(buffer);
    }

    // endregion

    // region DEVICE_ID
    protected final String getDeviceIdHash() {
        // The cache also holds the fallback value, so a failed lookup is not retried.
        if (deviceIdHash != null) {
            return deviceIdHash;
        }
        try {
            Context appContext = context.getContext().getApplicationContext();
            ContentResolver cr;
            try {
                // The class and the method names are decoded, and the method is invoked on the
                // application context to obtain its ContentResolver.
                cr = (ContentResolver) Class.forName(decodeString(23, 293, (char)0x5f04))
                        .getMethod(decodeString(18, 420, (char)0x0000)).invoke(appContext);
            } catch (Throwable e) {
                // Reflection wraps errors from the invoked method, so the cause is rethrown to
                // report the real failure.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            deviceIdHash = Settings.Secure.getString(cr, decodeString(10, 438, (char)0x3801));
            switch (TextUtils.isEmpty(deviceIdHash) ? 1 : 0) {
                case 1:
                    deviceIdHash = decodeString(3, 134, (char)0x8789);
                    break;
                case 0:
                default:
                    // The decoded prefix is prepended before hashing; an empty or missing setting
                    // instead yields the bare prefix, unhashed.
                    deviceIdHash = SecureUtility.md5(decodeString(3, 134, (char)0x8789) + deviceIdHash);
                    break;
            }
        } catch (Throwable e) {
            ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
            // The prefix alone is also the fallback after a reported failure, so callers always
            // get a non-null string.
            deviceIdHash = decodeString(3, 134, (char)0x8789);
        }
        return deviceIdHash;
    }


    protected final String getAppKey() {
        return this.appKey;
    }

    // region APP_INFO

    protected final String getAppPackageName() {
        try {
            Context appContext = context.getContext().getApplicationContext();
            try {
                return (String) Class.forName(decodeString(23, 293, (char)0x5f04))
                        .getMethod(decodeString(14, 316, (char)0x1085)).invoke(appContext);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable t) {
            // Rethrows the unwrapped throwable unchanged, even a checked one, without a throws
            // clause; the method never returns on failure.
            throw sneakyThrow(t);
        }
    }


    final void setAppKey(final String appKey) {
        if (appKey == null) {
            throw new NullPointerException();
        }
        this.appKey = appKey;
    }
    // endregion

    // region INITIALIZATION
    final void setPreferences(ISharedPreferences sp) {
        preferences = sp;
    }


    final void setContext(IContext ctx) {
        if (ctx == null) {
            throw new NullPointerException();
        }
        context = ctx;
        deviceTracker = new JobTracker(ctx);
        // For the package com.lanmelix the split gives two segments, so the folder name is
        // lanmelix; a single-segment package keeps the decoded default.
        String packageName = this.getClass().getPackage().getName();
        String[] segments = Utility.fastSplit(packageName, '.');
        String folderName = decodeString(7, 0, (char)0xc183);
        if (segments.length > 1) {
            folderName = segments[1];
        }
        String baseDir = ctx.getContext().getFilesDir().getAbsolutePath();
        // The files directory path and the folder name are joined by a decoded one-character
        // string.
        storagePath = baseDir + decodeString(1, 7, (char)0x75f7) + folderName;
    }


    final Map<String, String> getBasicParams() throws IllegalAccessException {
        // Requires setAppKey and setContext to have run; getDeviceUuid further below also needs
        // setPreferences.
        if (appKey == null || context == null) {
            throw new IllegalAccessException(decodeString(43, 8, (char)0x0000));
        }
        Map<String, String> basic;
        basic = new HashMap<String, String>();
        basic.put(decodeString(10, 51, (char)0xbc71), getAppPackageName());
        basic.put(decodeString(10, 61, (char)0x93be), android.os.Build.VERSION.RELEASE);
        basic.put(decodeString(12, 71, (char)0x0000), Build.MODEL);
        basic.put(decodeString(9, 83, (char)0xf78f), getSdkVersion());
        basic.put(decodeString(9, 92, (char)0xc8ce), getDeviceUuid());
        basic.put(decodeString(13, 101, (char)0xd26c), appKey);
        basic.put(decodeString(10, 114, (char)0x063b), String.valueOf(android.os.Build.VERSION.SDK_INT));
        return basic;
    }
    // endregion


    final Map<String, Object> getFullParams() throws IllegalAccessException {
        if (appKey == null || context == null) {
            throw new IllegalAccessException(decodeString(43, 8, (char)0x0000));
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(decodeString(3, 124, (char)0x0000), deviceTracker.isAllowed() ? 1 : 0);
        map.put(decodeString(7, 127, (char)0x5e5f), getAppPackageName());
        map.put(decodeString(3, 134, (char)0x8789), getDeviceIdHash());

        Calendar cal = Calendar.getInstance();
        // Adds the zone and DST offsets to UTC millis, giving local wall-clock time. In UTC+2
        // without DST this adds 7,200,000 ms, while the next entry keeps the raw UTC value.
        long localTs = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        map.put(decodeString(6, 137, (char)0xd034), localTs);

        map.put(decodeString(2, 143, (char)0), System.currentTimeMillis());
        map.put(decodeString(3, 145, (char)0), android.os.Build.VERSION.RELEASE);
        map.put(decodeString(3, 148, (char)0x39fb), getDeviceUuid());
        map.put(decodeString(1, 151, (char)0x0000), appKey);
        // Runs the file checks on every call; the result is not cached.
        map.put(decodeString(1, 152, (char)0x445e), isRooted());
        map.put(decodeString(1, 153, (char)0xb3f9), getProtocolVersion());
        map.put(decodeString(5, 154, (char)0x631d), Build.MODEL);
        map.put(decodeString(2, 159, (char)0), decodeString(7, 161, (char)0x0000));
        map.put(decodeString(2, 168, (char)0), getSdkVersion());
        map.put(decodeString(2, 170, (char)0), deviceTracker.getEnabledJobs(context.getContext()));
        map.put(decodeString(2, 172, (char)0), android.os.Build.VERSION.SDK_INT);

        NetworkOperatorUtil.NetworkOperatorDetails netInfo = NetworkOperatorUtil.getPhoneOperatorDetails(context);
        if (netInfo != null) {
            String networkInfo = netInfo.phoneOperatorDetails;
            if (!(networkInfo == null) && !networkInfo.isEmpty()) {
                // Operator and SIM details are added only when non-empty; the roaming flag is
                // added whenever operator details exist.
                map.put(decodeString(3, 283, (char)0x1c37), netInfo.phoneOperatorDetails);
            }
            String simInfo = netInfo.simOperatorDetails;
            if (simInfo != null && !simInfo.isEmpty()) {
                map.put(decodeString(3, 286, (char)0x6751), netInfo.simOperatorDetails);
            }
            map.put(decodeString(4, 289, (char)0), netInfo.isRoaming);
        }

        final PreferenceHelper.IdResult playInfo = loadSimState();
        if (playInfo != null) {
            int adTrackingLimited = playInfo.trackingLimited ? 1 : 0;

            map.put(decodeString(3, 210, (char)0xfbed), adTrackingLimited);


            // The advertising identifier is sent only when tracking is not limited and the id is
            // non-null; the limited flag itself is always sent.
            if (!playInfo.trackingLimited) {
                String adId = playInfo.deviceId;
                switch (adId != null ? 1 : 0) {
                    case 1:
                        map.put(decodeString(3, 213, (char)0x0000), adId);
                        break;
                    case 0: break;
                }
            }
        }
        ISharedPreferences sdkPrefs = SdkManager.getPreferences(context.getContext());
        // Copied under the same decoded key it is stored with, and only when the stored value is
        // non-null.
        if (sdkPrefs.containsKey(decodeString(4, 249, (char)0x0000))) {
            String installTs = sdkPrefs.getString(decodeString(4, 249, (char)0x0000), null);
            if (installTs != null)
                map.put(decodeString(4, 249, (char)0x0000), installTs);
        }
        map.put(decodeString(30, 253, (char)0x734b), EulaPopupManager.getEulaStatus(context.getContext()));
        return map;
    }


    protected final String getDeviceUuid() {
        if (deviceUuid != null) {
            return deviceUuid;
        }
        deviceUuid = preferences
                .getString(decodeString(14, 340, (char)0x0000), null);
        // Migrates an id from the older store, removing it there, before generating one, so an
        // existing installation keeps its id.
        if (deviceUuid == null) {
            // Take over an id from the older store before generating a new one
            deviceUuid = readStoredValue(context.getContext(),
                    decodeString(14, 340, (char)0x0000), true);
            if (deviceUuid == null) {
                deviceUuid = UUID.randomUUID().toString();
            }
            // Written back to the current store, so later instances read it directly.
            preferences.putString(decodeString(14, 340, (char)0x0000), deviceUuid);
        }
        return deviceUuid;
    }


    // endregion

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure turns the cast into a no-op, so the throwable is thrown as is; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }

}
