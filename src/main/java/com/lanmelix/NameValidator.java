package com.lanmelix;

/**
 * Tells whether a value is an acceptable name.
 */
interface NameValidator<T> {
    /**
     * PatternPredicate returns false for null rather than throwing.
     */
    boolean accepts(T value);
}
