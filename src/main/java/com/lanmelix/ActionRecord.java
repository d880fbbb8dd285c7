/*
 * Holds a record type plus an ordered list of named actions, each paired with an argument array,
 * and renders both as text. addAction appends to the same list that getActions returns, so callers
 * share it and can change it. toString builds its framing text through decode, which runs a block
 * decipher over char pairs with four static key chars.
 */
package com.lanmelix;

import com.lorrivel.TeaDecipher;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

final class ActionRecord implements Serializable {
    private static char key0 = '\u1e00';
    private static char key2 = '\u9c0d';
    private static char key3 = '\ub86f';
    private static char key1 = '\u1793';
    private final String type;
    private final List<AbstractMap.SimpleEntry<String, Object[]>> actions;

    ActionRecord(String type) {
        this.type = type;
        this.actions = new ArrayList<>();
    }

    // Decodes an encrypted string two chars at a time; the first decoded char holds the length.
    private static String decode(String s) {
        char[] encoded = s.toCharArray();
        char[] decoded = new char[encoded.length];
        char[] pair = new char[2];
        // Steps two chars per pass, so an odd-length input makes encoded[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < encoded.length; i += 2) {
            pair[0] = encoded[i];
            pair[1] = encoded[i + 1];
            TeaDecipher.decryptBlock(pair, key0, key1, key2, key3);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        return new String(decoded, 1, decoded[0]);
    }

    final String getType() {
        return this.type;
    }

    final List<AbstractMap.SimpleEntry<String, Object[]>> getActions() {
        return this.actions;
    }

    /**
     * Entries keep insertion order and allow repeated names; the params array is stored by
     * reference.
     */
    final void addAction(String name, Object[] params) {
        actions.add(new AbstractMap.SimpleEntry<>(name, params));
    }

    @Override
    public final String toString() {
        return decode("").intern() +
                type +
                decode("").intern() +
                actions +
                '}';
    }
}
