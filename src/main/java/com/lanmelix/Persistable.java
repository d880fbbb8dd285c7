package com.lanmelix;

/**
 * A record that is exported as a map and handed to a {@link PersistenceAdapter}.
 */
interface Persistable extends MapSource<String, Object> {
    void readFrom(ConfigSource2 configSource);

    /**
     * The default does nothing, and records that need a listener override it.
     */
    default void setListener(UrlRewriter listener) {
    }
}
