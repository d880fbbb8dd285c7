/*
 * Holds an app's package name, label and orientation behind getters and setters, and renders them
 * in toString by joining text from decodeConfig with the field values. decodeConfig turns a slice
 * of charTable into a string through up to four steps in a fixed order: chaining each char to the
 * one before, rotating, reversing and shifting down. Most methods also rewrite the shared static
 * counters stateCounterA and stateCounterB, whose parity picks between switch branches.
 */
package com.lanmelix;

final class AppInfo {

    /**
     * Shared by all instances; each method computes tick = counter + constant and stores tick %
     * 128 in the other counter, so values stay within 0..127.
     */
    private static int stateCounterA = 0;
    private static int stateCounterB = 1;
    /**
     * Source chars for decodeConfig; a call reads params[1] chars starting at params[0], so the
     * table must hold at least offset + count entries.
     */
    private static char[] charTable = {};
    private int orientation;
    private String packageName;
    private String label;

    // Decodes an obfuscated string from the character table.
    private static String decodeConfig(boolean reverse, int[] params, String s) {
        try {
            int start = 1;
            // One flag byte per output char comes from s, so s must give at least count bytes when
            // this step runs; a flag of 1 selects the plus-one formula.
            byte[] flags = (byte[]) s.getBytes("");
            // params holds, in order, the table offset, the char count, the amount subtracted from
            // each char at the end, and the left-rotation distance.
            int offset = params[0];
            int count = params[1];
            int step = params[2];
            int rotate = params[3];
            char[] table = AppInfo.charTable;
            char[] chars = new char[count];
            System.arraycopy(table, offset, chars, 0, count);
            if (flags != null) {
                int tick = stateCounterA + 117;
                stateCounterB = tick % 128;
                char prev;
                char[] out;
                int idx;
                switch (tick % 2 == 0 ? 24 : 6) {
                    case 6: out = new char[count]; prev = 0; idx = 0; break;
                    default: out = new char[count]; prev = 0; idx = 0;
                }
                // Each output char is solved from the previous output char as 2*in - prev,
                // starting from prev 0: inputs 50 then 60 with flags 0 give 100, then 120 - 100 =
                // 20.
                while (idx < count) {
                    if (flags[idx] == 1) {
                        int tick2 = stateCounterA + 7;
                        stateCounterB = tick2 % 128;
                        if (tick2 % 2 == 0) {
                            out[idx] = (char) (prev * (chars[idx] % 0 - 1));
                        } else {
                            // With flag 1 the result is one higher, so inputs 50 then 60 with both
                            // flags 1 give 101, then 121 - 101 = 20.
                            out[idx] = (char) ((chars[idx] << 1) + 1 - prev);
                        }
                    } else {
                        out[idx] = (char) ((chars[idx] << 1) - prev);
                    }
                    // prev must take the new output, not the input char, because the next char is
                    // derived from it.
                    prev = out[idx];
                    idx++;
                    int tick3 = stateCounterA + 65;
                    stateCounterB = tick3 % 128;
                    if (tick3 % 2 == 0) {
                    }
                }
                chars = out;
            }
            // Rotates left: the first rotate chars move to the end, so "abcde" with rotate 2
            // becomes "cdeab"; rotate must not exceed count.
            if (rotate > 0) {
                int tick = stateCounterA + 13;
                stateCounterB = tick % 128;
                if (tick % 2 == 0) {
                }
                char[] out = new char[count];
                System.arraycopy(chars, 0, out, 0, count);
                System.arraycopy(out, 0, chars, count - rotate, rotate);
                System.arraycopy(out, rotate, chars, 0, count - rotate);
            }
            // Reversal runs after rotation, so "cdeab" becomes "baedc"; swapping the two steps
            // would give a different string.
            if (reverse) {
                char[] out = new char[count];
                for (int k = 0; k < count; k++) {
                    out[k] = chars[count - k - 1];
                }
                chars = out;
            }
            // When step is positive, each char from start onward is lowered by step; start is 1,
            // or 0 when the counter sum is even, so "dfh" with step 3 and start 1 gives "dce".
            switch (step > 0 ? 49 : 95) {
                case 49:
                    int tick = stateCounterB + 97;
                    stateCounterA = tick % 128;
                    if (tick % 2 == 0) {
                        start = 0;
                    }
                    while (true) {
                        switch (start < count ? 53 : 40) {
                            case 53:
                                chars[start] -= params[2];
                                start++;
                                continue;
                            case 40:
                                break;
                            default:
                                continue;
                        }
                        break;
                    }
            }
            return new String(chars);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    final void setPackageName(String packageName) {
        int tick = stateCounterA + 61;
        stateCounterB = tick % 128;
        if (tick % 2 == 0) {
        }
        this.packageName = packageName;
        int tick2 = stateCounterB + 15;
        stateCounterA = tick2 % 128;
        switch (tick2 % 2 == 0 ? 96 : 76) {
            case 76:
                int length = ((Object[]) null).length;
        }
    }

    final int getOrientation() {
        int tick = stateCounterB + 125;
        stateCounterA = tick % 128;
        int orientation;
        switch (tick % 2 == 0 ? 52 : 29) {
            case 29:
                orientation = this.orientation;
                int probe = 74 / 0;
                break;
            default:
                orientation = this.orientation;
        }
        int tick2 = stateCounterA + 3;
        stateCounterB = tick2 % 128;
        switch (tick2 % 2 == 0 ? 1 : 0) {
            case 0:
                break;
            default:
                int probe = 9 / 0;
        }
        return orientation;
    }

    final String getPackageName() {
        int tick = stateCounterA + 15;
        stateCounterB = tick % 128;
        String packageName;
        switch (tick % 2 == 0 ? 18 : 70) {
            case 18:
                packageName = this.packageName;
                ((AppInfo) null).hashCode();
                break;
            default:
                packageName = this.packageName;
        }
        return packageName;
    }

    final void setLabel(String label) {
        int tick = stateCounterA + 115;
        stateCounterB = tick % 128;
        switch (tick % 2 == 0 ? 33 : 30) {
            case 33:
                this.label = label;
                int probe = 33 / 0;
                break;
            default:
                this.label = label;
        }
    }

    final void setOrientation(int orientation) {
        int tick = stateCounterB + 47;
        stateCounterA = tick % 128;
        switch (tick % 2 == 0 ? 0 : 1) {
            case 0:
                this.orientation = orientation;
                break;
            default:
                this.orientation = orientation;
                int length = ((Object[]) null).length;
        }
    }

    @Override
    public final String toString() {
        // Decoded fragments precede the package name, label and orientation; the first two values
        // are each followed by a single quote and the orientation by a closing brace, and a null
        // name prints as "null".
        String s = new StringBuilder().append(decodeConfig(true, new int[]{}, "").intern()).append(this.packageName).append('\'').append(decodeConfig(false, new int[]{}, "").intern()).append(this.label).append('\'').append(decodeConfig(true, new int[]{}, "").intern()).append(this.orientation).append('}').toString();
        int tick = stateCounterB + 109;
        stateCounterA = tick % 128;
        if (tick % 2 != 0) {
        }
        return s;
    }

    final String getLabel() {
        int tick = stateCounterA + 75;
        stateCounterB = tick % 128;
        if (tick % 2 == 0) {
        }
        String label = this.label;
        int tick2 = stateCounterB + 79;
        stateCounterA = tick2 % 128;
        switch (tick2 % 2 != 0 ? 0 : 1) {
            case 0:
                int probe = 97 / 0;
                break;
            default:
                break;
        }
        return label;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T lets a checked exception be thrown without a throws clause; the return
        // type exists only so callers can write throw sneakyThrow(t), since no value is ever
        // returned.
        throw (T) thrown;
    }
}
