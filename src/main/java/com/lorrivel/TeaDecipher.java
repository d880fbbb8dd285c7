/*
 * Reverses 16 rounds over v[0] and v[1] with four key chars; compound assignment wraps every
 * result to 16 bits.
 */
package com.lorrivel;

public final class TeaDecipher {
    public static void decryptBlock(char[] v, char c0, char c1, char c2, char c3) {
        char sum = (char) 0xE370;
        char i;
        for (i = 0; i < 16; i++) {
            v[1] -= ((v[0] << 4) + c2) ^ (v[0] + sum) ^ ((v[0] >>> 5) + c3);
            v[0] -= ((v[1] << 4) + c0) ^ (v[1] + sum) ^ ((v[1] >>> 5) + c1);
            sum -= 0x9E37;
        }
    }
}
