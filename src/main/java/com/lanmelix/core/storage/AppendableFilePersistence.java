/*
 * Stores objects of type T in an append-only file as serialized byte records, each tied to a
 * one-byte delimiter, and reads them back by splitting the file contents on that byte. The
 * serializer turns objects into bytes and back, while the file object does the writing, reading,
 * sizing and deleting. A private decode routine builds message strings from encoded arguments: it
 * mixes a key state at each position and XORs it with a fixed key.
 */
package com.lanmelix.core.storage;

import com.lorrivel.CharMixer;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.io.IAppendableFile;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.ISerialize;
import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppendableFilePersistence<T> implements IAppendablePersistence<T> {

    /**
     * Static key XORed into every decoded character, on top of the per-position state.
     */
    private static char xorKey = '\u359a';
    protected static final ILogger logger = new Logger();
    protected IAppendableFile file;
    protected ISerialize<T> serializer;
    /**
     * Passed to the file as its low byte on each append, and compared against every read byte to
     * split records.
     */
    protected final char delimeter;


    public AppendableFilePersistence(IAppendableFile file, ISerialize<T> converter, char delimeter) {
        // Both collaborators are required up front; the delimiter has no such check.
        if (file == null || converter == null) throw new NullPointerException(decode("", 1165901071, '\0',
                "",
                "").intern());
        this.file = file;
        this.serializer = converter;
        this.delimeter = delimeter;
    }

    private static String decode(String counterSeed, int counterOffset, char stateMask, String data, String stateSeed) {
        char[] stateSeedChars = stateSeed.toCharArray();
        char[] dataChars = data.toCharArray();
        char[] counterSeedChars = counterSeed.toCharArray();
        char[] state = stateSeedChars.clone();
        char[] counter = counterSeedChars.clone();
        // Before mixing, the first state char is masked and the third counter char is offset, so
        // the same data decodes differently for different masks and offsets.
        state[0] ^= stateMask;
        counter[2] += (char) counterOffset;
        int length = dataChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // advances the key state for this position
            CharMixer.mixRound(state, counter, i);
            // Each output char is the data char XORed with state entry (i + 3) % 4 and the static
            // key; for i = 0 that entry is state[3], and for i = 1 it is state[0].
            result[i] = (char) (dataChars[i] ^ state[(i + 3) % 4] ^ xorKey);
        }
        return new String(result);
    }

    @Override
    public void append(T object) throws SerializeException, IOException {
        IAppendableFile file = this.file;
        // message arguments are evaluated, nothing is logged
        decode("", -563030679, '\ue896',
                "",
                "").intern();
        file.filePath();
        // A null object is rejected before serialization, so nothing is written for it.
        if (object == null) throw new NullPointerException(decode("", 0, '\0',
                "",
                "").intern()) ;
        byte[] buffer = serializer.toBytes(object);
        // A null serialization result is skipped rather than written as an empty record.
        if (buffer != null) {
            file.append(buffer, (byte) delimeter);
        }
    }

    @Override
    public void append(List<T> objects) throws SerializeException, IOException {
        IAppendableFile file = this.file;
        decode("", -563030679, '\ue896',
                "",
                "").intern();
        file.filePath();
        if (objects == null) throw new NullPointerException(decode("", 0, '\0',
                "",
                "").intern()) ;
        // Each element goes through the single-object append, so a null element throws midway and
        // the elements before it stay written.
        for (int i=0; i < objects.size(); i++) {
            append(objects.get(i));
        }
    }

    @Override
    public void delete() {
        // A missing file is a no-op; an IOException from deletion is reported to
        // CaughtExceptionManager and not rethrown.
        if (file.exists()) {
            try {
                decode("", -1756862507, '\0',
                        "",
                        "").intern();
                file.filePath();
                file.deleteFile();
            } catch (IOException e) {
                CaughtExceptionManager.handleException(e);
                decode("", -1977886811, '\u37d3',
                        "",
                        "").intern();
                file.filePath();
            }
        }
    }

    @Override
    public long getFileSize() {
        // Reports 0 both when there is no file object and when the file does not exist.
        return file != null && file.exists() ? file.getFileSize() : 0;
    }

    @Override
    public long lastSavedTimestamp() {
        // No existence check here; the value comes straight from the file.
        return file.lastModified();
    }

    @Override
    public List<T> read() throws FileNotFoundException, SerializeException {
        List<T> objects = new ArrayList<>();
        decode("", 500488408, '\0', "",
                "").intern();
        file.filePath();
        if (file.exists()) {
            byte[] buffer = file.readBytes();
            // A null buffer yields null rather than an empty list, so callers must tell the two
            // apart.
            if (buffer == null) {
                decode("", 0, '\uc2dd',
                        "",
                        "").intern();
                file.filePath();
                objects = null;
            }
            else {
                int start=0, end=0;
                // With delimiter ';' and bytes "A;B;C", records A and B are deserialized, and the
                // trailing C is not returned because no delimiter follows it; two adjacent
                // delimiters give fromBytes a zero-length record.
                while (end < buffer.length) {
                    if (buffer[end] == delimeter) {
                        byte[] record = Arrays.copyOfRange(buffer, start, end);
                        objects.add(serializer.fromBytes(record));
                        start = end + 1;
                    }
                    end++;
                }
            }
        } else
            throw new FileNotFoundException(decode("", 0, '\u7b5a',
                    "",
                    "").intern() + file.filePath());
        return objects;
    }
}
