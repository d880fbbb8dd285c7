/*
 * Builds two job entries whose periods are two long values read from the bundle under decoded
 * keys, pairing the second value read with the primary job id and the first with the secondary id.
 * decodeText reverses the input bytes and maps each one through alphabet, shifted by charOffset.
 */
package com.lanmelix;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

final class DualJobBuilder extends BaseEntryProvider {
    private static char[] alphabet = {};
    private static int charOffset = 91;

    DualJobBuilder(Context context) throws UnsupportedEncodingException {
        super((decodeText("")).intern(), context);
    }

    private static String decodeText(String data) throws UnsupportedEncodingException {
        byte[] bytes = data.getBytes("");
        int length = bytes.length;
        char[] nametable = new char[length];

        // characters are read back to front and looked up in the alphabet
        for (int i = 0; i < length; i++) {
            // Adding 127 moves a signed byte from -127..127 into a non-negative alphabet index,
            // and subtracting charOffset gives the final character.
            nametable[i] = (char) (alphabet[bytes[length - 1 - i] + 127] - charOffset);
        }

        return new String(nametable);
    }

    @Override
    final List<Entry> createJobs(ExtrasBundle bundle) throws UnsupportedEncodingException {
        long cacheTime = bundle.getLong(decodeText("").intern());
        long scanTime = bundle.getLong(decodeText("").intern());

        // Arrays.asList returns a fixed-size list, so callers can change the entries but not add
        // or remove them.
        List<Entry> list = Arrays.asList(
                new Entry(scanTime, JobRegistry.primaryJobId),
                new Entry(cacheTime, JobRegistry.secondaryJobId)
        );
        return list;
    }
}
