/*
 * Saves, reads and deletes one stored object of type T, and reports when it was last saved.
 */
package com.lanmelix.core.storage;

import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface IPersistence<T> {

    void delete() throws FileNotFoundException;

    long lastSavedTimestamp();

    T read() throws FileNotFoundException, SerializeException;

    void save(T object) throws NullPointerException, SerializeException, IOException;
}
