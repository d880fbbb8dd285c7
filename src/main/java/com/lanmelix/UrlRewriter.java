package com.lanmelix;

/**
 * Listener that may be attached to a {@link Persistable} before it is submitted.
 */
interface UrlRewriter {
}
