package com.lanmelix.core.log;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.util.Utility;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Implementation of {@link ILogger} for the core module.
 * Only {@link #error} and {@link #user} write a message; the other levels just build the prefix.
 */
public class Logger implements ILogger {

    public static final int VERBOSE = 2;
    /**
     * Priority constant for debug messages.
     */
    public static final int DEBUG = 3;

    /**
     * Priority constant for info messages.
     */
    public static final int INFO = 4;

    /**
     * Priority constant for warnings.
     */
    public static final int WARN = 5;

    /**
     * Priority constant for errors.
     */
    public static final int ERROR = 6;

    /**
     * Highest priority constant.
     */
    public static final int ASSERT = 7;
    private static char[] keyTable;
    private static long keyMix;
    private static String defaultTag;
    protected static int mCurrentLevel;
    protected static boolean mIsEnabled;
    private static Method wtfMethod;
    private static Method errorMethod;

    private String mTag;

    static {
        keyTable = new char[]{};
        keyMix = -1041882811408949955L;
        defaultTag = (decodeString(10, 92, '\u3185')).intern();
        mCurrentLevel = VERBOSE;
        mIsEnabled = true;
        try {
            String s;
            Method method;
            Method[] methods = Class.forName(new StringBuilder().append((decodeString(12, 102, '\u0000')).intern()).append((decodeString(4, 114, '\u0000')).intern()).toString()).getMethods();
            int length = methods.length;
            int i = 0;
            while (true) {
                if (!(i < length)) {
                    break;
                }

                method = methods[i];

                s = (decodeString(1, 118, '\u0000')).intern();
                switch (s.equals(method.getName()) ? 70 : 77) {
                    case 70:
                        errorMethod = method;
                        break;
                    default:
                        s = (decodeString(1, 119, '\ub33b')).intern();
                        switch (s.equals(method.getName()) ? 12 : 45) {
                            case 12:
                                wtfMethod = method;
                                break;
                            default:
                                break;
                        }
                        break;
                }


                i++;
            }


        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            e.getMessage();
        }
    }

    public Logger(String tag) {
        mTag = tag;
    }

    public Logger() {
        mTag = null;
    }

    /**
     * Builds the message prefix from the thread name and the calling class.
     */
    private static String buildTag() {
        String shortThreadName = Thread.currentThread().getName();
        String callerClassName;

        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

            switch (stackTrace.length >= 5 ? 36 : 81) {
                case 81:
                    break;
                default:
                    callerClassName = stackTrace[4].getClassName();
                    return String.format(Locale.ENGLISH, (decodeString(5, 6, '\u0000')).intern(), shortThreadName, callerClassName);
            }
            // Too few frames to find the caller: report the current stack instead
            Exception ex = new Exception(Utility.getCurrentStacktrace(Thread.currentThread()));
            CaughtExceptionManager.handleException(ex);
            return String.format(Locale.ENGLISH, (decodeString(15, 58, '\uf68d')).intern(), shortThreadName);

        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            return String.format(Locale.ENGLISH, (decodeString(15, 58, '\uf68d')).intern(), shortThreadName);
        }
    }

    /**
     * Decodes a string of the given length from the key table.
     */
    private static String decodeString(int length, int start, char initialValue) {

        char[] out = new char[length];
        for (int arrayIndex = 0; arrayIndex < length; arrayIndex++) {
            out[arrayIndex] = (char) (keyTable[arrayIndex + start]
                    ^ (arrayIndex * keyMix)
                    ^ initialValue);
        }

        return new String(out);
    }

    public static void setGlobalDefaultTag(String tag) {

        defaultTag = tag;


    }


    public static void setLevel(int level) {

        switch (level >= VERBOSE ? 66 : 79) {
            case 79:
                return;
        }
        switch (level <= ASSERT ? 55 : 12) {
            case 12:
                return;
        }

        mCurrentLevel = level;
    }

    @Override
    public int currentLevel() {
        return mCurrentLevel;
    }


    @Override
    public void d(final String msg, final Object... args) {


        switch (!mIsEnabled ? 65 : 68) {
            case 65:
                return;
        }
        switch (mCurrentLevel > DEBUG ? 55 : 31) {
            case 55:
                break;

            case 31:
                buildTag();
                break;

        }
    }

    @Override
    public void e(final String msg, final Object... args) {

        if (mIsEnabled && mCurrentLevel <= ERROR) {
            buildTag();
        }
    }

    @Override
    public void e(Throwable throwable) {

        switch (!mIsEnabled ? 74 : 35) {
            case 74:
                return;
        }


        switch (mCurrentLevel > ERROR ? 40 : 96) {
            case 40:
                return;
        }

        buildTag();
    }

    @Override
    public void e(Throwable throwable, final String msg, final Object... args) {

        switch (!mIsEnabled ? 75 : 72) {
            case 72:
                break;
            case 75:
                return;
        }

        switch (mCurrentLevel > ERROR ? 98 : 88) {
            case 88:
                buildTag();
                break;
            case 98:
                return;
        }
    }

    @Override
    public void error(final String msg, final Object... args) {

        switch (mIsEnabled ? 112 : 29) {
            case 29:
                return;
        }

        switch (mCurrentLevel <= ASSERT ? 79 : 112) {
            case 112:
                return;
        }


        String tagStr = buildTag() + (decodeString(3, 0, '\u0000')).intern() + String.format(Locale.US, msg, args);
        try {
            Method method = errorMethod;
            String tag = null;

            switch (mTag == null ? 15 : 68) {
                case 15:
                    tag = defaultTag;
                    break;
                default:
                    tag = mTag;
                    break;
            }

            Object[] parm = new Object[3];
            parm[0] = tag;
            parm[1] = tagStr;
            parm[2] = null;
            method.invoke(null, parm);
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            e.getMessage();
        }


    }

    @Override
    public String getLogLine() {
        try {

            StackTraceElement ele = Thread.currentThread().getStackTrace()[4];
            String fileName = ele.getFileName();
            int lineNum = ele.getLineNumber();
            return (decodeString(1, 3, '\u0000')).intern() +
                    fileName +
                    (decodeString(1, 4, '\uec81')).intern() +
                    lineNum + "" +
                    (decodeString(1, 5, '\u0000')).intern();

        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            e.getMessage();
        }

        return "";
    }

    @Override
    public void i(final String msg, final Object... args) {


        switch (mIsEnabled ? 49 : 44) {
            case 44:
                return;
        }


        if (mCurrentLevel > INFO) {
            return;
        } else {
            buildTag();
        }
    }

    @Override
    public void s(final String msg, final Object... args) {

        switch (!mIsEnabled ? 64 : 62) {
            case 62:
                break;
            case 64:
                return;
        }


        switch (mCurrentLevel > ASSERT ? 10 : 89) {
            case 10:
                return;
        }

        buildTag();
    }


    @Override
    public void setTag(String tag) {


        mTag = tag;


    }

    @Override
    public void user(final String msg, final Object... args) {

        switch (!mIsEnabled ? 33 : 105) {
            case 33:
                return;
        }

        switch (mCurrentLevel > ASSERT ? 30 : 19) {
            case 30:
                return;
        }

        String tagStr = buildTag() + (decodeString(3, 0, '\u0000')).intern() + String.format(Locale.US, msg, args);
        try {
            Method method = wtfMethod;
            String tag = null;

            switch (mTag == null ? 34 : 62) {
                case 62:
                    tag = mTag;
                    break;
                case 34:
                    tag = defaultTag;
                    break;
            }

            Object[] parms = new Object[3];
            parms[0] = tag;
            parms[1] = tagStr;
            parms[2] = null;
            method.invoke(null, parms);
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            e.getMessage();
        }
    }


    @Override
    public void v(final String msg, final Object... args) {

        switch (!mIsEnabled ? 80 : 50) {
            case 80:
                return;
        }

        switch (mCurrentLevel > VERBOSE ? 81 : 18) {
            case 81:
                return;
        }

        buildTag();
    }


    @Override
    public void w(final String msg, final Object... args) {
        switch (!mIsEnabled ? 33 : 28) {
            case 28:
                break;
            default:
                return;
        }

        switch (mCurrentLevel > WARN ? 61 : 70) {
            case 70:
                buildTag();
                break;
            default:
                return;
        }
    }

    @Override
    public void x(final String msg, final Object... args) {

        switch (mIsEnabled ? 56 : 9) {
            case 56:
                break;
            default:
                return;
        }

        switch (mCurrentLevel > ASSERT ? 69 : 25) {
            case 25:
                buildTag();
                break;
            default:
                return;
        }
    }

}
