package com.lanmelix;

import java.util.Map;

/**
 * A model that exports itself as a map for upload.
 */
interface MapSource<K, V> {
    Map<K, V> toMap();
}
