/*
 * HashMap from Integer to Scope that also keeps a list of timestamps and turns both into a plain
 * Map. toMap puts each Scope's own map into a list under one decoded key. It adds the timestamps
 * under a second key only when the list is non-empty. setTimestamps replaces the list's contents,
 * and decodeKeyString rebuilds the key text from a static byte table.
 */
package com.lanmelix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TimestampMap extends HashMap<Integer, Scope> implements MapSource<String, Object>, Serializable {

    private final List<Long> timestamps = new ArrayList<>();

    @Override
    public final Map<String, Object> toMap() {

        List<Map<String, Object>> activitiesData = new ArrayList<>(this.size());

        // Values come out in HashMap iteration order, so the list order is not tied to the Integer
        // keys.
        for (Scope sess : this.values()) {
            activitiesData.add(sess.toMap());
        }

        Map<String, Object> activities = new HashMap<>();
        activities.put(decodeKeyString(-780782525, (byte) -26, -543147513).intern(), activitiesData);

        if (!timestamps.isEmpty()) {
            activities.put(decodeKeyString(-780782531, (byte) 100, -543147510).intern(), timestamps);
        }

        return activities;
    }

    /**
     * The elements are copied in, so later changes to the caller's list do not reach this map; a
     * null argument makes addAll throw NullPointerException.
     */
    final void setTimestamps(List<Long> timestamps) {
        this.timestamps.clear();
        this.timestamps.addAll(timestamps);
    }

    private static byte[] keyBytes = {};
    private static int baseOffset = 543147513;
    private static int shift = 62;
    private static int baseChar = 780782630;

    // Decodes a string whose length and chars are stored backwards in keyBytes.
    private static String decodeKeyString(int charBase, byte mask, int index) {
        StringBuilder sb = new StringBuilder();
        int len = shift - 63;
        boolean fromTable = len == -1;
        if (fromTable) {
            len = (byte) (keyBytes[baseOffset + index] + shift);
        }

        if (len > 0) {
            int cursor = index + len - 2 + baseOffset + (fromTable ? 1 : 0);
            char currentChar = (char) (baseChar + charBase);
            sb.append(currentChar);
            for (int i = 1; i < len; i++) {
                // Each char is the previous char plus the table byte XORed with mask, so every
                // char is built on the one before it, starting from baseChar + charBase.
                currentChar += keyBytes[cursor] ^ mask;
                sb.append(currentChar);
                cursor--;
            }
        }

        return sb.toString();
    }
}
