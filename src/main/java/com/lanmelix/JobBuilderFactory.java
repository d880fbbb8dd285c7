/*
 * Picks a job builder for a mode string. First the mode's hash code narrows the choice to one
 * case. Then an equals check against a four-character string from decodeString confirms the match
 * and sets a selector number. A second switch turns that selector into a builder built with the
 * caller's Context. cursorA and cursorB are shared static counters that the static block,
 * decodeString and several branches overwrite as they run. A mode that matches no case gives null.
 */
package com.lanmelix;

import android.content.Context;
import android.os.Build;

import com.lanmelix.core.log.Logger;

import java.io.UnsupportedEncodingException;

final class JobBuilderFactory {

    /**
     * Counter kept below 128 by every assignment (each is a sum taken modulo 128), and read back
     * by other updates.
     */
    private static int cursorA;
    private static int cursorB;
    /**
     * Source characters for decodeString, which reads four consecutive entries starting at offsets
     * 0 to 48 in steps of 4.
     */
    private static char[] charTable;
    /**
     * Mixed into each decoded character together with its index, so equal table entries at
     * different positions decode differently.
     */
    private static long keyMultiplier;

    static {
        cursorA = 0;
        cursorB = 1;
        charTable = new char[]{};
        keyMultiplier = -6304631996388011601L;
        new Logger();
        // With cursorB set to 1 just above, step is 32, which is even, so the switch takes case 46
        // and only cursorA changes (to 32).
        int step = cursorB + 31;
        cursorA = step % 128;
        switch (step % 2 != 0 ? 3 : 46) {
            case 46:
                break;
            default:
                {
                    ((JobBuilderFactory) null).superHashCode();
                    break;
                }
        }
    }

