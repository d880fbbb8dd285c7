package com.lanmelix;

/**
 * A condition a value is tested against.
 */
interface FilterCondition {
    /**
     * Takes any object, so implementations must handle other types and null themselves.
     */
    boolean test(Object input);
}
