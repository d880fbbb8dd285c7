package com.lanmelix;

import com.lanmelix.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Serializable, map-backed implementation of {@link com.lanmelix.ExtrasBundle}.
 * Only the entry map is written to the stream; the parent link is not.
 */
final class DeviceProfile implements ExtrasBundle, Serializable {
    /** Encoded character data for the messages built by {@link #decode(int, int, char)}. */
    private static char[] stringData = new char[]{};

    /** Key used by {@link #decode(int, int, char)}. */
    private static long stringKey = 3635992218629879557L;

    static {
        new Logger();
    }

    /** Keyed values of this profile. */
    private Map entries;

    /**
     * Weak reference to the parent bundle, or {@code null} if none was
     * given. Not final because {@link #linkParents(DeviceProfile)} replaces
     * it after construction.
     */
    private WeakReference<ExtrasBundle> parentRef;

    /**
     * Constructs a new profile from the given entry map and optional parent.
     *
     * @param entries The keyed values of this profile; must not be null.
     * @param parent  The parent bundle, or null.
     * @throws NullPointerException if entries is null.
     */
    DeviceProfile(final Map entries, final ExtrasBundle parent) {
        if (entries == null) {
            throw new NullPointerException(decode(27, 0, '\u3c25').intern());
        }
        this.entries = entries;
        if (parent != null) {
            this.parentRef = new WeakReference<ExtrasBundle>(parent);
        }
    }

    /**
     * Points the parent link of every direct {@code DeviceProfile} value of
     * {@code root} that already has a parent link at {@code root}. Other
     * values are left untouched.
     *
     * @param root The profile whose children are relinked; ignored if null.
     */
    protected static void linkParents(final DeviceProfile root) {
        if (root == null) {
            return;
        }
        for (Iterator it = root.entries.values().iterator(); it.hasNext(); ) {
            Object candidate = it.next();
            if (candidate instanceof DeviceProfile) {
                DeviceProfile nested = (DeviceProfile) candidate;
                if (nested.parentRef != null) {
                    nested.parentRef = new WeakReference<ExtrasBundle>(root);
                }
            }
        }
    }

    /**
     * Structural equality over two entry maps. Two null maps are equal; a
     * null and a non-null map are not. Two non-null maps are equal when they
     * have the same size and every key of {@code m1} maps in {@code m2} to a
     * non-null value equal to the one in {@code m1} per
     * {@link #valuesEqual(Object, Object)}.
     *
     * @param m1 the first map to compare; may be null
     * @param m2 the second map to compare; may be null
     * @return whether the maps are structurally equal; {@code false} on
     *         {@code ClassCastException} or {@code NullPointerException}
     *         during comparison
     */
    private boolean mapsEqual(final Map m1, final Map m2) {
        if (m1 == null && m2 == null) { return true; }
        if (m1 == null || m2 == null) { return false; }
        if (m1.size() != m2.size()) { return false; }

        try {
            for (Iterator seq = m1.keySet().iterator(); seq.hasNext(); ) {
                Object k = seq.next();
                Object v1 = m1.get(k);
                Object v2 = m2.get(k);
                if (v2 == null) {
                    return false;
                }
                if (!this.valuesEqual(v1, v2)) {
                    return false;
                }
            }
        } catch (ClassCastException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }

        return true;
    }

