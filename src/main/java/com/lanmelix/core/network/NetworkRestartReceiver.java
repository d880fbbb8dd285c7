/*
 * Listens for a local message on behalf of one NetworkManager and answers each message by starting
 * a new HandlerThread and posting a NetworkRestartTask to it, so the task runs off the receiving
 * thread. The thread's name comes from unscrambleString, which reverses a pairwise substitution
 * over a square table of side substitutionBase. The static sequence counters are updated while it
 * runs, but no output depends on them.
 */
package com.lanmelix.core.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.lanmelix.core.messaging.LocalMessageReceiver;

class NetworkRestartReceiver extends LocalMessageReceiver {
    private static int sequenceCounter = 0;
    private static int sequenceBase = 1;
    private static char[] substitutionTable = new char[0];
    private static char substitutionBase = (char) 3;
    /**
     * Package-visible so code that gets this receiver can reach the manager it belongs to.
     */
    final NetworkManager owner;

    NetworkRestartReceiver(NetworkManager manager) {
        super();
        owner = manager;
    }

    /**
     * Needs at least 11 input chars and returns exactly 11: the first ten are handled as five
     * pairs and the eleventh is shifted down by 121. A char's row is its value divided by base and
     * its column the remainder.
     */
    private static String unscrambleString(String encoded) {
        char[] chars = (char[]) encoded.toCharArray();
        char[] table = NetworkRestartReceiver.substitutionTable;
        char base = NetworkRestartReceiver.substitutionBase;
        char[] result = new char[11];
        result[10] = (char) (chars[10] - 121);
        for (int pos = 0; pos < 10; pos += 2) {
            int next = sequenceBase + 35;
            sequenceCounter = next % 128;
            if (next % 2 != 0) {
            }
            char first = chars[pos];
            char second = chars[pos + 1];
            // Pairs of differing chars take one of three table rules, each ending in continue;
            // equal pairs are each shifted down by 121 in the default branch.
            switch (first == second ? 1 : 0) {
                case 0: {
                    int rowA = first / base;
                    int colA = first % base;
                    int rowB = second / base;
                    int colB = second % base;
                    switch (colA == colB ? 88 : 75) {
                        case 75:
                            switch (rowA == rowB ? 47 : 66) {
                                case 66: {
                                    // Different row and column: the columns are swapped. With base
                                    // 3, chars 4 (row 1, column 1) and 8 (row 2, column 2) become
                                    // table[5] and table[7].
                                    result[pos] = table[rowA * base + colB];
                                    result[pos + 1] = table[colA + rowB * base];
                                    int next2 = sequenceCounter + 45;
                                    sequenceBase = next2 % 128;
                                    if (next2 % 2 == 0) {
                                    }
                                    continue;
                                }

                                default: {
                                    int next2 = sequenceCounter + 77;
                                    sequenceBase = next2 % 128;
                                    if (next2 % 2 == 0) {
                                    }
                                    // Same row: each char moves one column left, wrapping, so
                                    // column 0 becomes column base - 1.
                                    int prevColA = (colA + base - 1) % base;
                                    int prevColB = (colB + base - 1) % base;
                                    result[pos] = table[prevColA + rowA * base];
                                    result[pos + 1] = table[prevColB + rowB * base];
                                    continue;
                                }
                            }

                        default: {
                            // Same column: each char moves one row up, wrapping; with base 3,
                            // chars 1 and 4 (rows 0 and 1, column 1) become table[7] and table[1].
                            int prevRowA = (rowA + base - 1) % base;
                            int prevRowB = (rowB + base - 1) % base;
                            result[pos] = table[prevRowA * base + colA];
                            result[pos + 1] = table[prevRowB * base + colB];
                            continue;
                        }
                    }
                }

                default: {
                    int next2 = sequenceBase + 41;
                    sequenceCounter = next2 % 128;
                    if (next2 % 2 != 0) {
                    }
                    result[pos] = (char) (first - 121);
                    result[pos + 1] = (char) (second - 121);
                }
            }
        }
        return new String(result);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh thread is created for every message received; the task receives both this
        // receiver and that thread.
        HandlerThread thread = new HandlerThread(unscrambleString("").intern());
        thread.start();
        NetworkRestartTask task = new NetworkRestartTask(this, thread);
        new Handler(thread.getLooper()).post(task);
        // Only updates the static counters; onReceive has already posted its task and returns
        // nothing.
        int next = sequenceBase + 29;
        sequenceCounter = next % 128;
        switch (next % 2 != 0 ? 0 : 1) {
            case 1:
                break;
            default: {
                ((NetworkRestartReceiver) null).hashCode();
            }
        }
    }
}
