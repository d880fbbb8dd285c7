package com.lanmelix;

import java.util.Map;

/**
 * A telemetry event with its properties.
 */
interface EventPayload extends MapSource<String, Object> {
    Map<String, Object> getProperties();
}
