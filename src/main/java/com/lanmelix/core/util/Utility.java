/*
 * Gathers static helpers for Base64 text, a splitter that skips empty parts, stack-trace text, a
 * device-derived hash, app metadata, screen state and random strings. Many methods get their
 * charset, class, method and field names from decodeString, which slices the shared encodedChars
 * table using charKey. A lookup that goes through reflection either reports its failure to
 * CaughtExceptionManager and returns null, or rethrows it unchecked through sneakyThrow. The class
 * holds no mutable state.
 */
package com.lanmelix.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.view.Display;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.UUID;

public class Utility {

    private static char[] encodedChars = new char[]{};
    /**
     * XORed with each character's index inside decodeString, so every position in a slice gets its
     * own mask.
     */
    private static long charKey = -5323417727744409400L;

    static {
        // Runs once, when the class is first initialized; the Logger instance is not kept.
        new Logger();
    }

    /**
     * Encodes the text's bytes in a charset whose name comes from the table. With Base64.DEFAULT
     * the output can contain line breaks, and unBase64 reverses it.
     */
    public static String base64(String value) throws UnsupportedEncodingException {
        return Base64.encodeToString(value.getBytes(decodeString(5, 0, (char) 0).intern()),
                Base64.DEFAULT);
    }

    /**
     * A first pass counts the non-empty parts and a second pass fills them. Leading, trailing and
     * repeated separators give no empty strings, so "a,,b" split on ',' gives ["a","b"], and "" or
     * ",,," gives [""].
     */
    public static String[] fastSplit(String param, char splitter) {
        int parts = 0;
        int lastSplit = -1;
        boolean hasChars = false;

        for (int c = 0; c < param.length(); c++) {
            if (param.charAt(c) == splitter) {
                if (hasChars) {
                    if (c != 0) {
                        // A part is counted only when it ends at a separator that does not
                        // directly follow the previous one.
                        if (c != lastSplit + 1) {
                            parts++;
                        }
                    }
                }
                hasChars = false;
                lastSplit = c;
            } else {
                hasChars = true;
            }
        }

        // Counts the final part when the text does not end with a separator.
        if (lastSplit < param.length() - 1) {
            parts++;
        }

        if (parts == 0) {
            return new String[]{""};
        }

        String[] result = new String[parts];
        int counter = 0;
        int nextStart = 0;
        int anchor = 0;
        while (counter < parts) {
            // skip consecutive separators; if only separators remain, fall back to the previous start
            for (; anchor < param.length(); anchor++) {
                if (param.charAt(anchor) != splitter) {
                    break;
                }
            }
            if (anchor >= param.length()) {
                anchor = nextStart;
            }
            int nextAnchor = param.indexOf(splitter, anchor);
            if (nextAnchor == -1) {
                result[counter] = param.substring(anchor, param.length());
            } else {
                result[counter] = param.substring(anchor, nextAnchor);
            }
            // When no separator is left, nextAnchor is -1 and the loop ends on this pass, because
            // the part count was already fixed.
            nextStart = nextAnchor + 1;
            counter++;
            anchor = nextAnchor;
        }

        return result;
    }

    /**
     * Reflection first loads a class by name and invokes two no-argument methods on the context.
     * The results are used as the PackageManager and the package name.
     */
    public static Bundle getApplicationMetaData(Context context) {
        PackageManager packageManager;
        String packageName;
        try {
            Class<?> contextClass = Class.forName(decodeString(23, 5, (char) 0).intern());

            Method managerGetter = contextClass.getMethod(decodeString(17, 28, (char) 0).intern());

            packageManager = (PackageManager) managerGetter.invoke(context);

            Method packageNameGetter =
                    contextClass.getMethod(decodeString(14, 45, '\ub89b').intern());

            packageName = (String) packageNameGetter.invoke(context);
        } catch (Throwable t) {
            // Reflective invoke wraps the thrown error, so the wrapped cause is reported when it
            // exists.
            Throwable cause = t.getCause();
            CaughtExceptionManager.handleException(cause != null ? cause : t);
            return null;
        }
        try {
            // Returns null when the app declares no meta-data, or when the lookup fails.
            return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    .metaData;
        } catch (Throwable t) {
            CaughtExceptionManager.handleException(t);
        }
        return null;
    }

