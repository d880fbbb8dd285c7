package com.lanmelix.core.io;

import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.util.Set;

/**
 * A size-capped folder of items, oldest first.
 */
public interface IRestrictedFolder<T extends IRestrictedFolderItem> {

    Set<String> keysSet();

    Set<String> validKeysSet();

    boolean contains(String key);

    boolean contains(T item);

    String getOldestKey();

    String getOldestValidKey() throws SerializeException;

    T remove(String key);

    T remove(T item);

    /**
     * Without a key, remove and peek act on the oldest item.
     */
    T remove();

    T peek(String key) throws SerializeException;

    T peek() throws SerializeException;

    String put(T item);

    /**
     * Stores over an existing item instead of adding one; the two-argument form names the key to
     * use.
     */
    String replace(T item) throws FileNotFoundException, SerializeException;

    String replace(T item, String key) throws FileNotFoundException, SerializeException;

    void silentRemove(T item);

    void silentRemove(String key);

    void silentRemove();
}
