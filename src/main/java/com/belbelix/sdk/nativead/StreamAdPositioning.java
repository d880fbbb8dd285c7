/*
 * Built from JSON by its Builder, which reads and sorts the positions so isAdPosition can
 * binary-search them and then apply the repeat rule beyond the largest listed position.
 */
package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Where ads go in a list (the handshake's IN_FEED block): the adjusted positions in "positions",
 * then one every "repeatInterval" rows after the last of them (0 or absent: no repeat).
 */
public class StreamAdPositioning {

    @NonNull
    private final int[] positions;
    private final int repeatInterval;

    private StreamAdPositioning(@NonNull int[] positions, int repeatInterval) {
        this.positions = positions;
        this.repeatInterval = repeatInterval;
    }

    public boolean isAdPosition(int position) {
        if (Arrays.binarySearch(positions, position) >= 0) {
            return true;
        }
        // For example, with positions [2, 5] and repeatInterval 4, positions 2 and 5 match
        // directly, 9 and 13 repeat, and 7 does not. With no positions, last is -1, so an interval
        // of 3 places ads at 2, 5 and 8.
        int last = positions.length > 0 ? positions[positions.length - 1] : -1;
        return repeatInterval > 0 && position > last && (position - last) % repeatInterval == 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "positions=" + Arrays.toString(positions) + ", repeatInterval=" + repeatInterval;
    }

    public static class Builder {
        @NonNull
        private final int[] positions;
        private final int repeatInterval;

        public Builder(@NonNull JSONObject json) {
            JSONArray array = json.optJSONArray("positions");
            positions = new int[array == null ? 0 : array.length()];
            for (int i = 0; i < positions.length; i++) {
                // An entry that is not a number becomes -1, which sorts first and matches no
                // non-negative row.
                positions[i] = array.optInt(i, -1);
            }
            // binarySearch needs sorted input, and sorting also makes the last element the
            // largest.
            Arrays.sort(positions);
            // A missing or non-numeric value gives 0, which means no repeat.
            repeatInterval = json.optInt("repeatInterval");
        }

        @NonNull
        public StreamAdPositioning build() {
            return new StreamAdPositioning(positions, repeatInterval);
        }
    }
}
