/*
 * Keeps one object of type T in a single file. save turns the object into bytes with the
 * serializer and writes them. read loads the bytes and rebuilds the object. delete removes the
 * file if it is there, and lastSavedTimestamp reports the file's modification time. The file and
 * the serializer are set at construction and shared by every method; read throws
 * FileNotFoundException until a save has created the file.
 */
package com.lanmelix.core.storage;

import com.lorrivel.BitPermuter;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.io.IFile;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.ISerialize;
import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stores an object in a file, converting it with a serializer.
 */
class FilePersistence<T> implements IPersistence<T> {
    protected static final ILogger logger = new Logger();

    protected IFile file;
    protected ISerialize<T> serializer;

    FilePersistence(IFile file, ISerialize<T> serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    @Override
	public void delete() {
        // The file is deleted only when it exists, so a second delete does nothing; an IOException
        // goes to the shared exception manager instead of reaching the caller.
        if (file.exists())
            try {
                file.filePath();
                file.deleteFile();
            } catch (IOException e) {
                CaughtExceptionManager.handleException(e);
                file.filePath();
            }
    }

    @Override
	public long lastSavedTimestamp() {
        return file.lastModified();
    }

    @Override
	public T read() throws FileNotFoundException, SerializeException {
        file.filePath();

        if (!file.exists()) {
            // The message joins a decoded prefix with the file's path.
            throw new FileNotFoundException(decodeString("").intern() + file.filePath());
        }

        byte[] contents = file.readBytes();

        // Nothing could be read from the file
        if (contents == null) {
            file.filePath();
            return null;
        }

        return serializer.fromBytes(contents);
    }

    @Override
	public void save(T object) throws NullPointerException, SerializeException,
            IOException {

        file.filePath();

        // A null object is rejected before serialization, so the serializer never receives null.
        if (object == null)
            throw new NullPointerException(decodeString("").intern());

        byte[] toBytes = serializer.toBytes(object);
        // If the serializer returns null, nothing is written and any earlier file content stays as
        // it was.
        if (toBytes != null)
            file.save(toBytes, 0, toBytes.length);
    }

    // The first four characters only serve as key material and are not part of the result
    private static String decodeString(String text) {
        // The characters are reordered using the key. Each character from index 4 on is then XORed
        // with one of the first four (chosen by i % 4) and with (i - 4) * key narrowed to a char.
        // For example, index 5 uses modified[1] and key * 1.
        char[] modified = BitPermuter.permute(key, text.toCharArray());
        for (int i = 4; i < modified.length; i++)
            modified[i] ^= modified[i % 4] ^ (i - 4) * key;
        return new String(modified, 4, modified.length - 4);
    }

    private static long key = Long.valueOf("-6288439047252224106").longValue();
}
