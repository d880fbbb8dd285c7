/*
 * Holds one match outcome, a package name, version name, orientation and list of ActionRecord
 * entries, all taken from a Builder that callers fill through chained setters. isCompatibleWith
 * splits a caller's dotted version and the stored version name into parts and compares them, using
 * parseVersionPart to weigh the first differing pair as numbers. toString joins text from
 * decodeString with the field values. Most methods also rewrite the shared counters stateCounterA
 * and stateCounterB.
 */
package com.lanmelix;

import com.lanmelix.core.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

final class MatchResult implements Serializable {

    private static int stateCounterA = 0;
    private static int stateCounterB = 1;
    /**
     * Byte source for decodeString; the optional length byte and the char deltas are both read
     * from positions at or above offsetBase + index.
     */
    private static byte[] dataBytes = {};
    /**
     * Added to each index given to decodeString to form the real position in dataBytes.
     */
    private static int offsetBase = 466336905;
    /**
     * Added to rawLength to give the char count; a sum of exactly -1 means the count is read from
     * dataBytes instead.
     */
    private static int decodeShift = 44;
    /**
     * Added to charOffset to give the first char of each decoded string.
     */
    private static int charBase = -1895911015;
    private final String packageName;
    private final int orientation;
    private final List<ActionRecord> entries;
    private String versionName;

    MatchResult(Builder builder) {
        packageName = builder.packageName;
        versionName = builder.versionName;
        orientation = builder.orientation;
        // The builder's list is assigned, not copied, so entries added to the same builder later
        // also appear here; it stays null if addEntry never got a non-null entry.
        entries = builder.entries;
    }

    // Decodes an obfuscated string from the data bytes.
    private static String decodeString(int index, byte key, int charOffset, int rawLength) {
        int adjust = 0;
        StringBuilder builder = new StringBuilder();
        int count = rawLength + decodeShift;
        boolean isMinusOne;
        if (count == -1) {
            int tick = stateCounterB + 19;
            stateCounterA = tick % 128;
            if (tick % 2 != 0) {
            }
            isMinusOne = true;
        } else {
            int tick = stateCounterA + 47;
            stateCounterB = tick % 128;
            if (tick % 2 == 0) {
            }
            isMinusOne = false;
        }
        switch (isMinusOne ? 1 : 0) {
            case 1:
                int tick = stateCounterB + 87;
                stateCounterA = tick % 128;
                if (tick % 2 != 0) {
                }
                if (MatchResult.dataBytes != null) {
                    // The stored byte plus decodeShift becomes the count, and adjust is then set
                    // to 1 so reading starts one position higher, leaving the length byte out.
                    count = (byte) (MatchResult.dataBytes[offsetBase + index] + decodeShift);
                    break;
                } else {
                    count = (short) (((short[]) null)[offsetBase + index] + decodeShift);
                    break;
                }
        }
        // A count of zero or less skips decoding and yields an empty string.
        if (count > 0) {
            int tick = stateCounterB + 47;
            stateCounterA = tick % 128;
            if (tick % 2 != 0) {
            }
            // Reads count - 1 bytes backwards from offsetBase + index + count - 2 (plus adjust);
            // with adjust 0, count 4 and a base position of 10 that is positions 12, 11, 10.
            int end = index + count - 2;
            int start = offsetBase + end;
            switch (isMinusOne ? 0 : 1) {
                case 1:
                    break;
                default:
                    adjust = 1;
                    break;
            }
            int pos = start + adjust;
            // Each later char is the previous char plus the byte XOR key, so a first char of 65
            // and a byte 3 with key 0 give 68; the cast wraps sums modulo 65536.
            char ch = (char) (charBase + charOffset);
            builder.append(ch);
            for (int n = 1; n < count; n++) {
                int nextPos;
                switch (MatchResult.dataBytes != null ? 6 : 35) {
                    case 6:
                        byte[] bytes = MatchResult.dataBytes;
                        nextPos = pos - 1;
                        ch = (char) (((byte) bytes[pos] ^ key) + ch);
                        break;
                    default:
                        nextPos = pos - 1;
                        ch = (char) (((short) ((short[]) null)[pos] ^ key) + ch);
                }
                builder.append(ch);
                pos = nextPos;
            }
        }
        return builder.toString();
    }

    // Reads the digits of one version part as a number, adding the raw codes of other characters.
    private static Double parseVersionPart(String s) {
        int i = 0;
        int tick = stateCounterB + 71;
        stateCounterA = tick % 128;
        double d;
        switch (tick % 2 != 0 ? 0 : 1) {
            case 1:
                // The starting value is 0.0 or 1.0 by counter parity; from 0.0, "12a" gives 1,
                // then 12, then 12 + 97 = 109.
                d = 0.0;
                break;
            default:
                d = 1.0;
        }
        while (true) {
            switch (i < s.length() ? 90 : 96) {
                case 90:
                    int charAt = s.charAt(i);
                    if (Character.isDigit((char) charAt)) {
                        charAt -= 48;
                        d = d * 10 + (double) charAt;
                        int tick2 = stateCounterA + 97;
                        stateCounterB = tick2 % 128;
                        switch (tick2 % 2 == 0 ? 69 : 28) {
                        }
                    } else {
                        // A non-digit adds its char code without shifting earlier digits, so from
                        // 0.0 both "1a" (1 + 97) and "98" come out as 98 and compare equal.
                        d += (double) charAt;
                    }
                    i++;
                    break;
                default:
                    Double result = d;
                    int tick2 = stateCounterA + 77;
                    stateCounterB = tick2 % 128;
                    if (tick2 % 2 == 0) {
                        ((MatchResult) null).hashCode();
                    }
                    return result;
            }
        }
    }