    /**
     * Decodes a message of the given length from the encoded character data.
     *
     * @param length number of characters to decode
     * @param offset start position in the encoded data
     * @param key    per-message key
     * @return the decoded string
     */
    private static String decode(final int length, final int offset, final char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (stringData[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Restores the entry map from the stream.
     *
     * @param ois The object input stream providing the serialised map.
     * @throws IOException            if an I/O error occurs reading from the
     *                                stream.
     * @throws ClassNotFoundException if a referenced class cannot be
     *                                resolved during deserialisation.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        this.entries = (Map) ois.readObject();
    }

    /**
     * Structural equality over two entry values:
     * <ul>
     *   <li>If both values are arrays, compares lengths and
     *       each element recursively; a null element in {@code v1} makes
     *       them unequal.</li>
     *   <li>If both values are {@link Map} instances, delegates to
     *       {@link #mapsEqual(Map, Map)}.</li>
     *   <li>Otherwise falls back to {@link Object#equals(Object)} on
     *       {@code v1}.</li>
     * </ul>
     *
     * @param v1 the first value to compare
     * @param v2 the second value to compare
     * @return {@code true} if the values are structurally equal
     */
    private boolean valuesEqual(final Object v1, final Object v2) {
        if (v1 != null && v1.getClass().isArray() && v2 != null && v2.getClass().isArray()) {
            final int length = Array.getLength(v1);
            if (length != Array.getLength(v2)) { return false; }
            for (int i = 0; i < length; i++) {
                final Object e1 = Array.get(v1, i);
                final Object e2 = Array.get(v2, i);
                if (e1 == null) { return false; }
                if (!this.valuesEqual(e1, e2)) {
                    return false;
                }
            }
            return true;
        }

        if (v1 instanceof Map && v2 instanceof Map) { return this.mapsEqual((Map) v1, (Map) v2); }

        return v1.equals(v2);
    }

    /**
     * Writes the entry map to the stream.
     *
     * @param oos The object output stream receiving the serialised map.
     * @throws IOException if an I/O error occurs writing to the stream.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(this.entries);
    }

    /**
     * Returns the keys of this profile's entries map.
     *
     * @return The key set of the entries map.
     */
    @Override
    public final Set<String> getKeys() {
        return this.entries.keySet();
    }

    /**
     * Reports whether this profile holds a non-null value for a key.
     *
     * @param key The key to search for.
     * @return {@code true} if the entries map contains {@code key} with a
     *         non-null value.
     */
    @Override
    public final boolean hasKey(final String key) {
        if (this.entries.containsKey(key) && this.entries.get(key) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the sorted key set of this profile in a new {@link TreeSet}.
     *
     * @return The keys in sorted order, independent of the internal map.
     */
    @Override
    public final SortedSet<String> getSortedKeys() {
        return new TreeSet<String>(this.entries.keySet());
    }

    /**
     * Returns the value associated with {@code key} as a {@link String}.
     * Non-{@code String} values are converted via
     * {@link String#valueOf(Object)}.
     *
     * @param key The key to look up; must not be null.
     * @return The value as a string, or {@code null} if absent.
     * @throws NullPointerException if key is null.
     */
    @Override
    public final String getString(final String key) throws NullPointerException {
        if (key == null) {
            throw new NullPointerException(decode(18, 27, '\u81c7').intern());
        }

        final Object v = this.entries.get(key);

        final String result;
        if (v == null) {
            return null;
        } else if (v instanceof java.lang.String) {
            result = (String) v;
        } else if (v == null) {
            return null;
        } else {
            result = String.valueOf(v);
        }

        return result;
    }

    /**
     * Returns the numeric value associated with {@code key} as an
     * {@link Integer}.
     *
     * @param key The key to look up; must not be null.
     * @return The value as an Integer, or {@code null} if absent.
     * @throws NullPointerException if key is null.
     * @throws ClassCastException   if the stored value is not a Number.
     */
    @Override
    public final Integer getInteger(final String key) throws NullPointerException {
        if (key == null) {
            throw new NullPointerException(decode(18, 27, '\u81c7').intern());
        }

        final Number v = (Number) this.entries.get(key);

        final Integer result;
        if (v == null) {
            result = null;
        } else if (v instanceof java.lang.Integer) {
            result = (Integer) v;
        } else {
            result = Integer.valueOf(v.intValue());
        }
        return result;
    }

    /**
     * Returns the numeric value associated with {@code key} as a
     * {@link Long}.
     *
     * @param key The key to look up; must not be null.
     * @return The value as a Long, or {@code null} if absent.
     * @throws NullPointerException if key is null.
     * @throws ClassCastException   if the stored value is not a Number.
     */
    @Override
    public final Long getLong(final String key) throws NullPointerException {
        if (key == null) {
            throw new NullPointerException(decode(18, 27, '\u81c7').intern());
        }
        final Number v = (Number) this.entries.get(key);
        final Long result;
        if (v == null) {
            result = null;
        }else if(v instanceof java.lang.Long) {
            result = (Long) v;
        }
        else {
            result = Long.valueOf(v.longValue());
        }
        return result;
    }

    /**
     * Returns the {@link Boolean} value for {@code key}. A stored
     * {@link String} is parsed with {@link Boolean#valueOf(String)}; a
     * string that is not {@code "true"} must match the decoded literal,
     * otherwise a {@code ClassCastException} is thrown. Any other value is
     * cast to {@code Boolean}.
     *
     * @param key The key to look up; must not be null.
     * @return The value, or {@code null} if the key is absent.
     * @throws NullPointerException if key is null.
     * @throws ClassCastException   if the stored value cannot be read as a
     *                              Boolean.
     */
    @Override
    public final Boolean getBoolean(final String key) throws NullPointerException {
        if (key == null) {
            throw new NullPointerException(decode(18, 27, '\u81c7').intern());
        }

        final Object v = this.entries.get(key);
        final Boolean b;

        if (v instanceof java.lang.String) {
            final String s = (String) v;
            b = Boolean.valueOf(s);
            if (!b.booleanValue() && !s.equalsIgnoreCase(decode(5, 154, '\0').intern())) {
                throw new ClassCastException();
            }
        } else if (v instanceof java.lang.Boolean) {
            b = (Boolean) v;
        } else {
            b = (Boolean) v;
        }

        return b;
    }

    /**
     * Returns the numeric value associated with {@code key} as a
     * {@link Double}.
     *
     * @param key The key to look up; must not be null.
     * @return The value as a Double, or {@code null} if absent.
     * @throws NullPointerException if key is null.
     * @throws ClassCastException   if the stored value is not a Number.
     */
    @Override
    public final Double getDouble(final String key) throws NullPointerException {
        if (key == null) {
            throw new NullPointerException(decode(18, 27, '\u81c7').intern());
        }
        final Number v = (Number) this.entries.get(key);
        final Double result;
        if (v == null) {
            result = null;
        }else if(v instanceof java.lang.Double) {
            result = (Double) v;
        }else {
            result = Double.valueOf(v.doubleValue());
        }
        return result;
    }

    /**
     * Returns the list value stored under {@code key}.
     *
     * @param key The key to look up; must not be null.
     * @return The stored {@link List}, or {@code null} if absent.
     * @throws NullPointerException if key is null.
     */
    @Override
    public final List<String> getStringList(final String key) throws NullPointerException {
        if (key == null) {
            throw new NullPointerException(decode(18, 27, '\u81c7').intern());
        }

        return (List<String>) this.entries.get(key);
    }

    /**
     * Returns the list of nested bundles stored under {@code key}.
     *
     * @param key The key to look up; must not be null.
     * @return The {@link List} of nested bundles, or {@code null} if absent.
     * @throws NullPointerException if key is null.
     */
    @Override
    public final List<ExtrasBundle> getChildren(final String key) throws NullPointerException {
        if (key == null) {
            throw new NullPointerException(decode(18, 27, '\u81c7').intern());
        }
        return (List<ExtrasBundle>) this.entries.get(key);
    }

    /**
     * Returns the single nested bundle stored under {@code key}.
     *
     * @param key The key to look up; must not be null.
     * @return The nested {@link ExtrasBundle}, or {@code null} if absent.
     * @throws NullPointerException if key is null.
     */
    @Override
    public final ExtrasBundle getChild(final String key) throws NullPointerException {
        if (key == null) {
            throw new NullPointerException(decode(18, 27, '\u81c7').intern());
        }
        return (ExtrasBundle) this.entries.get(key);
    }

    /**
     * Returns the hash code of the entry map, or {@code 0} if the map is
     * null.
     *
     * @return The hash code of the entry map, or {@code 0}.
     */
    @Override
    public final int hashCode() {
        return this.entries != null ? this.entries.hashCode() : 0;
    }

    /**
     * Identity or structural equality over the entry map, as defined by
     * {@link #mapsEqual(Map, Map)}. Objects that are not a
     * {@code DeviceProfile} are never equal.
     *
     * @param o The object to compare against; may be null.
     * @return {@code true} if {@code o} is this object, or a
     *         {@code DeviceProfile} with a structurally equal entry map.
     */
    @Override
    public final boolean equals(final Object o) {
        boolean result;
        if (o == this) {
            result = true;
            return result;
        }

        if (o instanceof DeviceProfile) {
            result = this.mapsEqual(this.entries, ((DeviceProfile) o).entries);
        } else {
            result = false;
        }

        return result;
    }
}
