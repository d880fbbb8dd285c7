/*
 * Holds a revision number, active and shared flags, and an ordered list of names with a parallel
 * array of their String hash codes, and exposes them as a Persistable map. Each setter sets its
 * field, resets cachedHash to the sentinel and calls hashCode at once, so the cache is rebuilt on
 * write rather than on read. equals relies on that cache before it compares fields. toMap builds
 * its keys and the text form of both flags through decodeText, which rebuilds strings from the
 * static encodedBytes table. Most methods also advance two static counters modulo 128 whose parity
 * selects branches, so that state is shared by every instance.
 */
package com.lanmelix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Value state is cached in cachedHash; equals compares these hash values, then the fields.
 */
final class NameSettings implements Persistable {
    /**
     * -1 marks cachedHash as not yet computed; a real hash that happens to be -1 looks the same
     * and is simply recomputed from scratch on each hashCode call.
     */
    private final int sentinel = -1;
    private int cachedHash = -1;
    private int revision;
    private boolean active;
    private boolean shared;
    private List<String> names;
    /**
     * Parallel to names: slot i holds names.get(i).hashCode(), and setNames keeps the array length
     * equal to the list size.
     */
    private int[] nameHashes;

    // Counters that drive the control-flow obfuscation branches
    private static int flowCounter = 0;
    private static int flowState = 1;

    private static byte[] encodedBytes = new byte[]{-70, (byte) 12, -7, (byte) 5, -9, -2, (byte) 1, -69, -1, (byte) 6, -11, (byte) 11, -10, (byte) 4, -1, -71, -5, (byte) 8, (byte) 17, -35, (byte) 10, -73, -16, (byte) 3, -2, -72, -14, (byte) 7, (byte) 11, -5, -66, -1, -13, (byte) 3, -4, (byte) 5, -1, -1, (byte) 29, -32, (byte) 10};
    private static int byteOffset = -555207413;
    private static int charShift = 77;
    private static int charBase = 1366240402;

    /**
     * Fills nameHashes by index from names, so nameHashes needs at least names.size() slots, which
     * setNames ensures before calling it.
     */
    private void computeNameHashes() {
        int start = flowState + 13;
        flowCounter = start % 128;
        int i = 0;
        while (i < names.size()) {
            int step = flowState + 121;
            flowCounter = step % 128;
            String name = names.get(i);
            nameHashes[i] = name.hashCode();
            if (step % 2 != 0) {
                i += 13;
            } else {
                i++;
            }
        }
        int end = flowCounter + 77;
        flowState = end % 128;
        if (end % 2 == 0) {
            ((NameSettings) null).superHashCode();
        }
    }

    private NameSettings(int revision, boolean active, boolean shared) {
        this.revision = revision;
        this.active = active;
        this.shared = shared;
    }

