/*
 * Looks up installed packages through the platform package manager and turns their PackageInfo
 * into PackageEntry2 values. The package lookup is a method resolved by reflection and called with
 * a package name and an int flag; class, method and field names all come from decodeString.
 * buildEntry reads the icon, label, flags, version, install and update times and package name
 * reflectively, and wraps them in a PackageDescriptor. The static counters rotationA and rotationB
 * are shared by every method and advanced on each call, so the order of calls decides which parity
 * branch runs next. Most failures go to CaughtExceptionManager and come back as null or false.
 */
package com.lanmelix;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.IContext;

import java.util.Set;

/**
 * Helper for loading package info: installed check, metadata gathering, launch intent check and
 * {@link PackageEntry2} construction.
 */
final class PackageInfoHelper {

    // Rolling counters; their parity decides which branch the string decoder takes.
    private static int rotationA = 0;
    /**
     * Paired with rotationA: each method adds a constant to one counter and stores the result
     * modulo 128 in the other, so the value always stays in 0..127.
     */
    private static int rotationB;
    private static char[] charTable;
    /**
     * Mixed with the character index and the per-call key inside decodeString.
     */
    private static long xorKey;

    static {
        rotationB = 1;
        charTable = new char[]{};
        xorKey = 5606866311999978817L;
        new Logger();
        int step = rotationA + 37;
        // rotationA is still 0 here, so rotationB starts at 37, overwriting the 1 set above.
        rotationB = step % 128;
    }

