package com.lanmelix;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config read from JSON bytes.
 */
final class ConfigPayload {
    final ExtrasBundle config;

    private ConfigPayload(ExtrasBundle config) {
        this.config = config;
    }

    /**
     * Decodes the bytes as UTF-8 and parses one JSON object. Malformed or non-object JSON throws
     * instead of returning null.
     */
    static ConfigPayload fromBytes(byte[] json) throws JSONException {
        return new ConfigPayload(NodeMatcher.wrapJsonObject(new JSONObject(new String(json, StandardCharsets.UTF_8))));
    }
}