    /**
     * Returns an int hash, not a full identifier. It is built from a UUID whose high half is the
     * hash of a string of length-based digits and whose low half is the hash of a Build field read
     * by reflection.
     */
    public static int getUniquePhoneIdentity() {
        // Each length is taken modulo a small number and appended as text. For example, a BOARD of
        // length 12 adds "2".
        String m_szLongID = decodeString(2, 91, '\u0647').intern()
                + Build.BOARD.length() % 10 + Build.BRAND.length() % 8 + Build.CPU_ABI.length() % 7
                + Build.DEVICE.length() % 6 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 8 + Build.PRODUCT.length() % 7;
        String serial;
        try {
            serial = Build.class.getField(decodeString(6, 93, (char) 0).intern()).get(null).toString();
            // Both int hashes are widened to long with sign extension before forming the UUID.
            UUID deviceUuid = new UUID(m_szLongID.hashCode(), serial.hashCode());
            return deviceUuid.toString().hashCode();
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
        }
        // If the field cannot be read, a fixed string from the table is hashed in its place, so
        // the result stays stable.
        serial = decodeString(6, 99, '\ue5c8').intern();
        UUID deviceUuid = new UUID(m_szLongID.hashCode(), serial.hashCode());
        return deviceUuid.toString().hashCode();
    }

    /**
     * Writes a header of the class name, a separator, the message and a terminator, then one line
     * per frame. A null message appears as "null".
     */
    public static String getStacktraceString(Throwable e) {
        StringBuffer sb = new StringBuffer(500);

        StackTraceElement[] stack = e.getStackTrace();

        sb.append(e.getClass().getName() + decodeString(2, 111, '\ucc20').intern()
        + e.getMessage() + decodeString(1, 110, '\uf3b8').intern());

        for (int i = 0; i < stack.length; i++) {
            sb.append(decodeString(5, 105, '\udbcd').intern() + stack[i].toString()
                    + decodeString(1, 110, '\uf3b8').intern());
        }
        return sb.toString();
    }

    /**
     * Formats frames like getStacktraceString, but for another thread's current stack and with no
     * header line.
     */
    public static String getCurrentStacktrace(Thread thread) {
        StringBuffer sb = new StringBuffer(500);
        StackTraceElement[] stack = thread.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            sb.append(decodeString(5, 105, '\udbcd').intern() + stack[i].toString()
            + decodeString(1, 110, '\uf3b8').intern());
        }
        return sb.toString();
    }

    /**
     * Gets the system service through a reflected getter. Any failure, including a checked one,
     * leaves the method unchecked through sneakyThrow.
     */
    public static boolean isScreenOn(Context context) {
        try {
            boolean screenOn = false;

            // On API 20 and above, the screen counts as on if any display is in a state other than
            // STATE_OFF. The loop does not stop at the first match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                String displayServiceName = decodeString(7, 113, (char) 0).intern();
                DisplayManager displayManager;
                try {
                    Class<?> contextClass = Class.forName(decodeString(23, 5, (char) 0).intern());
                    Method managerGetter =
                            contextClass.getMethod(decodeString(16, 120, (char) 0).intern(), String.class);
                    displayManager =
                            (DisplayManager) managerGetter.invoke(context, displayServiceName);
                } catch (Throwable e) {
                    // The wrapped cause is rethrown in preference to the reflection wrapper, so
                    // callers see the real error.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                for (Display display : displayManager.getDisplays()) {
                    if (display.getState() != Display.STATE_OFF) {
                        screenOn = true;
                    }
                }
            } else {

                String powerServiceName = decodeString(5, 136, '\u04a0').intern();
                PowerManager pm;
                try {
                    Class<?> contextClass = Class.forName(decodeString(23, 5, (char) 0).intern());
                    Method managerGetter =
                            contextClass.getMethod(decodeString(16, 120, (char) 0).intern(), String.class);
                    pm = (PowerManager) managerGetter.invoke(context, powerServiceName);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                // A missing PowerManager is treated as screen off.
                if (pm != null) {
                    screenOn = pm.isScreenOn();
                }
            }
            return screenOn;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Each char is drawn uniformly from min to max inclusive. For example, min 97 and max 122
     * gives nextInt(26)+97. If max is below min, nextInt throws.
     */
    public static String randomString(int min, int max, int length) {
        if (length > 0) {
            Random random = new Random();
            char[] randomChar = new char[length];

            for (int i = 0; i < length; i++) {
                randomChar[i] = (char) (random.nextInt((max - min) + 1) + min);
            }

            return new String(randomChar);
        }

        // A length of zero or below gives null, not an empty string.
        return null;
    }

    /**
     * Decodes the text with the same table charset name that base64 uses, so the two round-trip.
     */
    public static String unBase64(String base64 ) throws UnsupportedEncodingException {
        byte[] data = unBase64Data(base64);
        return new String(data, decodeString(5, 0, (char) 0).intern());
    }
    public static byte[] unBase64Data(String base64 ) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    // Decodes a slice of the encoded character table using the key stream and the given key
    private static String decodeString(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is XORed with i*charKey and with key. The cast to char keeps only the
            // low 16 bits. The slice from offset through offset+length-1 must lie inside
            // encodedChars.
            chars[i] = (char) (encodedChars[offset + i] ^ i * charKey ^ key);
        }
        return new String(chars);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure means the cast does no check, and because T is inferred as
        // RuntimeException at the call site, checked throwables pass through unchanged. The return
        // type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
