package com.lanmelix;

/**
 * The SDK section an exception report is filed under.
 */
enum SDKSection {
    /**
     * getValue reports these ints, and reordering the constants doesn't change them.
     */
    A(1), J(2), DC(3);

    private final int value;

    SDKSection(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