    final int getOrientation() {
        int tick = stateCounterB + 101;
        stateCounterA = tick % 128;
        if (tick % 2 != 0) {
        }
        int orientation = this.orientation;
        int tick2 = stateCounterA + 97;
        stateCounterB = tick2 % 128;
        if (tick2 % 2 == 0) {
        }
        return orientation;
    }

    final String getPackageName() {
        int tick = stateCounterB + 9;
        stateCounterA = tick % 128;
        if (tick % 2 != 0) {
        }
        String packageName = this.packageName;
        int tick2 = stateCounterB + 119;
        stateCounterA = tick2 % 128;
        switch (tick2 % 2 != 0 ? 49 : 57) {
            case 49:
                int probe = 27 / 0;
        }
        return packageName;
    }

    final List<ActionRecord> getEntries() {
        int tick = stateCounterA + 99;
        stateCounterB = tick % 128;
        if (tick % 2 == 0) {
        }
        List<ActionRecord> entries = this.entries;
        int tick2 = stateCounterB + 69;
        stateCounterA = tick2 % 128;
        if (tick2 % 2 != 0) {
        }
        return entries;
    }

    // True unless the given dotted version is lower than the stored version name.
    final boolean isCompatibleWith(String version) {
        boolean compatible = false;
        int tick = stateCounterA + 91;
        stateCounterB = tick % 128;
        if (tick % 2 == 0) {
        }
        // A null version returns true without reading versionName.
        switch (version != null ? 76 : 68) {
            case 68:
                break;
            default:
                // A null or empty stored version also returns true, so only two non-empty strings
                // reach the comparison.
                if (this.versionName != null) {
                    int tick2 = stateCounterA + 17;
                    stateCounterB = tick2 % 128;
                    switch (tick2 % 2 == 0 ? 0 : 1) {
                        case 1:
                            if (this.versionName.isEmpty()) {
                                return true;
                            }
                            break;
                        default:
                            boolean empty = this.versionName.isEmpty();
                            ((MatchResult) null).hashCode();
                            if (!empty) {
                                break;
                            }
                            return true;
                    }
                    String versionName = this.versionName;
                    String[] actualParts = Utility.fastSplit(version, '.');
                    String[] requiredParts = Utility.fastSplit(versionName, '.');
                    int tick3 = stateCounterB + 113;
                    stateCounterA = tick3 % 128;
                    if (tick3 % 2 != 0) {
                    }
                    int index;
                    // Skips leading parts that are equal as strings; "1.2.3" against stored
                    // "1.2.7" stops at index 2.
                    for (index = 0; index < actualParts.length && index < requiredParts.length && actualParts[index].equals(requiredParts[index]); index++) {
                    }
                    int signum;
                    compare: {
                        // When both sides still have a part at index, that pair decides
                        // numerically: "1.2" against stored "1.10" compares 2 with 10 and gives
                        // -1.
                        if (index < actualParts.length) {
                            int tick4 = stateCounterA + 53;
                            stateCounterB = tick4 % 128;
                            if (tick4 % 2 == 0) {
                            }
                            switch (index < requiredParts.length ? 14 : 56) {
                                case 56:
                                    break;
                                default:
                                    signum = Integer.signum(parseVersionPart(actualParts[index]).compareTo(parseVersionPart(requiredParts[index])));
                                    break compare;
                            }
                        }
                        // Otherwise one side ran out and the longer counts as higher: "1.2"
                        // against stored "1.2.0" gives signum(2 - 3) = -1, while identical
                        // versions give 0.
                        signum = Integer.signum(actualParts.length - requiredParts.length);
                        int tick4 = stateCounterA + 59;
                        stateCounterB = tick4 % 128;
                        if (tick4 % 2 == 0) {
                        }
                    }
                    // Only a negative result returns false; equal or higher versions fall through
                    // to the final true.
                    if (signum >= 0) {
                        break;
                    }
                    return compatible;
                }
                break;
        }
        return true;
    }

    @Override
    public final String toString() {
        // Decoded labels precede packageName, versionName, orientation and entries; the first two
        // values get a closing single quote, the text ends with a brace, and a null entries list
        // prints as "null".
        String s = new StringBuilder().append(decodeString(-466336905, (byte) 90, 1895911080, -20).intern()).append(this.packageName).append('\'').append(decodeString(-466336882, (byte) -123, 1895911059, -29).intern()).append(this.versionName).append('\'').append(decodeString(-466336868, (byte) -123, 1895911059, -29).intern()).append(this.orientation).append(decodeString(-466336854, (byte) 65, 1895911059, -31).intern()).append(this.entries).append('}').toString();
        int tick = stateCounterA + 59;
        stateCounterB = tick % 128;
        if (tick % 2 == 0) {
        }
        return s;
    }

    static final class Builder {
        private String packageName;
        private String versionName;
        /**
         * Stays -1 unless setOrientation is called, so a result built without it reports -1.
         */
        private int orientation = -1;
        private List<ActionRecord> entries;

        final Builder addEntry(ActionRecord entry) {
            // Null entries are ignored, and the list is created only on the first non-null entry.
            if (entry != null) {
                if (this.entries == null) {
                    this.entries = new ArrayList<>();
                }
                this.entries.add(entry);
            }
            return this;
        }

        final Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        final Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        final Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }
    }
}
