/*
 * Encrypts one block of four chars in 16 rounds, reading the caller's subkey array backwards, and
 * then XORs with two final subkeys. The result overwrites blockData and is also returned as two
 * ints.
 */
package com.lorrivel;

public final class SboxBlockCipher {
    private static void reverseArray(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int tmp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = tmp;
        }
    }

    @SuppressWarnings("unused")
    public static int[] encryptBlock(char[] blockData, int[] subkeys, boolean s) {

        int v0, v1, tmp;

        // Each char is unsigned 16 bits, so shifting by 16 and adding packs two chars into one
        // 32-bit word.
        v0 = (blockData[0] << 16) + blockData[1];
        v1 = (blockData[2] << 16) + blockData[3];

        // The subkeys are used in reverse order and restored before returning
        reverseArray(subkeys);
        for (int i = 0; i < 16; i++) {
            tmp = v0 ^ subkeys[i];
            v0 = v1 ^ sboxRound(tmp);
            v1 = tmp;
        }

        // With exactly 18 subkeys, the rounds use the original indices 17 down to 2, and these two
        // are the original indices 1 and 0.
        int keyV0 = subkeys[16];
        int keyV1 = subkeys[17];
        int outV0 = v0 ^ keyV0;
        int outV1 = v1 ^ keyV1;
        reverseArray(subkeys);

        // The halves are swapped: outV1 comes first, both in the returned array and in blockData.
        int[] res = new int[] { outV1, outV0 };

        blockData[0] = (char) (outV1 >>> 16);
        blockData[1] = (char) (outV1 >>> 0);
        blockData[2] = (char) (outV0 >>> 16);
        blockData[3] = (char) (outV0 >>> 0);

        return res;
    }

    private static int sboxRound(int x) {
        SboxTables tables = SboxTables.INSTANCE;
        // + binds tighter than ^, so this is ((s0 + s1) ^ s2) + s3; x>>>24 needs no mask because
        // the unsigned shift leaves only eight bits.
        return (tables.sboxes[0][x>>>24] + tables.sboxes[1][(x>>>16)&0xFF] ^ tables.sboxes[2][(x>>>8)&0xFF]) + tables.sboxes[3][x&0xFF];
    }
}
