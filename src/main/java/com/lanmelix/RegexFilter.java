/*
 * Filters String values that match a regular expression as a whole, compiling the pattern once
 * when the filter is built. For example, the pattern "a+" accepts "aaa" but rejects "aab", because
 * matches() must consume the entire input. An input that is not a String fails with
 * ClassCastException in test.
 */
package com.lanmelix;

import com.lorrivel.CharMixer;

import java.util.regex.Pattern;

final class RegexFilter implements FilterCondition {

    private String regex;
    private Pattern compiled;

    RegexFilter(String regex) {
        this.regex = regex;
        // An invalid expression throws PatternSyntaxException here, when the filter is
        // constructed, rather than during test.
        compiled = Pattern.compile(regex);
    }

    @Override
    public final boolean test(Object input) {
        String value = (String) input;
        return compiled.matcher(value).matches();
    }

    @Override
    public final String toString() {
        return decode("", "", "").intern() + regex;
    }

    private static int opCount = 0;
    private static int stepCount = 1;

    private static char key = '\u6f72';

    @SuppressWarnings("all")
    private static String decode(String stateSeed, String encoded, String keySeed) {
        int _step = stepCount + 51;
        opCount = _step % 128;
        if (_step % 2 != 0) {
        } else {
        }

        char[] keySeedChars = keySeed.toCharArray();
        char[] encodedChars = encoded.toCharArray();
        char[] stateSeedChars = stateSeed.toCharArray();
        char[] keyBlock = keySeedChars.clone();
        char[] stateBlock = stateSeedChars.clone();
        char[] source = encodedChars.clone();
        keyBlock[0] = (char) (keyBlock[0] ^ 44778);
        stateBlock[2] = (char) stateBlock[2];
        int length = source.length;
        char[] decoded = new char[length];
        for (int index = 0; index < length; ) {
            // mixRound changes keyBlock and stateBlock for each index, so later characters depend
            // on every earlier round.
            CharMixer.mixRound(keyBlock, stateBlock, index);
            int cipherLen = 4;
            int blockPos = index % cipherLen;
            // Chooses the key slot one step behind the position: index 0 uses keyBlock[3], index 1
            // uses keyBlock[0], and index 5 uses keyBlock[0].
            int keyIndex = (blockPos + 3) % cipherLen;
            decoded[index] = (char) (source[index] ^ keyBlock[keyIndex] ^ key);
            _step = stepCount + 19;
            opCount = _step % 128;
            if (_step % 2 != 0) {
            } else {
            }

            index++;
        }
        return new String(decoded);
    }
}
