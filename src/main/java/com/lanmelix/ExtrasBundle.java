package com.lanmelix;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * A keyed tree of config values (implemented by {@link DeviceProfile}).
 */
interface ExtrasBundle {
    /**
     * getKeys and getSortedKeys list a node's keys. getChild reads one nested node and getChildren
     * a list of them.
     */
    Set<String> getKeys();

    boolean hasKey(String key);

    SortedSet<String> getSortedKeys();

    String getString(String key);

    Integer getInteger(String key);

    Long getLong(String key);

    Boolean getBoolean(String key);

    Double getDouble(String key);

    List<String> getStringList(String key);

    List<ExtrasBundle> getChildren(String key);

    ExtrasBundle getChild(String key);
}
