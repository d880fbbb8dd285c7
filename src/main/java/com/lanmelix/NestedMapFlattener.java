/*
 * Turns one nested map inside an event map into EventRecord objects. handleEntries clears
 * pendingRecords and looks up a child map under the key from decodeKeyName. For each child entry
 * it builds a record pairing the event name with the entry key and value, and keeps it in
 * pendingRecords. When a recordSink exists, each record is submitted after the listener, if given,
 * is attached. The child map is then removed, so the caller's map is changed in place.
 */
package com.lanmelix;

import java.util.Iterator;
import java.util.Map;

final class NestedMapFlattener extends BaseHandler {
    // Counters driving the opaque branch choices.
    private static int branchState = 0;
    private static int branchSeed = 1;
    private static char[] encodedChars = new char[0];
    private static long xorKey = 8022309995207706214L;
    private final UrlRewriter listener;

    NestedMapFlattener(PersistenceAdapter recordSink, UrlRewriter listener) {
        super(recordSink);
        this.listener = listener;
    }

    // Decodes the obfuscated key of the nested map.
    private static String decodeKeyName() {
        char[] chars = new char[9];
        int i = 0;
        while (i < 9) {
            // Each of the 9 chars comes from encodedChars at indices 132 to 140. It is XORed with
            // i times xorKey, then with a fixed constant, and narrowed to char.
            chars[i] = (char) ((int) ((encodedChars[i + 132] ^ (((long) i) * xorKey)) ^ 61664));
            i++;
            int step = branchSeed + 9;
            branchState = step % 128;
        }
        String name = new String(chars);
        int last = branchSeed + 95;
        branchState = last % 128;
        return name;
    }

    @Override
    final void handleEntries(Map map, String event, ActionRecord descriptor) {
        int step = branchSeed + 101;
        branchState = step % 128;
        // Both branches clear pendingRecords before the null check, so a null map returns with the
        // list empty.
        if (step % 2 != 0) {
            pendingRecords.clear();
            (new Object[1])[1] = descriptor.toString();
            if (map == null) {
                return;
            }
        } else {
            pendingRecords.clear();
            (new Object[1])[0] = descriptor.toString();
            if (map == null) {
                return;
            }
        }
        (new Object[1])[0] = map.toString();
        // Unchecked cast: the value is taken to be a Map<String,String>. A value of another type
        // throws ClassCastException here, and non-String keys or values fail at the casts in the
        // loop.
        Map<String, String> child = (Map) map.get(decodeKeyName().intern());
        if (child != null) {
            int childStep = branchSeed + 79;
            branchState = childStep % 128;
            Iterator it;
            if (childStep % 2 != 0) {
                (new Object[1])[1] = child.toString();
                it = child.entrySet().iterator();
            } else {
                (new Object[1])[0] = child.toString();
                it = child.entrySet().iterator();
            }
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) it.next();
                Persistable record = new EventRecord(event, (String) entry.getKey(), (String) entry.getValue());
                (new Object[1])[0] = record.toString();
                pendingRecords.add(record);
                // Records stay in pendingRecords even when recordSink is null. The listener is
                // attached before submit so the sink already sees it.
                if (recordSink != null) {
                    if (this.listener != null) {
                        record.setListener(this.listener);
                    }
                    recordSink.submit(record);
                }
            }
            // Runs only when the child map was found, so maps without that key are left unchanged.
            map.remove(decodeKeyName().intern());
            int last = branchSeed + 101;
            branchState = last % 128;
        }
    }
}
