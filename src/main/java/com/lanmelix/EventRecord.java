package com.lanmelix;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One key/value pair taken from an event's nested map.
 */
final class EventRecord implements Persistable, Serializable {
    private final String event;
    private final String key;
    private final String value;

    EventRecord(String event, String key, String value) {
        this.event = event;
        this.key = key;
        this.value = value;
    }

    /**
     * Builds a new map on each call. equals and hashCode rely on it, so a new field added here
     * changes equality.
     */
    @Override
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("event", event);
        map.put("key", key);
        map.put("value", value);
        return map;
    }

    /**
     * State comes only from the constructor, and reading from a source leaves it unchanged.
     */
    @Override
    public final void readFrom(ConfigSource2 configSource) {
    }

    /**
     * Equal when event, key and value all match, nulls included.
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof EventRecord)) {
            return false;
        }
        EventRecord other = (EventRecord) o;
        return toMap().equals(other.toMap());
    }

    @Override
    public final int hashCode() {
        return toMap().hashCode();
    }
}