    /**
     * Recomputes only when cachedHash equals the sentinel and otherwise returns the stored value.
     * Example with revision 2, active, shared and no names: 2 * 31 = 62, doubled to 124, then 2 *
     * 124 + 124 = 372; with shared false it becomes -2 * 124 + 124 = -124.
     */
    @Override
    public final int hashCode() {
        int id;
        if (cachedHash == sentinel) {
            cachedHash = revision * 31;
            // Active gives 2 * h and inactive gives 0, so when inactive the revision and shared
            // terms drop out and only the names affect the result.
            cachedHash = (active ? 1 : -1) * cachedHash + cachedHash;
            int sharedFactor;
            if (shared) {
                int step = flowCounter + 51;
                flowState = step % 128;
                sharedFactor = 2;
            } else {
                sharedFactor = -2;
            }
            cachedHash = sharedFactor * cachedHash + cachedHash;
            if (names != null) {
                int step = flowState + 93;
                flowCounter = step % 128;
                Iterator<String> iterator = names.iterator();
                if (step % 2 != 0) {
                    int ignored = ((Object[]) null).length;
                }
                while (iterator.hasNext()) {
                    int loopStep = flowCounter + 61;
                    flowState = loopStep % 128;
                    String name = iterator.next();
                    if (loopStep % 2 == 0) {
                        cachedHash = name.hashCode() + (27 << cachedHash);
                    } else {
                        // Folds each name in list order as hash * 31 plus the name's hash, so
                        // reordering the names changes the result.
                        cachedHash = name.hashCode() + cachedHash * 31;
                    }
                    int nextStep = flowCounter + 37;
                    flowState = nextStep % 128;
                }
            }
            id = cachedHash;
        } else {
            id = cachedHash;
            int step = flowCounter + 51;
            flowState = step % 128;
            if (step % 2 == 0) {
                int ignored = ((Object[]) null).length;
            }
        }
        return id;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        int step = flowCounter + 53;
        flowState = step % 128;
        if (other instanceof NameSettings) {
            NameSettings that = (NameSettings) other;
            int hash = hashCode();
            int otherHash = other.hashCode();
            // Unequal cached hashes reject before the lists are walked. Names are compared with
            // List.equals, so order and duplicates matter and two null lists count as equal;
            // nameHashes takes no part.
            if (hash == otherHash && revision == that.revision && active == that.active && shared == that.shared
                    && (names == null ? that.names == null : names.equals(that.names))) {
                int matchStep = flowState + 33;
                flowCounter = matchStep % 128;
                return true;
            }
            int missStep = flowState + 123;
            flowCounter = missStep % 128;
            return false;
        }
        return false;
    }

    /**
     * Builds its own list and array, so setters on one object do not reach the other; other.names
     * and other.nameHashes must be non-null because both are dereferenced here.
     */
    NameSettings(NameSettings other) {
        this(other.revision, other.active, other.shared);
        names = new ArrayList<>(other.names);
        nameHashes = Arrays.copyOf(other.nameHashes, other.nameHashes.length);
        cachedHash = hashCode();
    }

    /**
     * A null list leaves names and nameHashes null, which hashCode and equals both handle; toMap
     * then stores null under the names key.
     */
    NameSettings(List<String> names, int revision, boolean active, boolean shared) {
        this(revision, active, shared);
        setNames(names);
        cachedHash = hashCode();
    }

    /**
     * Invalidates and then recomputes the cache before returning, so cachedHash already reflects
     * the new revision.
     */
    final void setRevision(int revision) {
        int step = flowCounter + 35;
        flowState = step % 128;
        this.revision = revision;
        cachedHash = sentinel;
        hashCode();
        int end = flowState + 39;
        flowCounter = end % 128;
        if (end % 2 != 0) {
            int ignored = 27 / 0;
        }
    }

    /**
     * A null argument is ignored and the current names stay. The caller's list is copied, so later
     * edits to it do not reach this object. Example: replacing three names with three others
     * reuses the hash array, while replacing them with five allocates a new one.
     */
    final void setNames(List<String> names) {
        int step = flowState + 111;
        flowCounter = step % 128;
        if (names != null) {
            this.names = new ArrayList<>(names);
            boolean reallocate = true;
            if (nameHashes != null) {
                int checkStep = flowState + 53;
                flowCounter = checkStep % 128;
                // The caller's list size equals the size of the copy made just above.
                reallocate = names.size() != nameHashes.length;
            }
            if (reallocate) {
                nameHashes = new int[this.names.size()];
            }
            computeNameHashes();
            // Reset only after the new list and its hashes are in place, so the recomputation
            // folds in the new names.
            cachedHash = sentinel;
            hashCode();
        }
    }

    /**
     * Same invalidate-then-recompute order as setRevision; setting false zeroes the revision and
     * shared terms of the hash.
     */
    final void setActive(boolean active) {
        int step = flowCounter + 59;
        flowState = step % 128;
        this.active = active;
        cachedHash = sentinel;
        hashCode();
        int end = flowCounter + 117;
        flowState = end % 128;
    }

    final void setShared(boolean shared) {
        int step = flowState + 73;
        flowCounter = step % 128;
        this.shared = shared;
        cachedHash = sentinel;
        hashCode();
        int end = flowState + 59;
        flowCounter = end % 128;
        if (end % 2 != 0) {
            int ignored = 12 / 0;
        }
    }