    /**
     * Requires a non-null mode, since its hashCode is called at once. Returns null for an
     * unrecognised mode, and also for selector 6 on devices below API 21.
     */
    static IJobBuilder createJobBuilder(Context context, String mode) throws UnsupportedEncodingException {
        // Starting at 4 matters: the 1507429 case only overwrites selector when the mode does not
        // match, so a match keeps 4 and yields FallbackJobBuilder.
        int selector = 4;
        resolve: {
            // Distinct strings can share a hash code, so each case still confirms with equals
            // against the string decoded from its own table offset.
            switch (mode.hashCode()) {
                case 1507424:
                    if (mode.equals(decodeString(0, '\u39b0').intern())) {
                        int step = cursorB + 37;
                        cursorA = step % 128;
                        if (step % 2 != 0) {}
                        selector = 0;
                        break resolve;
                    }
                    selector = -1;
                    break resolve;
                case 1507426:
                    // The ternary turns a match into 72, which reaches default and sets selector
                    // 1. A mismatch gives 99, breaks only the inner switch, and falls through to
                    // the -1 assignment after the outer switch.
                    switch (mode.equals(decodeString(4, '\u0ae5').intern()) ? 72 : 99) {
                        case 99:
                            break;
                        default:
                            selector = 1;
                            break resolve;
                    }
                    break;
                case 1507427:
                    switch (mode.equals(decodeString(8, '\0').intern()) ? 72 : 43) {
                        case 72:
                            {
                                int step = cursorA + 35;
                                cursorB = step % 128;
                                if (step % 2 == 0) {}
                                selector = 2;
                                break resolve;
                            }
                        default:
                            break;
                    }
                    break;
                case 1507428:
                    // The ternary form sets the selector for both outcomes, so no fall-through to
                    // the -1 assignment is needed.
                    selector = mode.equals(decodeString(12, '\ucf87').intern()) ? 3 : -1;
                    break resolve;
                case 1507429:
                    if (!mode.equals(decodeString(16, '\ub02f').intern())) {
                        selector = -1;
                    }
                    break resolve;
                case 1507431:
                    selector = mode.equals(decodeString(24, '\0').intern()) ? 6 : -1;
                    break resolve;
                case 1507432:
                    if (mode.equals(decodeString(28, '\ud1c5').intern())) {
                        int step = cursorA + 99;
                        cursorB = step % 128;
                        if (step % 2 == 0) {}
                        selector = 7;
                        break resolve;
                    }
                    selector = -1;
                    break resolve;
                case 1507454:
                    switch (mode.equals(decodeString(36, '\u4e5a').intern()) ? 90 : 71) {
                        case 71:
                            break;
                        default:
                            selector = 9;
                            break resolve;
                    }
                    break;
                case 1507455:
                    switch (mode.equals(decodeString(40, '\ua0ec').intern()) ? 95 : 70) {
                        case 70:
                            break;
                        default:
                            selector = 10;
                            break resolve;
                    }
                    break;
                case 1507456:
                    switch (mode.equals(decodeString(32, '\uf52e').intern()) ? 0 : 1) {
                        case 1:
                            break;
                        default:
                            {
                                int step = cursorA + 59;
                                cursorB = step % 128;
                                if (step % 2 == 0) {}
                                selector = 8;
                                break resolve;
                            }
                    }
                    break;
                case 1507458:
                    selector = mode.equals(decodeString(48, '\u2e64').intern()) ? 12 : -1;
                    break resolve;
                case 1508416:
                    selector = mode.equals(decodeString(20, '\uaa37').intern()) ? 5 : -1;
                    break resolve;
                case 1508418:
                    if (mode.equals(decodeString(44, '\u81f4').intern())) {
                        int step = cursorA + 111;
                        cursorB = step % 128;
                        if (step % 2 == 0) {}
                        selector = 11;
                        break resolve;
                    }
                    selector = -1;
                    break resolve;
                default:
                    break;
            }
            // Reached by the default case and by every inner switch that breaks without leaving
            // the labelled block, so any unconfirmed mode ends up as -1.
            selector = -1;
        }
        BaseEntryProvider builder;
        // Each selector maps to exactly one builder type. Cases 7 and 8 share JobTimeConfig and
        // differ only in the mode string they pass.
        switch (selector) {
            case 0:
                builder = new DefaultJobBuilder(context);
                break;
            case 1:
                builder = new OsGatedSchedule(context);
                break;
            case 2:
                builder = new PeriodicJobBuilder(context);
                break;
            case 3:
                builder = new OneShotJobBuilder(context);
                break;
            case 4:
                builder = new FallbackJobBuilder(context);
                break;
            case 5:
                builder = new DelayedJobBuilder(context);
                break;
            case 6:
                // Only available from API level 21 onwards
                builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new TimestampProvider(context) : null;
                break;
            case 7:
                // Passes the same decoded string that case 1507432 matched against, so the builder
                // receives the mode text itself.
                builder = new JobTimeConfig(context, decodeString(28, '\ud1c5').intern());
                break;
            case 8:
                builder = new JobTimeConfig(context, decodeString(32, '\uf52e').intern());
                break;
            case 9:
                builder = new ScheduledJobBuilder(context);
                break;
            case 10:
                {
                    builder = new ImmediateJobBuilder(context);
                    int step = cursorA + 17;
                    cursorB = step % 128;
                    if (step % 2 == 0) {
                        int ignored = 48 / 0;
                    }
                    break;
                }
            case 11:
                // Re-decodes offset 44 with the same mask that was used for matching, giving the
                // builder the matched mode string.
                builder = new PreferenceSource(context, decodeString(44, '\u81f4').intern());
                break;
            case 12:
                builder = new TelemetryJobBuilder(context, decodeString(48, '\u2e64').intern());
                break;
            default:
                (new Object[1])[0] = mode;
                // Selector -1 lands here, so callers must handle a null builder.
                builder = null;
                break;
        }
        return builder;
    }

    // Decodes four characters from the table starting at the given offset.
    private static String decodeString(int offset, char mask) {
        // cursorB + 63 decides by parity which buffer is allocated, and the result is stored into
        // cursorA.
        int step = cursorB + 63;
        cursorA = step % 128;
        int i;
        char[] buf;
        switch (step % 2 != 0 ? 1 : 0) {
            case 0:
                buf = new char[4];
                i = 0;
                break;
            default:
                buf = new char[2];
                i = 0;
                break;
        }
        for (; i < 4; i++) {
            // Each character is the table entry XOR (index times keyMultiplier) XOR mask, cut to
            // 16 bits by the char cast. At index 0 the product is 0, so the first character is
            // just the table entry XOR mask. With mask '\0', as at offsets 8 and 24, it is the
            // table entry unchanged.
            buf[i] = (char) (int) (charTable[offset + i] ^ i * keyMultiplier ^ mask);
        }
        String result = new String(buf);
        // Updates the shared counter again after decoding. The returned string does not depend on
        // this step.
        int next = cursorB + 121;
        cursorA = next % 128;
        switch (next % 2 != 0 ? 81 : 49) {
            case 81:
                {
                    ((JobBuilderFactory) null).superHashCode();
                    break;
                }
            default:
                break;
        }
        return result;
    }

    /**
     * Calls Object.hashCode through super, which skips any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
