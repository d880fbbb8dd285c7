/*
 * Stores and reads values in a two-level map, where an outer String key leads to an inner map
 * keyed by any object. putNested creates the inner HashMap on first use and puts it back into the
 * outer map. getNested walks the same two levels and returns null at the first missing level. The
 * maps are raw types, so a non-Map value under an outer key fails with ClassCastException.
 */
package com.lanmelix;

import com.lanmelix.core.log.Logger;

import java.util.HashMap;
import java.util.Map;

class NestedMapUtil {
    private static byte[] keyData = {};
    private static int keyBase = 2083634727;
    private static int keyShift = 18;
    private static int keyMagic = 455280408;

    static {
        new Logger(NestedMapUtil.class.getSimpleName());
    }

    static void putNested(Map map, String key, Object innerKey, Object value) {
        // A null map, inner key or value makes the call a silent no-op, while a null outer key
        // still goes through.
        if (map == null || innerKey == null || value == null) {
            return;
        }

        // Decodes a label string stored backwards in keyData.
        StringBuilder sb = new StringBuilder();
        int len = keyShift + 8;
        boolean fromTable = len == -1;
        if (fromTable) {
            len = (byte) (keyData[keyBase - 2083634727] + keyShift);
        }
        if (len > 0) {
            int cursor = keyBase + (len - 2083634727 - 2) + (fromTable ? 1 : 0);
            char ch = (char) (-455280343 + keyMagic);
            sb.append(ch);
            for (int j = 1; j < len; j++) {
                ch = (char) ((byte) (keyData[cursor] - 110) + ch);
                sb.append(ch);
                cursor--;
            }
        }
        sb.toString().intern();

        Object[] keyParts = new Object[] { innerKey, value };

        Map submap;
        if (map.containsKey(key)) {
            submap = (Map) map.get(key);
        } else {
            submap = new HashMap();
        }
        submap.put(innerKey, value);
        // Writing back is needed for a newly created submap; for an existing one it stores the
        // same reference again.
        map.put(key, submap);
    }

    static Object getNested(Map map, String key, Object innerKey) {
        if (map == null || innerKey == null) {
            return null;
        }
        if (!map.containsKey(key)) {
            return null;
        }
        if (!((Map) map.get(key)).containsKey(innerKey)) {
            return null;
        }
        return ((Map) map.get(key)).get(innerKey);
    }

}
