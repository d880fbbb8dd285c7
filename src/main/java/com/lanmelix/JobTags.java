/*
 * Holds a job's name, label and tag set, and formats them in toString with decoded text segments
 * between the fields. decodeText XORs each data character with a key-state character and with
 * keyMask. The key state is advanced by CharMixer.mixRound before every position, so each output
 * depends on its index as well as the key, mask and step arguments.
 */
package com.lanmelix;

import com.lorrivel.CharMixer;

import java.util.HashSet;
import java.util.Set;

final class JobTags {
    private static long keyMask = 889376738995872816L;
    private Set<String> tags = new HashSet<>();
    private String name = "";
    private String label = "";

    JobTags(String name, String label, Set<String> tags) {
        this.name = name;
        this.label = label;
        // The given set is stored as is, and getTags returns that same instance, so changes made
        // through either reference are seen by both.
        this.tags = tags;
    }

    private static String decodeText(String counter, int step, char mask, String data, String key) {
        char[] keyChars = key.toCharArray();
        char[] dataChars = data.toCharArray();
        char[] counterChars = counter.toCharArray();
        // The key and counter arrays are cloned, so the mask and step changes below do not alter
        // the arrays made from the arguments.
        char[] state = keyChars.clone();
        char[] block = counterChars.clone();
        state[0] ^= mask;
        block[2] += (char) step;
        int length = dataChars.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // advances the key state for this position
            CharMixer.mixRound(state, block, i);
            // The XOR with the long keyMask widens the value to long, and the char cast keeps only
            // its low 16 bits.
            out[i] = (char) (dataChars[i] ^ state[(i + 3) % 4] ^ keyMask);
        }
        return new String(out);
    }

    public final Set<String> getTags() {
        return tags;
    }

    @Override
    public final String toString() {
        return decodeText("", -1414957101, '\0',
                "",
                "").intern() + name + '\''
                + decodeText("", -1776855819, '\u7a2b',
                "",
                "").intern() + label + '\''
                + decodeText("", 429607911, '\0',
                "",
                "").intern() + tags
                + '}';
    }

    public final String getName() {
        return name;
    }
}
