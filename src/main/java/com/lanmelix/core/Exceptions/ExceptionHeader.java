/*
 * Holds an immutable description of an exception: a numeric section, class and method
 * descriptions, and an exception type. The constructor derives a signature string from these four
 * values once, through createSignature, and stores it, so getSignature never recomputes it. Text
 * constants such as the signature format and the toString labels are rebuilt at run time by
 * decodeString, which mixes key and seed arrays with CharMixer.mixRound before each output
 * character. As in CaughtExceptionManager, most methods also step the static cycleCounter and
 * cycleStep pair.
 */
package com.lanmelix.core.Exceptions;

import com.lorrivel.CharMixer;

public class ExceptionHeader {
    private static int cycleCounter = 0;
    private static int cycleStep = 1;
    /**
     * Extra XOR mask applied to every decoded character after the key mixing.
     */
    private static char xorKey = '\u72bc';
    private final int section;
    private final String classDescription;
    private final String methodDescription;
    private final String exceptionType;
    /**
     * Computed in the constructor from the other four fields and final, so it stays consistent
     * with them.
     */
    private final String signature;

    public ExceptionHeader(int section, String classDescription, String methodDescription, String exceptionType) {
        this.section = section;
        this.classDescription = classDescription;
        this.methodDescription = methodDescription;
        this.exceptionType = exceptionType;
        signature = createSignature(this.section, this.classDescription, this.methodDescription, this.exceptionType);
    }

    /**
     * Copy constructor: it reads the four values through the getters and recomputes the signature
     * instead of copying the stored one.
     */
    public ExceptionHeader(ExceptionHeader exceptionHeader) {
        this(exceptionHeader.getSection(), exceptionHeader.getClassDescription(), exceptionHeader.getMethodDescription(),
                exceptionHeader.getExceptionType());
    }

    /**
     * Fills a format string produced by decodeString with the four values, boxing section as an
     * Integer for its placeholder; intern returns the pooled instance of the decoded format.
     */
    public static String createSignature(int section, String classDescription, String methodDescription, String exceptionType) {
        int i1 = 0;
        int i2 = cycleStep + 85;
        cycleCounter = i2 % 128;
        if (i2 % 2 != 0) {}
        String result = String.format(decodeString("", -2074746269, '\0',
                "", "")
                .intern(), Integer.valueOf(section), classDescription, methodDescription, exceptionType);
        int i3 = cycleCounter + 111;
        cycleStep = i3 % 128;
        switch (i3 % 2 != 0 ? 1 : i1) {
            case 0:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                break;
        }
        return result;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String seed, int seedOffset, char keyXor, String data, String key) {
        int i1 = cycleCounter + 53;
        cycleStep = i1 % 128;
        if (i1 % 2 == 0) {}
        // Only working copies are changed: the first key char is XORed with keyXor and the third
        // seed char is raised by seedOffset, whose cast to char keeps just its low 16 bits.
        char[] keyChars = key.toCharArray();
        char[] dataChars = data.toCharArray();
        char[] seedChars = seed.toCharArray();
        char[] workKey = keyChars.clone();
        char[] workSeed = seedChars.clone();
        workKey[0] ^= keyXor;
        workSeed[2] += (char) seedOffset;
        int length = dataChars.length;
        // The output has exactly as many characters as data, built in a single pass from index 0
        // upward.
        char[] out = new char[length];
        int i2 = 0;
        while (true) {
            switch (i2 < length ? 30 : 99) {
                case 99:
                    return new String(out);
                default:
                    {
                        int i3 = cycleStep + 25;
                        cycleCounter = i3 % 128;
                        if (i3 % 2 != 0) {}
                        // mixRound receives both working arrays and the index before each
                        // character; the data char is then XORed with key slot (i2 + 3) % 4, so
                        // indexes 0, 1, 2, 3, 4 use slots 3, 0, 1, 2, 3, and finally with xorKey.
                        CharMixer.mixRound(workKey, workSeed, i2);
                        out[i2] = (char) (int) ((long) (dataChars[i2] ^ workKey[(i2 + 3) % 4]) ^ xorKey);
                        i2++;
                        continue;
                    }
            }
        }
    }

    /**
     * Returns the stored class description, and the counter updates around it do not affect the
     * value.
     */
    public String getClassDescription() {
        int i = cycleCounter + 111;
        cycleStep = i % 128;
        if (i % 2 == 0) {}
        String result = this.classDescription;
        int i1 = cycleStep + 111;
        cycleCounter = i1 % 128;
        if (i1 % 2 != 0) {}
        return result;
    }

    /**
     * Returns the stored exception type, the fourth value used in the signature.
     */
    public String getExceptionType() {
        int i = cycleCounter + 121;
        cycleStep = i % 128;
        String result;
        switch (i % 2 == 0 ? 25 : 34) {
            case 25:
                {
                    result = this.exceptionType;
                    ((ExceptionHeader) null).superHashCode();
                    break;
                }
            default:
                result = this.exceptionType;
                break;
        }
        return result;
    }

    /**
     * Returns the stored method description, the third value used in the signature.
     */
    public String getMethodDescription() {
        int i = cycleStep + 25;
        cycleCounter = i % 128;
        String result;
        switch (i % 2 != 0 ? 19 : 72) {
            case 19:
                {
                    result = this.methodDescription;
                    ((ExceptionHeader) null).superHashCode();
                    break;
                }
            default:
                result = this.methodDescription;
                break;
        }
        return result;
    }

    /**
     * Returns the section number, which createSignature boxes as an Integer.
     */
    public int getSection() {
        int i = cycleStep + 105;
        cycleCounter = i % 128;
        int result;
        switch (i % 2 != 0 ? 73 : 41) {
            case 73:
                {
                    result = this.section;
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                result = this.section;
                break;
        }
        return result;
    }

    /**
     * Returns the signature built once at construction, so later calls cost no formatting.
     */
    public String getSignature() {
        int i = cycleStep + 81;
        cycleCounter = i % 128;
        String result;
        switch (i % 2 != 0 ? 0 : 1) {
            case 1:
                result = this.signature;
                break;
            default:
                {
                    result = this.signature;
                    int i1 = 51 / 0;
                    break;
                }
        }
        int i1 = cycleStep + 57;
        cycleCounter = i1 % 128;
        switch (i1 % 2 != 0 ? 97 : 6) {
            case 97:
                {
                    int i2 = 55 / 0;
                    break;
                }
            default:
                break;
        }
        return result;
    }

    /**
     * Joins four decoded labels with the fields in the order section, class, method, type, reading
     * the fields directly rather than through the getters. Each text field is followed by a single
     * quote, the result ends with a closing brace, and every label is decoded again on each call.
     */
    @Override
    public String toString() {
        String s = new StringBuilder()
                .append(decodeString("", -605025799, '\0',
                "",
                "").intern()).append(section)
                .append(decodeString("", 12218953, '\0',
                "",
                "").intern()).append(classDescription).append('\'')
                .append(decodeString("", 0, '\0',
                "",
                "").intern()).append(methodDescription).append('\'')
                .append(decodeString("", 0, '\ud7bd',
                "",
                "").intern()).append(exceptionType).append('\'').append('}').toString();
        int i = cycleStep + 33;
        cycleCounter = i % 128;
        switch (i % 2 != 0 ? 72 : 77) {
            case 72:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                break;
        }
        return s;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
