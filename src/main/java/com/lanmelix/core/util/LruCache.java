/*
 * Keeps entries in access order. After each put it evicts from the least recently used end until
 * the summed sizeOf values fit within maxSize; every method locks on the cache.
 */
package com.lanmelix.core.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that drops its least recently used entries once the summed entry sizes exceed the maximum.
 */
public class LruCache<K, V> implements ICache<K, V> {

    /**
     * The true flag orders iteration by access, so get moves an entry to the end and the iterator
     * starts at the eldest.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>(16, 0.75f, true);
    private final int maxSize;
    private int size;

    public LruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Counts entries by default; an override must return the same size for an entry each time, or
     * size drifts.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    @Override
    public synchronized V get(K key) {
        return map.get(key);
    }

    @Override
    public synchronized void put(K key, V value) {
        // Removing first subtracts a replaced entry's size before the new one is added.
        remove(key);
        map.put(key, value);
        size += sizeOf(key, value);
        Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
        // With maxSize 2: put a, put b, get a, then put c gives order b, a, c and evicts b.
        while (size > maxSize && it.hasNext()) {
            Map.Entry<K, V> eldest = it.next();
            size -= sizeOf(eldest.getKey(), eldest.getValue());
            it.remove();
        }
    }

    @Override
    public synchronized V remove(K key) {
        V old = map.remove(key);
        if (old != null) {
            size -= sizeOf(key, old);
        }
        return old;
    }

    @Override
    public synchronized int size() {
        return size;
    }

    @Override
    public synchronized void clearAll() {
        map.clear();
        size = 0;
    }
}
