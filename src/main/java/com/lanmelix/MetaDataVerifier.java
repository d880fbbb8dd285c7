/*
 * Reads the app's manifest metadata and combines it with device checks to store one boolean
 * verification outcome in the SDK preferences. Every literal, including the class and method names
 * called through reflection, comes from decodeString, which XORs slices of a static char table
 * with a position-dependent key. getValidatedValue fetches a metadata value, checks it against a
 * compiled pattern and falls back to a decoded default. runVerification logs package and version
 * details, tests the supplied token against the same pattern, consults DeviceChecks and saves the
 * outcome. The shared counters cursor and phase advance on nearly every call, and their parity
 * picks among alternative branches.
 */
package com.lanmelix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.util.Utility;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.regex.Pattern;

final class MetaDataVerifier {
    // Rolling counters; their parity selects between the alternative branches below.
    private static int cursor;
    private static int phase;
    /**
     * Compiled once in the static initializer; both getValidatedValue and runVerification match
     * against it, so class initialization must succeed before either can run.
     */
    private static Pattern validationPattern;
    private static final ILogger logger = new Logger();

    /**
     * Returns the metadata value as a string, or defaultVal when the reflective lookups fail, the
     * bundle is null, the key is absent or converting the value throws.
     */
    private static String getMetaDataString(Context context, String key, String defaultVal) {
        try {
            String string = defaultVal;
            PackageManager p;
            String manifestID;
            try {
                // Calls a no-argument method on the context reflectively and casts its result to
                // PackageManager; the second lookup below does the same to get the package name.
                p = (PackageManager) Class.forName(decodeString(23, 99, '\uabd3').intern()).getMethod(decodeString(17, 122, '\0').intern(), new Class[0]).invoke(context, new Object[0]);
            } catch (Throwable invocationError) {
                try {
                    // Unwraps the reflective cause before rethrowing. Any Exception then lands in
                    // the catch and yields defaultVal, while an Error escapes to the outer
                    // handler.
                    Throwable cause = invocationError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invocationError;
                } catch (Exception ex) {
                    return defaultVal;
                }
            }
            int step = cursor + 51;
            phase = step % 128;
            try {
                manifestID = (String) Class.forName(decodeString(23, 99, '\uabd3').intern()).getMethod(decodeString(14, 139, '\u7cc8').intern(), new Class[0]).invoke(context, new Object[0]);
            } catch (Throwable invocationError) {
                try {
                    Throwable cause = invocationError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invocationError;
                } catch (Exception ex) {
                    return defaultVal;
                }
            }
            Bundle metaData;
            try {
                // Flag 128 is PackageManager.GET_META_DATA; without it ApplicationInfo.metaData
                // stays null. The switch continues only for a non-null bundle.
                switch (((metaData = p.getApplicationInfo(manifestID, 128).metaData) != null) ? 1 : 0) {
                    case 1:
                        break;
                    default:
                        return defaultVal;
                }
            } catch (Exception ex) {
                return defaultVal;
            }
            int next = phase + 25;
            cursor = next % 128;
            try {
                // containsKey is true even for a key mapped to null.
                if (!metaData.containsKey(key)) {
                    return defaultVal;
                }
            } catch (Exception ex) {
                return defaultVal;
            }
            int branch = phase + 117;
            cursor = branch % 128;
            try {
                // Both branches assign the same value; counter parity only chooses which one runs.
                switch (branch % 2 != 0 ? 57 : 36) {
                    case 36:
                        // For a key present with a null value, get returns null and toString
                        // throws; the catch below then leaves string at defaultVal.
                        string = metaData.get(key).toString();
                        break;
                    default:
                        String value = metaData.get(key).toString();
                        ((MetaDataVerifier) null).hashCode();
                        string = value;
                        break;
                }
            } catch (Exception ex) {
                // falls back to defaultVal
            }
            return string;
        } catch (Throwable t) {
            // Rethrows checked throwables unchanged without declaring them.
            throw sneakyThrow(t);
        }
    }

