package com.lanmelix;

import java.util.Map;

/**
 * A request payload that may carry extra headers.
 */
interface CatalogResult<K, V> {
    Map<K, V> getHeaders();
}
