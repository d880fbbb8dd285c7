package com.lanmelix;

/**
 * Receives the records a {@link BaseHandler} produces.
 */
interface PersistenceAdapter {
    void submit(Persistable record);
}
