/*
 * Groups NodeRecords, one per level, and a set of EventRecords under a uid and a name, and
 * flattens them into a nested map through toMap. addChild and addEvent fill the two collections.
 * toMap then calls toMap on every event and child and stores the name, the child list and the
 * event list under keys returned by decodeKey. Equality and hashing cover uid, name and both
 * collections, so a Scope kept in a hash-based container changes its hash when children or events
 * are added.
 */
package com.lanmelix;

import com.lorrivel.BitPermuter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Named scope holding child records keyed by level and a set of events.
 */
final class Scope implements MapSource<String, Object>, Serializable {

    private static int stateA;
    private static int stateB;

    static {
        stateA = 0;
        stateB = 1;
        // xorKey is only assigned here and declared further down, which Java allows for a plain
        // assignment; its declaration has no initializer, so this value is the one decodeKey
        // reads.
        xorKey = -5934372193360264777L;
    }

    /**
     * Reorders the chars with BitPermuter.permute under xorKey. It then XORs each char from index
     * 4 on with one of the first four chars (index i % 4) and with xorKey times its distance past
     * index 4, and drops those four leading chars from the result. For example, at i = 6 the char
     * is mixed with source[2] and xorKey * 2. The compound assignment narrows to char, so only the
     * low 16 bits of the mix take effect.
     */
    private static String decodeKey(String key) {
        char[] source = key.toCharArray();
        source = BitPermuter.permute(xorKey, source);

        // the first four chars serve as the key for the rest
        for (int i = 4; i < source.length; i++) {

            source[i] ^= source[i % 4] ^ (xorKey * (i - 4));
        }
        return new String(source, 4, source.length - 4);
    }

    private int uid;
    private String name;
    /**
     * Keyed by NodeRecord.getLevel(), so adding a second node with the same level replaces the
     * first.
     */
    private final Map<Integer, NodeRecord> children;
    /**
     * Equal EventRecords collapse into one entry, and the order toMap visits them in is not fixed.
     */
    private final Set<EventRecord> events;

    private static long xorKey;



    Scope(int uid, String name) {
        this.uid = uid;
        this.name = name;
        children = new HashMap<Integer, NodeRecord>();
        events = new HashSet<EventRecord>();
    }

    /**
     * Only the default field layout is read; the static xorKey is not part of the stream and comes
     * from class initialization.
     */
    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        ois.defaultReadObject();

    }

    private void writeObject(ObjectOutputStream oos)
            throws IOException {
        oos.defaultWriteObject();

    }

    /**
     * Returns the live set, so a caller's changes alter this scope's equality and hash.
     */
    final Set<EventRecord> getEvents() {
        return events;
    }

    //<editor-fold desc="DATA Export">

    @Override
    public final Map<String, Object> toMap() {

        Map<String, Object> map = new HashMap<String, Object>();

        map.put(decodeKey("").intern(), name);

        // The event maps are built first so that their count can decide at the end whether the
        // event entry is written at all.
        List eventMaps = new ArrayList(events.size());
        Iterator<EventRecord> iterator = events.iterator();

        while (iterator.hasNext()) {
            eventMaps.add(iterator.next().toMap());
        }

        // The child entry is written only when there is at least one child, so a scope without
        // children has no such key in the map.
        if (children.size() > 0) {
            List childMaps = new ArrayList();
            Iterator<Integer> levelIterator = children.keySet().iterator();

            while (levelIterator.hasNext()) {
                Integer level = levelIterator.next();
                // Child order follows HashMap key iteration, not level order.
                childMaps.add(children.get(level).toMap());
            }
            map.put(decodeKey("").intern(), childMaps);
        }

        if (eventMaps.size() > 0) {
            map.put(decodeKey("").intern(), eventMaps);
        }

        return map;
    }

    //</editor-fold>


    /**
     * Adds child to current scope, keyed by its level
     * @param node
     */
    final void addChild(NodeRecord node) {
        children.put(node.getLevel(), node);
    }

    /**
     * Adds event to current scope
     * @param e
     */
    final void addEvent(EventRecord e) {
        events.add(e);
    }

    final Map<Integer, NodeRecord> getChildren() {
        return children;
    }

    final String getName() {
        return name;
    }



    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Scope scope = (Scope) o;

        if (uid != scope.uid) {
            return false;
        }

        if (name != null) {
            if (!name.equals(scope.name)) {
                return false;
            }
        } else if (scope.name != null) {
            return false;
        }

        if (!children.equals(scope.children)) {
            return false;
        }
        return events.equals(scope.events);
    }


    @Override
    public final int hashCode() {
        int result = uid;

        // Standard 31-multiplier combination; a null name contributes 0, which matches the null
        // handling in equals.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + children.hashCode();
        result = 31 * result + events.hashCode();
        return result;
    }
}
