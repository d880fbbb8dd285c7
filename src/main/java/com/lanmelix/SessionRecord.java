/*
 * Holds a named session with a start time and a mutable duration. toMap exposes all three fields
 * as map entries, and equals and hashCode compare them by value. The toMap keys come from
 * decodeString, which turns character pairs into chars from charTable, a square grid tableWidth
 * wide. Java serialization goes through readObject and writeObject using default field handling.
 * Most methods read and write the static counters branchState and branchSeed, so the branch taken
 * in one call depends on earlier calls across the class.
 */
package com.lanmelix;

import com.lanmelix.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

final class SessionRecord implements MapSource<String, Object>, Serializable {
    // Counters driving the opaque branch choices.
    private static int branchState = 0;
    private static int branchSeed = 1;
    private static char[] charTable = new char[0];
    private static char tableWidth = 5;
    /**
     * The constructor does not set duration, so it starts at 0. It is not final and can be filled
     * in later.
     */
    long duration;
    final String sessionName;
    long startTime;

    static {
        // Runs once, when the class is loaded.
        new Logger();
        int step = branchState + 1;
        branchSeed = step % 128;
        if (step % 2 == 0) {
            int unused = 29 / 0;
        }
    }

    SessionRecord(String sessionName, long startTime) {
        this.sessionName = sessionName;
        this.startTime = startTime;
    }

    // Decodes an obfuscated string pairwise through a square character table.
    private static String decodeString(byte i, String str, int a) {
        int step = branchSeed + 11;
        branchState = step % 128;
        char[] tmp;
        char b;
        char[] tmp2;
        char[] table;
        if (step % 2 != 0) {
            tmp = (char[]) str.toCharArray();
            table = charTable;
            b = tableWidth;
            tmp2 = new char[a];
            // The last char is handled alone when this test passes. For a = 5 in the even branch,
            // tmp2[4] = tmp[4] - i and a drops to 4, leaving pairs (0,1) and (2,3).
            if (a >>> 4 != 0) {
                a--;
                tmp2[a] = (char) (tmp[a] - i);
            }
        } else {
            tmp = (char[]) str.toCharArray();
            table = charTable;
            b = tableWidth;
            tmp2 = new char[a];
            if (a % 2 != 0) {
                a--;
                tmp2[a] = (char) (tmp[a] - i);
            }
        }
        if (a > 1) {
            int pairStep = branchState + 85;
            branchSeed = pairStep % 128;
            int j = 0;
            while (j < a) {
                char x = tmp[j];
                char y = tmp[j + 1];
                // A pair of equal chars is not looked up in the table. In the even branch, both
                // chars are simply shifted down by i.
                if (x == y) {
                    int same = branchSeed + 125;
                    branchState = same % 128;
                    if (same % 2 != 0) {
                        tmp2[j] = (char) (x * i);
                        tmp2[j * 0] = (char) (y - i);
                    } else {
                        tmp2[j] = (char) (x - i);
                        tmp2[j + 1] = (char) (y - i);
                    }
                } else {
                    // The grid position is row = x / b and column = x % b. With b = 5, x = 12 sits
                    // at row 2, column 2. In the same column, each char moves one row up, and row
                    // 0 wraps to row b - 1, since (0 + 5 - 1) % 5 = 4. In the same row, each moves
                    // one column left with the same wrap. Otherwise each char takes its own row
                    // and the other char's column.
                    int x2 = x / b;
                    int y2 = x % b;
                    int x4 = y / b;
                    int y4 = y % b;
                    if (y2 == y4) {
                        int row1 = (x2 + b - 1) % b;
                        int row2 = (x4 + b - 1) % b;
                        tmp2[j] = table[row1 * b + y2];
                        tmp2[j + 1] = table[row2 * b + y4];
                    } else if (x2 == x4) {
                        int col1 = (y2 + b - 1) % b;
                        int col2 = (y4 + b - 1) % b;
                        tmp2[j] = table[x2 * b + col1];
                        tmp2[j + 1] = table[x4 * b + col2];
                    } else {
                        tmp2[j] = table[x2 * b + y4];
                        tmp2[j + 1] = table[y2 + x4 * b];
                    }
                }
                j += 2;
            }
        }
        String result = new String(tmp2);
        int last = branchSeed + 81;
        branchState = last % 128;
        return result;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int step = branchSeed + 115;
        branchState = step % 128;
        // defaultReadObject restores sessionName, startTime and duration. The static counters are
        // not part of the serialized form.
        in.defaultReadObject();
        int after = branchSeed + 35;
        branchState = after % 128;
        if (after % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        int step = branchState + 25;
        branchSeed = step % 128;
        out.defaultWriteObject();
        int after = branchState + 41;
        branchSeed = after % 128;
        if (after % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // A new HashMap is built on every call, so callers may change it without affecting this
        // record. Both times are stored as boxed Longs.
        map.put(decodeString((byte) 18, "", 4).intern(), this.sessionName);
        map.put(decodeString((byte) 71, "", 1).intern(), Long.valueOf(this.startTime));
        map.put(decodeString((byte) 28, "", 1).intern(), Long.valueOf(this.duration));
        int step = branchSeed + 89;
        branchState = step % 128;
        return map;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = false;
        int step = branchState + 9;
        branchSeed = step % 128;
        // Equal records need the same class and equal startTime, duration and sessionName, where
        // two null names also match. A differing startTime or duration leaves result false.
        if (this == o) {
            int same = branchState + 27;
            branchSeed = same % 128;
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            SessionRecord that = (SessionRecord) o;
            if (this.startTime == that.startTime) {
                if (this.duration != that.duration) {
                    int differs = branchSeed + 89;
                    branchState = differs % 128;
                } else if (this.sessionName != null) {
                    result = this.sessionName.equals(that.sessionName);
                } else {
                    result = that.sessionName == null;
                }
            }
        } else {
            int other = branchSeed + 87;
            branchState = other % 128;
            if (other % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int step = branchState + 91;
        branchSeed = step % 128;
        // Each long is folded to an int by XORing its high and low halves, then combined as (start
        // * 31 + duration) * 31, with the name's hash added, or 0 for a null name. For startTime
        // 1, duration 2 and a null name, this gives (31 + 2) * 31 = 1023. It uses the same fields
        // as equals.
        int result = ((((int) (this.startTime ^ (this.startTime >>> 32))) * 31) + ((int) (this.duration ^ (this.duration >>> 32)))) * 31;
        int i;
        if (this.sessionName != null) {
            int named = branchState + 53;
            branchSeed = named % 128;
            if (named % 2 != 0) {
                i = this.sessionName.hashCode();
            } else {
                i = this.sessionName.hashCode();
                ((SessionRecord) null).superHashCode();
            }
        } else {
            i = 0;
        }
        result = i + result;
        int last = branchState + 43;
        branchSeed = last % 128;
        if (last % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    private int superHashCode() {
        // Returns the identity hash from Object, bypassing the value-based hashCode above.
        return super.hashCode();
    }
}
