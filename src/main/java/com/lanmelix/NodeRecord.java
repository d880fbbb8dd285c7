package com.lanmelix;

/**
 * A child record of a {@link Scope}, keyed by its level.
 */
interface NodeRecord extends MapSource<String, Object> {
    /**
     * An Integer, so the level may be null.
     */
    Integer getLevel();
}
