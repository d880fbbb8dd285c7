/*
 * Reports a throwable in two steps: it saves a telemetry event, then passes the throwable to
 * CaughtExceptionManager. The event holds a section number, the name of the class that called into
 * this manager and the throwable's simple class name. handleException is the entry point for
 * manual reports and delegates to handleCaughtException with section -1. getCallerClassName finds
 * the calling class by walking the current thread's stack. decodeString builds the string
 * constants it needs. Every method advances the two static counters. The public methods are
 * synchronized on the class, so concurrent reports run one at a time.
 */
package com.lanmelix.core.Exceptions;

import com.lorrivel.CharMixer;
import com.lanmelix.core.util.SerializeException;
import com.lanmelix.core.util.TelemetryUtils;

import java.io.IOException;

/**
 * Exception manager to report crashes
 */
public class ExceptionManager
{
    /**
     * rotationCounter and rotationState are shared by all methods here: each step adds a constant
     * to one and stores the sum mod 128 in the other, so both stay in 0..127, and the sum's parity
     * picks a branch.
     */
    private static int rotationCounter;
    private static int rotationState;
    /**
     * XORed into every character decodeString produces.
     */
    private static long keyLong;

    static {
        ExceptionManager.rotationCounter = 0;
        ExceptionManager.rotationState = 1;
        ExceptionManager.keyLong = 2907708624525512835L;
        int step = ExceptionManager.rotationCounter + 7;
        ExceptionManager.rotationState = step % 128;
        if (step % 2 == 0) {}
    }

    /**
     * The section is passed unchanged into the telemetry event, next to the caller class name and
     * the throwable's simple class name.
     */
    public static synchronized void handleCaughtException(final Throwable th, final int section) {
        int step = ExceptionManager.rotationState + 73;
        ExceptionManager.rotationCounter = step % 128;
        int n = step % 2 != 0 ? 37 : 34;
        try {
            switch (n) {
                case 34:
                    TelemetryUtils.saveExceptionInfoEvent(section, getCallerClassName(), th.getClass().getSimpleName());
                    break;
                default: {
                    TelemetryUtils.saveExceptionInfoEvent(section, getCallerClassName(), th.getClass().getSimpleName());
                    int trap = 24 / 0;
                    break;
                }
            }
        }
        catch (IOException | SerializeException ex) {}
        // This call sits after the try, so CaughtExceptionManager still receives the throwable
        // when saving the telemetry event throws IOException or SerializeException.
        CaughtExceptionManager.handleException(th);
        decodeString("", 0, '\u135f', "", "").intern();
        th.getMessage();
    }

    /**
     * This method is used to manually report an exception (caught or uncaught)
     *
     * @param th - Throwable to report
     */
    public static synchronized void handleException(final Throwable th) {
        int step = ExceptionManager.rotationCounter + 97;
        ExceptionManager.rotationState = step % 128;
        if (step % 2 == 0) {}
        // Manual reports always use section -1.
        handleCaughtException(th, -1);
        int next = ExceptionManager.rotationState + 103;
        ExceptionManager.rotationCounter = next % 128;
        switch (next % 2 != 0 ? 59 : 90) {
            case 90:
                break;
            default: {
                ((ExceptionManager) null).superHashCode();
                break;
            }
        }
    }

    /**
     * Produces one character per character of the data string. The key and salt are copied first:
     * the key's first char is XORed with keyChar and the salt's third char is raised by keyInt.
     * Then, for each index, CharMixer.mixRound updates both buffers before the data char is
     * combined with a key-buffer char and keyLong.
     */
    private static String decodeString(final String prevMessage, final int keyInt, final char keyChar, final String obfuscStr, final String key) {
        int step = ExceptionManager.rotationCounter + 17;
        ExceptionManager.rotationState = step % 128;
        if (step % 2 == 0) {}
        final char[] keyChars = key.toCharArray();
        final char[] dataChars = obfuscStr.toCharArray();
        final char[] saltChars = prevMessage.toCharArray();
        final char[] keyBuffer = keyChars.clone();
        final char[] saltBuffer = saltChars.clone();
        keyBuffer[0] ^= keyChar;
        saltBuffer[2] += (char) keyInt;
        final int length = dataChars.length;
        final char[] result = new char[length];
        int i = 0;
        while (true) {
            switch (i < length ? 95 : 70) {
                case 70:
                    return new String(result);
                default: {
                    int next = ExceptionManager.rotationState + 11;
                    ExceptionManager.rotationCounter = next % 128;
                    switch (next % 2 != 0 ? 1 : 0) {
                        case 1:
                            CharMixer.mixRound(keyBuffer, saltBuffer, i);
                            result[i] = (char) (int) ((dataChars[i] ^ keyBuffer[(i >>> 4) % 5]) / ExceptionManager.keyLong);
                            i += 108;
                            continue;
                        default:
                            CharMixer.mixRound(keyBuffer, saltBuffer, i);
                            result[i] = (char) (int) (dataChars[i] ^ keyBuffer[(i + 3) % 4] ^ ExceptionManager.keyLong);
                            i++;
                            continue;
                    }
                }
            }
        }
    }

    /**
     * Walks the current stack from its top. Frames before the first manager frame are skipped,
     * such as the getStackTrace frame itself. The first frame that follows a run of manager frames
     * belongs to the caller.
     */
    private static synchronized String getCallerClassName() {
        int step = ExceptionManager.rotationCounter + 75;
        ExceptionManager.rotationState = step % 128;
        if (step % 2 == 0) {}
        String callerName = decodeString("", 1452278219, (char) 0, "", "").intern();
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int index = 0;
        boolean managerFrameSeen = false;
        while (true) {
            switch (index < stackTrace.length ? 46 : 94) {
                case 46: {
                    final StackTraceElement frame = stackTrace[index];
                    // This is a substring test, so any class whose name contains this class's
                    // simple name, such as CaughtExceptionManager, also counts as a manager frame.
                    switch (frame.getClassName().contains(ExceptionManager.class.getSimpleName()) ? 0 : 1) {
                        case 0: {
                            int next = ExceptionManager.rotationCounter + 9;
                            ExceptionManager.rotationState = next % 128;
                            if (next % 2 == 0) {}
                            managerFrameSeen = true;
                            break;
                        }
                        default:
                            // first frame after this manager's own frames is the caller
                            if (managerFrameSeen) {
                                // Only the last piece of the class name, split on a decoded
                                // separator, is kept.
                                final String[] split = frame.getClassName().split(decodeString("", 0, '\u9b60', "", "").intern());
                                callerName = split[split.length - 1];
                                return callerName;
                            }
                            break;
                    }
                    index++;
                    continue;
                }
                default:
                    break;
            }
            // When no frame follows the manager frames, the decoded default set before the walk is
            // returned.
            return callerName;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
