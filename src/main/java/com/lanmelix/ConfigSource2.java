package com.lanmelix;

/**
 * A source a {@link Persistable} can read its state from.
 */
interface ConfigSource2 {
}
