/*
 * Overwrites slot (i+3)%4 of both four-char arrays with a product split by 65535.
 */
package com.lorrivel;

public final class CharMixer {
    public static void mixRound(char[] left, char[] right, int i) {
        int x = left[i % 4];
        int y = right[(i + 2) % 4];
        // The largest value, 65535 + 0x7FCE·65535 = 2,144,239,665, stays below 2^31, so nothing
        // overflows.
        int key = y + 0x7FCE*x;
        char a = (char)(key % 65535);
        char b = (char)((y + 0x7FCE*left[(i + 3) % 4]) / 65535);
        right[(i + 3) % 4] = b;
        left[(i + 3) % 4] = a;
    }
}
