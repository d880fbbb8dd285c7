/*
 * An ArrayList of EventPayload that converts itself into a map holding one entry. That entry's
 * value is a list of each payload's own map, in iteration order. An empty list still produces the
 * map, with an empty list as the value. The entry key comes from decode, which shifts the
 * character codes and then rotates the characters.
 */
package com.lanmelix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ResultList extends ArrayList<EventPayload> implements MapSource<String, Object> {

    private static int opCount = 0;

    private static int stepCount = 1;
    /**
     * Subtracted after adding 107, so each character's code rises by 105 overall, and a char with
     * code 10 becomes 115.
     */
    private static int stepSize = 2;

    @Override
    public final Map<String, Object> toMap() {
        // Sized to the current element count so the list does not grow while payloads are added.
        List<Map<String, Object>> jsonList = new ArrayList<>(size());

        for (EventPayload payload : this) {

            int __step = stepCount + 1;
            opCount = __step % 128;
            if (__step % 2 != 0) {
            }

            jsonList.add(payload.toMap());
        }
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put(decode("").intern(), jsonList);

        int __step = stepCount + 5;
        opCount = __step % 128;
        if (__step % 2 != 0) {
            return jsonMap;
        }
        return jsonMap;
    }

    private static String decode(String input) {
        char[] encoded = input.toCharArray();
        int __step = stepCount + 85;
        opCount = __step % 128;
        if (__step % 2 != 0) {
            char[] decoded = new char[104];
            for (int i = 1; i < 8; ) {
                decoded[i] = (char) (encoded[i] + 107);
                decoded[i] -= stepSize;
                __step = opCount + 55;
                stepCount = __step % 128;
                if (__step % 2 == 0) {
                }

                i++;
            }
            char[] swapped = new char[8];
            System.arraycopy(decoded, 0, swapped, 0, 8);
            // These two copies rotate the eight characters right by three: the first five move to
            // positions 3 to 7 and the last three to positions 0 to 2, so ABCDEFGH becomes
            // FGHABCDE.
            System.arraycopy(swapped, 0, decoded, 3, 5);
            System.arraycopy(swapped, 5, decoded, 0, 3);
            return new String(decoded);
        }
        char[] decoded = new char[8];
        int i = 0;
        for (; i < 8; ) {
            decoded[i] = (char) (encoded[i] + 107);
            decoded[i] -= stepSize;
            __step = opCount + 55;
            stepCount = __step % 128;
            if (__step % 2 == 0) {
            }

            i++;
        }
        char[] swapped = new char[8];
        System.arraycopy(decoded, 0, swapped, 0, 8);
        System.arraycopy(swapped, 0, decoded, 3, 5);
        System.arraycopy(swapped, 5, decoded, 0, 3);
        return new String(decoded);
    }
}