    /**
     * Returns a new HashMap with four entries. The names entry is this object's own list, not a
     * copy, so changes made through the map bypass setNames and the cached hash.
     */
    @Override
    public final Map<String, Object> toMap() {
        var map = new HashMap<String, Object>();
        // Keys come from decodeText and are interned, so equal keys share one String instance.
        map.put(decodeText(-1366240287, 555207413).intern(), names);
        map.put(decodeText(-1366240290, 555207420).intern(), revision);
        String activeKey = decodeText(-1366240297, 555207428).intern();
        String activeValue;
        // Each flag is stored as one of two decoded strings rather than a Boolean; shared uses the
        // same two (k, id) pairs as active, so both flags map to the same pair of texts.
        if (active) {
            activeValue = decodeText(-1366240286, 555207434).intern();
        } else {
            activeValue = decodeText(-1366240300, 555207438).intern();
            int step = flowState + 123;
            flowCounter = step % 128;
        }
        map.put(activeKey, activeValue);
        // Starts with the same first character as the active key, since that character depends
        // only on k; the rest depends on id.
        String sharedKey = decodeText(-1366240297, 555207443).intern();
        String sharedValue;
        if (shared) {
            int step = flowCounter + 87;
            flowState = step % 128;
            sharedValue = decodeText(-1366240286, 555207434).intern();
            if (step % 2 == 0) {
                ((NameSettings) null).superHashCode();
            }
            int end = flowState + 99;
            flowCounter = end % 128;
        } else {
            sharedValue = decodeText(-1366240300, 555207438).intern();
        }
        map.put(sharedKey, sharedValue);
        return map;
    }

    @Override
    public final void readFrom(ConfigSource2 configSource) {
        int step = flowCounter + 7;
        flowState = step % 128;
        if (step % 2 == 0) {
            int ignored = 60 / 0;
        }
    }

    // Decodes an obfuscated string from encodedBytes; the first char comes from k, the rest are deltas
    private static String decodeText(int k, int id) {
        var builder = new StringBuilder();
        // With charShift at 77 this starts at -1, so the table branch below is taken and the
        // length is read from encodedBytes.
        int length = charShift - 78;
        boolean fromTable;
        if (length == -1) {
            int step = flowState + 43;
            flowCounter = step % 128;
            fromTable = true;
        } else {
            fromTable = false;
        }
        if (fromTable) {
            int step = flowState + 53;
            flowCounter = step % 128;
            if (encodedBytes != null) {
                // The length byte sits at index byteOffset + id; adding charShift and narrowing to
                // byte gives the character count, and a count of zero or less returns an empty
                // string.
                length = (byte) (encodedBytes[byteOffset + id] + charShift);
            } else {
                length = (short) (((short[]) null)[byteOffset + id] + charShift);
            }
        }
        if (length > 0) {
            int step = flowState + 5;
            flowCounter = step % 128;
            int position;
            if (step % 2 != 0) {
                position = (id + length) * 2 >>> byteOffset;
            } else {
                position = id + length - 2 + byteOffset;
            }
            // After the second position formula, this lands on byteOffset + id + length - 1, the
            // last delta byte after the length byte, and the loop walks back down. Example: length
            // 4 reads indices byteOffset + id + 3, + 2 and + 1.
            position = (fromTable ? 1 : 0) + position;
            // The first character is charBase + k cut to 16 bits; each later one is the previous
            // character plus a signed delta byte, also cut to 16 bits by the char cast.
            var key = (char) (charBase + k);
            builder.append(key);

            for (var i = 1; i < length; ++i) {
                int loopStep = flowCounter + 41;
                flowState = loopStep % 128;
                if (loopStep % 2 == 0) {
                    int ignored = ((Object[]) null).length;
                }
                if (encodedBytes != null) {
                    key = (char) (encodedBytes[position] + key);
                    int next = flowState + 31;
                    flowCounter = next % 128;
                } else {
                    key = (char) (((short[]) null)[position] + key);
                    int next = flowCounter + 33;
                    flowState = next % 128;
                }
                position--;
                builder.append(key);
            }
        }

        return builder.toString();
    }
}
