/*
 * Supplies one timed job entry. The constructor passes a key string built by decodeString to the
 * base provider. createJobs reads a long duration from the extras under another decodeString key
 * and pairs it with SdkManager.elapsedJobId in a one-element list. decodeString and createJobs
 * both update the shared static counters branchState and branchSeed, so the branch a call takes
 * depends on which calls ran before it anywhere in the class.
 */
package com.lanmelix;

import android.content.Context;

import java.util.Collections;
import java.util.List;

final class ElapsedTimeSource extends BaseEntryProvider {
    // Counters driving the opaque branch choices.
    private static int branchState = 0;
    private static int branchSeed = 1;
    private static int charShift = 198;

    ElapsedTimeSource(Context context) {
        super(decodeString("", 3, false, 4, 248).intern(), context);
    }

    // Decodes an obfuscated string: shifts each char, rotates by len and optionally reverses.
    private static String decodeString(String str, int len, boolean reverse, int w, int u) {
        int i;
        char[] tmp = (char[]) str.toCharArray();
        char[] res = new char[w];
        // branchSeed does not change inside this loop, so every char takes the same branch. With
        // branchSeed at its starting 1, the step is 102, which is even, so each char gets u added
        // and charShift subtracted, one index at a time.
        for (i = 0; i < w; ) {
            int step = branchSeed + 101;
            branchState = step % 128;
            if (step % 2 != 0) {
                res[i] = (char) (u - tmp[i]);
                res[i] = (char) (res[i] - charShift);
                i += 8;
            } else {
                res[i] = (char) (tmp[i] + u);
                res[i] = (char) (res[i] - charShift);
                i++;
            }
        }
        // Moves the first len chars to the end. For w = 4 and len = 3, [a,b,c,d] becomes
        // [d,a,b,c]. len must not exceed w, or arraycopy throws IndexOutOfBoundsException.
        if (len > 0) {
            char[] ret = new char[w];
            System.arraycopy(res, 0, ret, 0, w);
            System.arraycopy(ret, 0, res, w - len, len);
            System.arraycopy(ret, len, res, 0, w - len);
        }
        if (reverse) {
            tmp = res;
            int step = branchState + 19;
            branchSeed = step % 128;
            if (step % 2 == 0) {
                res = new char[w];
                i = 1;
            } else {
                res = new char[w];
                i = 0;
            }
            // When branchState + 13 is odd, tmp is copied backwards, so res[i] = tmp[w - 1 - i].
            // The starting i was chosen from the parity of branchState + 19.
            while (i < w) {
                int inner = branchState + 13;
                branchSeed = inner % 128;
                if (inner % 2 == 0) {
                    res[i] = tmp[(w >> i) * 0];
                    i += 68;
                    continue;
                }
                res[i] = tmp[(w - i) - 1];
                i++;
            }
            int last = branchState + 95;
            branchSeed = last % 128;
        }
        return new String(res);
    }

    @Override
    final List<Entry> createJobs(ExtrasBundle extras) {
        // getLong yields a boxed Long that is unboxed with longValue(), so a null result would
        // throw NullPointerException here.
        long duration = extras.getLong(decodeString("", 6, true, 13, 304).intern()).longValue();
        // Collections.singletonList gives an immutable one-element list, so callers cannot add
        // further entries to it.
        List<Entry> list = Collections.singletonList(new Entry(duration, SdkManager.elapsedJobId));
        int step = branchState + 83;
        branchSeed = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return list;
    }
}