    /**
     * Returns true when the reflective lookup returns a non-null object, and false when the
     * package manager raises NameNotFoundException. Any other throwable is rethrown unchanged
     * through sneakyThrow. The flag depends on counter parity: on a first call with rotationB at
     * 37, step is 72, which is even, so GET_META_DATA is passed.
     */
    static boolean isPackageInstalled(IContext context, String packageName) {
        try {
            int step = rotationB + 35;
            rotationA = step % 128;
            Object info;
            try {
                PackageManager packageManager;
                int flags;
                if (step % 2 != 0) {
                    packageManager = context.getPackageManager();
                    flags = 1014;
                } else {
                    packageManager = context.getPackageManager();
                    flags = PackageManager.GET_META_DATA;
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = flags;
                    args[0] = packageName;
                    info = Class.forName(decodeString(33, 0, '\uf478').intern())
                            .getMethod(decodeString(14, 33, '\u339b').intern(), String.class, int.class)
                            .invoke(packageManager, args);
                } catch (Throwable e) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException,
                    // so the cause is unwrapped to let NameNotFoundException reach the catch
                    // below.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } catch (PackageManager.NameNotFoundException e2) {
                (new Object[1])[0] = packageName;
                return false;
            }
            // Counter bookkeeping only; it does not affect the result.
            int checkStep = rotationA + 73;
            rotationB = checkStep % 128;
            if (info != null) {
                int foundStep = rotationA + 1;
                rotationB = foundStep % 128;
                return true;
            }
            return false;
        } catch (Throwable thrown) {
            // sneakyThrow lets checked throwables escape without being declared on this method.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Delegates to loadPackageEntry and returns its result, which may be null, while advancing the
     * shared counter.
     */
    static PackageEntry2 getPackageEntry(IContext context, String packageName) {
        int step = rotationB + 17;
        rotationA = step % 128;
        PackageEntry2 result;
        if (step % 2 != 0) {
            result = loadPackageEntry(context, packageName);
            int length = ((Object[]) null).length;
        } else {
            result = loadPackageEntry(context, packageName);
        }
        return result;
    }

    /**
     * Prefers the package manager's label for the ApplicationInfo read from a reflected field. If
     * that throws any Exception, it instead reads a String field straight from the
     * ApplicationInfo. Reflection errors in the fallback propagate as the declared checked
     * exceptions.
     */
    private static String getAppLabel(IContext context, PackageInfo info) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        int step = rotationA + 37;
        rotationB = step % 128;
        String label;
        try {
            label = context.getPackageManager()
                    .getApplicationLabel((ApplicationInfo) Class.forName(decodeString(30, 104, '\0').intern())
                    .getField(decodeString(15, 134, '\u7978').intern()).get(info)).toString();
        } catch (Exception e) {
            // Same field read as in the try block, repeated because the earlier value is not kept
            // once the label call fails.
            Object applicationInfo = Class.forName(decodeString(30, 104, '\0').intern()).getField(decodeString(15, 134, '\u7978').intern()).get(info);
            return (String) Class.forName(decodeString(34, 313, '\u4bea').intern()).getField(decodeString(11, 207, '\0').intern()).get(applicationInfo);
        }
        int doneStep = rotationB + 91;
        rotationA = doneStep % 128;
        return label;
    }

    /**
     * Returns null in each failure case: the package manager cannot be obtained, the package is
     * not found (not reported), the lookup fails in another way, or building the entry fails (both
     * reported). The null exclusion name and null set passed on make both of buildEntry's
     * membership flags false.
     */
    private static PackageEntry2 loadPackageEntry(IContext context, String packageName) {
        int step = rotationA + 21;
        rotationB = step % 128;
        PackageManager packageManager;
        try {
            packageManager = context.getPackageManager();
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
        int lookupStep = rotationB + 97;
        rotationA = lookupStep % 128;
        PackageInfo info;
        try {
            try {
                Object[] args = new Object[2];
                args[1] = PackageManager.GET_META_DATA;
                args[0] = packageName;
                info = (PackageInfo) Class.forName(decodeString(33, 0, '\uf478').intern())
                        .getMethod(decodeString(14, 33, '\u339b').intern(), String.class, int.class).invoke(packageManager, args);
            } catch (Throwable e) {
                // Unwraps the reflective wrapper so NameNotFoundException matches its own catch
                // instead of the generic one.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (PackageManager.NameNotFoundException e2) {
            (new Object[1])[0] = packageName;
            return null;
        } catch (Throwable e3) {
            CaughtExceptionManager.handleException(e3);
            return null;
        }
        int buildStep = rotationA + 79;
        rotationB = buildStep % 128;
        try {
            return buildEntry(context, info, null, null);
        } catch (Throwable e4) {
            CaughtExceptionManager.handleException(e4);
            return null;
        }
    }

    /**
     * Reads the icon outside the inner try, so a failure there reaches the outer catch and yields
     * null. Label, system flag and version are read inside the inner try, so if any of them fails
     * the entry is still built with the defaults "", false and "".
     */
    static PackageEntry2 buildEntry(IContext context, PackageInfo info, String excludedPackageName, Set<String> pluggablePackages) {
        String packageInfoClass = decodeString(30, 104, '\0').intern();
        try {
            int appIcon = ((ApplicationInfo) Class.forName(packageInfoClass).getField(decodeString(15, 134, '\u7978').intern())
                    .get(info)).icon;
            String appLabel = "";
            boolean isSystemApp = false;
            String versionName = "";
            try {
                appLabel = getAppLabel(context, info);
                Object applicationInfo = Class.forName(decodeString(30, 104, '\0').intern())
                        .getField(decodeString(15, 134, '\u7978').intern()).get(info);
                int flags = Class.forName(decodeString(34, 313, '\u4bea').intern())
                        .getField(decodeString(5, 347, '\ue936').intern()).getInt(applicationInfo);
                // The system flag comes from the FLAG_SYSTEM bit of the reflected int flags field;
                // any other bits are ignored.
                if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    int step = rotationA + 3;
                    rotationB = step % 128;
                    isSystemApp = true;
                }
                if (!TextUtils.isEmpty((CharSequence) Class.forName(decodeString(30, 104, '\0').intern())
                        .getField(decodeString(11, 352, '\0').intern()).get(info))) {
                    // A non-empty string version field is used as is; otherwise the int field
                    // below is used, so a value of 42 yields "42".
                    versionName = (String) Class.forName(decodeString(30, 104, '\0').intern())
                            .getField(decodeString(11, 352, '\0').intern()).get(info);
                } else {
                    versionName = String.valueOf(Class.forName(decodeString(30, 104, '\0').intern())
                            .getField(decodeString(11, 363, '\0').intern()).getInt(info));
                    int step = rotationA + 111;
                    rotationB = step % 128;
                }
            } catch (Exception e) {
                // Failure details are gathered but not reported; the entry is built from what was read.
                Object[] failureDetails = {Class.forName(packageInfoClass).getField(decodeString(11, 207, '\0').intern()).get(info), e.getMessage()};
            }
            long firstInstallTime = Class.forName(packageInfoClass).getField(decodeString(16, 218, '\u88c6').intern()).getLong(info);
            long lastUpdateTime = Class.forName(packageInfoClass).getField(decodeString(14, 234, '\0').intern()).getLong(info);
            // True only when the package name equals excludedPackageName; a null
            // excludedPackageName therefore always gives false.
            boolean isCurrentPackage = ((String) Class.forName(packageInfoClass).getField(decodeString(11, 207, '\0').intern()).get(info)).equals(excludedPackageName);
            // A null set counts as membership false rather than raising an error.
            boolean isPluggablePackage = pluggablePackages != null
                    && pluggablePackages.contains(Class.forName(packageInfoClass).getField(decodeString(11, 207, '\0').intern()).get(info));
            PackageDescriptor descriptor = new PackageDescriptor(
                    (String) Class.forName(packageInfoClass).getField(decodeString(11, 207, '\0').intern()).get(info),
                    appLabel, versionName, firstInstallTime, lastUpdateTime, isSystemApp, isCurrentPackage, isPluggablePackage);
            // A zero icon resource id marks the descriptor as disabled; any non-zero id enables
            // it.
            descriptor.setEnabled(appIcon != 0);
            return descriptor;
        } catch (Throwable ex) {
            CaughtExceptionManager.handleException(ex);
            return null;
        }
    }

    private static String decodeString(int length, int offset, char obfuscationKey) {
        int step = rotationA + 121;
        rotationB = step % 128;
        char[] charArray;
        int i3;
        if (step % 2 == 0) {
            charArray = new char[length];
            i3 = 1;
        } else {
            charArray = new char[length];
            i3 = 0;
        }
        // An index already at or beyond length skips the loop and leaves the remaining chars as
        // '\0'.
        while (i3 < length) {
            int charStep = rotationB + 69;
            rotationA = charStep % 128;
            if (charStep % 2 != 0) {
                charArray[i3] = (char) (int) ((charTable[offset / i3] - (i3 & xorKey)) * obfuscationKey);
                i3 += 104;
                continue;
            }
            charArray[i3] = (char) (int) (charTable[offset + i3] ^ i3 * xorKey ^ obfuscationKey);
            i3++;
        }
        return new String(charArray);
    }

    /**
     * Returns true only when the package manager returns a non-null launch intent; a null intent
     * or any throwable yields false.
     */
    static boolean hasLaunchIntent(IContext context, String packageName) {
        try {
            if (context.getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                return false;
            }
        } catch (Throwable e) {
            (new Object[1])[0] = packageName;
            return false;
        }
        // Both counter updates read rotationB, so only the second assignment to rotationA
        // survives.
        int step = rotationB + 55;
        rotationA = step % 128;
        int nextStep = rotationB + 29;
        rotationA = nextStep % 128;
        return true;
    }

    /**
     * T is erased at runtime, so the cast does nothing and the original throwable is thrown as is.
     * The RuntimeException return type only lets callers write "throw sneakyThrow(...)" so the
     * compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
