/*
 * Reorders chars by key bits: set bits fill slots 0–3, others fill from slot 4. For example, key
 * 0b1010 on "abcdef" gives "bdefac".
 */
package com.lorrivel;

public final class BitPermuter {
    public static char[] permute(long key, char[] toPermutate) {
        char[] permuted = new char[toPermutate.length];
        int i = 0;
        int j = 4;
        for (int k = 0; k < toPermutate.length; k++) {
            // A long shift uses only the low six bits, so bit k mod 64 is tested; once slots from
            // 4 up are full, the remaining chars go to the low slots.
            if ((key >>> k & 1L) == 1L && i < 4 || j >= permuted.length) {
                permuted[i++] = toPermutate[k];
            } else {
                permuted[j++] = toPermutate[k];
            }
        }
        return permuted;
    }
}