    /**
     * Unlike getMetaDataString, a failed reflective lookup here is not swallowed; it leaves the
     * method through sneakyThrow.
     */
    static void runVerification(Context context, String validatedToken) {
        try {
            Context appContext = context.getApplicationContext();
            String packageName;
            try {
                packageName = (String) Class.forName(decodeString(23, 99, '\uabd3').intern()).getMethod(decodeString(14, 139, '\u7cc8').intern(), new Class[0]).invoke(appContext, new Object[0]);

            } catch (Throwable invocationError) {
                Throwable ex = invocationError.getCause();
                if (ex != null) {
                    throw ex;
                }

                throw invocationError;
            }

            String protocolVersion = GeneratedProtocolConstants.getProtocolVersion();
            String sdkVersion = GeneratedProtocolConstants.getSdkVersion();
            // Joins packageName, a decoded separator, the protocol version, a second decoded
            // separator and the SDK version.
            String sdkInfo = packageName + decodeString(5, 236, '\uff13').intern() + protocolVersion + decodeString(5, 241, '\0').intern() + sdkVersion;
            logger.user(sdkInfo);

            if (matchesPhoneIdentity(context)) {
                String msg = decodeString(35, 246, '\uc457').intern();
                logger.user(msg);
            }

            boolean isValidFormat;
            // A null token counts as an invalid format without consulting the pattern.
            if (validatedToken != null) {
                isValidFormat = validationPattern.matcher(validatedToken).matches();
            } else {
                int step = cursor + 101;
                phase = step % 128;
                isValidFormat = false;
            }

            boolean isSuspicious;
            // A token that fails the pattern logs one of two decoded messages, chosen by counter
            // parity, and sets isSuspicious to false; a matching token sets it to true.
            if (!isValidFormat) {
                int step = phase + 31;
                cursor = step % 128;
                if (step % 2 != 0) {
                    String errorMsg = decodeString(69, 25335, '\0').intern();
                    logger.user(errorMsg, (Object[]) new String[1]);
                } else {
                    String warnMsg = decodeString(45, 281, '\0').intern();
                    logger.user(warnMsg);
                }
                isSuspicious = false;
            } else {
                isSuspicious = true;
            }

            // The return values of these two calls are not used here; only isInstrumented below
            // changes the outcome.
            DeviceChecks.isSuspicious(context);
            DeviceChecks.isTampered(context);
            // When isInstrumented returns false, counter parity decides whether isSuspicious
            // becomes true or false, replacing the token result; when it returns true, the token
            // result stands.
            if (!DeviceChecks.isInstrumented(context)) {
                int step = cursor + 91;
                phase = step % 128;
                if (step % 2 == 0) {
                    String checkMsg = decodeString(103, 25283, '\0').intern();
                    logger.user(checkMsg, (Object[]) new String[1]);
                    isSuspicious = true;
                } else {
                    String checkMsg = decodeString(68, 477, '\0').intern();
                    logger.user(checkMsg);
                    isSuspicious = false;
                }
            }

            if (isSuspicious) {
                String resultMsg = decodeString(9, 589, '\0').intern();
                logger.user(resultMsg);

            } else {
                String failureMsg = decodeString(44, 545, '\ubf25').intern();
                logger.user(failureMsg);
                int step = cursor + 75;
                phase = step % 128;
            }

            // The instance is discarded, so any effect lies in its constructor.
            new SecureUtility(decodeString(23, 598, '\0').intern());
            // Persists the final flag under a decoded four-character preference key.
            SdkManager.getPreferences(context).putBoolean(decodeString(4, 621, '\u9728').intern(), isSuspicious);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns true as soon as a metadata key starting with a decoded prefix holds an int equal to
     * Utility.getUniquePhoneIdentity(). It returns false for a null bundle, a null key set or no
     * match.
     */
    static boolean matchesPhoneIdentity(Context context) {
        boolean successFlag = false;

        Bundle metaDataBundle;
        switch (((metaDataBundle = Utility.getApplicationMetaData(context)) == null) ? 0 : 1) {
            case 1:
                Set<String> keys = metaDataBundle.keySet();

                if (keys != null) {
                    Object[] keyObjects = new Object[1];
                    int deviceUid = Utility.getUniquePhoneIdentity();
                    keyObjects[0] = String.valueOf(deviceUid);

                    for (String hostVal : keys) {
                        int step = phase + 119;
                        cursor = step % 128;
                        // The prefix is picked again on each iteration by counter parity, from two
                        // decoded strings that share one XOR key.
                        String keyVal = (step % 2 != 0)
                                ? decodeString(85, 56, '\u506c').intern()
                                : decodeString(14, 39, '\u506c').intern();

                        switch (hostVal.startsWith(keyVal) ? 73 : 0) {
                            case 73:
                                int check = phase + 81;
                                cursor = check % 128;
                                // Bundle.getInt returns 0 when the value is missing or not an int,
                                // so a device identity of 0 matches such a key.
                                int storedVal = metaDataBundle.getInt(hostVal);
                                if (check % 2 != 0) {
                                    ((MetaDataVerifier) null).hashCode();
                                }

                                switch ((storedVal == deviceUid) ? 12 : 53) {
                                    case 12:
                                        successFlag = true;
                                        return successFlag;

                                    case 53:
                                        break;
                                }
                                break;
                        }

                    }

                    int step = cursor + 5;
                    phase = step % 128;
                    if (step % 2 == 0) {
                        ((MetaDataVerifier) null).hashCode();
                    }
                    return successFlag;
                }
                break;

            default: {
                int step = phase + 37;
                cursor = step % 128;
                break;
            }
        }

        return successFlag;
    }

    /**
     * Decodes a string from the encoded table.
     */
    private static String decodeString(int length, int offset, char key) {
        // Each output char is encodedTable[offset + i] ^ (i * xorKey) ^ key. At i = 0 the middle
        // term is 0, so with key '\0' the first char is the table entry unchanged. offset + length
        // must stay within the 633-entry table; the pattern call (offset 625, length 8) ends
        // exactly at entry 632.
        char[] chars = new char[length];
        int step = phase + 23;
        cursor = step % 128;
        int index = 0;

        while (index < length) {
            int next = cursor + 65;
            phase = next % 128;
            // i * xorKey is a long product; the casts keep only its low 16 bits after the XORs.
            chars[index] = (char) (int) (encodedTable[offset + index] ^ index * xorKey ^ key);
            ++index;
        }

        String decoded = new String(chars);


        return decoded;


    }

    /**
     * Multiplier for the position-dependent term in decodeString.
     */
    private static long xorKey = -8034042047094084170L;
    private static char[] encodedTable = (char[]) null;

    static {
        try {
            // Counters get fixed starting values before the first decode, so the branch sequence
            // is the same on every run.
            cursor = 0;
            phase = 1;

            char[] chars;

            ByteBuffer buffer = ByteBuffer.wrap("".getBytes("ISO-8859-1"));
            chars = new char[633];
            buffer.asCharBuffer().get(chars, 0, 633);

            encodedTable = chars;
            // Decodes eight chars starting at offset 625 into the pattern shared by the validation
            // methods.
            validationPattern = Pattern.compile(decodeString(8, 625, '\uf832').intern());
            int step = phase + 73;
            cursor = step % 128;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Counter parity chooses one of two metadata key and default pairs. The value is returned when
     * it matches validationPattern; otherwise an UnknownError is reported through
     * CaughtExceptionManager and a decoded two-character default is returned.
     */
    static String getValidatedValue(Context context) {
        int step = cursor + 65;
        phase = step % 128;
        boolean validation_key = step % 2 == 0;

        String key = ((validation_key) ? getMetaDataString(context, decodeString(55, 31176, '\ubdeb').intern(), decodeString(4, 14395, '\0').intern()) : getMetaDataString(context, decodeString(7, 214, '\ubdeb').intern(), decodeString(2, 221, '\0').intern()));
        // getMetaDataString returns its default when the key is missing, so that default is also
        // tested against the pattern here.
        boolean result = key != null && validationPattern.matcher(key).matches();
        if (result) {
            int next = phase + 27;
            cursor = next % 128;
            if (next % 2 != 0) {
                // throws ArithmeticException
                int quotient = 43 / 0;
            }
            return key;
        }
        CaughtExceptionManager.handleException(new UnknownError(decodeString(13, 223, '\u6133').intern()));
        return decodeString(2, 221, '\0').intern();
    }

    /**
     * Erasure turns the cast into a no-op, so the original throwable is thrown unchecked. The
     * RuntimeException return type lets callers write throw sneakyThrow(t), although the method
     * never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
