package com.lorrivel;

// Shape only (4 x 256, as SboxBlockCipher indexes it): the values are zeros, not the real tables.
public final class SboxTables {
    public static final SboxTables INSTANCE = new SboxTables();
    /**
     * Indexed as [table][byte], so each row has one entry per byte value.
     */
    public final int[][] sboxes = new int[4][256];
}
