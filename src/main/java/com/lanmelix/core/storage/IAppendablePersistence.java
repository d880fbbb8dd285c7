/*
 * Stores a growing list of objects of type T, appended one or many at a time. The list can be read
 * back whole or deleted, and the store reports its file size and last save time.
 */
package com.lanmelix.core.storage;

import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public interface IAppendablePersistence<T> {

    void append(T object) throws SerializeException, IOException;

    void append(List<T> objects) throws SerializeException, IOException;

    void delete();

    long getFileSize();

    long lastSavedTimestamp();

    List<T> read() throws FileNotFoundException, SerializeException;
}
