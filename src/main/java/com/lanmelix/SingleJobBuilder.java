/*
 * Builds a single job entry for JobRegistry.singleJobId, with a period read from the bundle under
 * a decoded key. decodeText works like the base class routine, but it takes its length from decLen
 * plus lengthBase and XORs each table byte with keyLen before adding it to the previous character.
 */
package com.lanmelix;

import android.content.Context;

import java.util.Collections;
import java.util.List;

final class SingleJobBuilder extends BaseEntryProvider {
    private static byte[] encoded = {};
    private static int indexBase = -1469836156;
    private static int lengthBase = 112;
    private static int charBase = 1482644509;

    SingleJobBuilder(Context context) {
        super((decodeText(-108, (short) -85, (byte) 122, -1482644460, 1469836156)).intern(), context);
    }

    @Override
    final List<Entry> createJobs(ExtrasBundle bundle) {
        long period = bundle.getLong(decodeText(-99, (short) -36, (byte) 34, -1482644394, 1469836159).intern());
        // singletonList is immutable, so this entry list always holds exactly one element.
        return Collections.singletonList(new Entry(period, JobRegistry.singleJobId));
    }

    private static String decodeText(int decLen, short psLen, byte keyLen, int variantLen, int val) {
        int variantShort = decLen + lengthBase;
        // As in the base routine, a computed length of exactly -1 means the length is read from
        // encoded and the read start moves one slot further.
        boolean empty = variantShort == -1;
        if (empty) {
            variantShort = (byte) (encoded[indexBase + val] + lengthBase);
        }

        StringBuilder firstLetter = new StringBuilder();
        if (variantShort > 0) {
            int pos = val + variantShort - 2 + indexBase + (empty ? 1 : 0);

            char i = (char) (charBase + variantLen);

            firstLetter.append(i);
            for (int j = 1; j < variantShort; j++) {
                // The offset is wrapped to a signed byte and then XORed with keyLen before it is
                // added, which makes this step differ from the base class version.
                i = (char) (((byte) (encoded[pos--] + psLen) ^ keyLen) + i);
                firstLetter.append(i);
            }
        }
        return firstLetter.toString();
    }
}
