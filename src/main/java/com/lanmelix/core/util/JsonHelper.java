/*
 * Converts a map to a JSONObject, recursing through toValue. Nested maps become objects,
 * collections become arrays and null becomes JSONObject.NULL; any other value is put as it is.
 */
package com.lanmelix.core.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Converts maps (with nested maps and collections) to JSON.
 */
public class JsonHelper {

    public static JSONObject toJSON(Map<String, Object> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            json.put(entry.getKey(), toValue(entry.getValue()));
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof Map) {
            // Nested maps are treated as having String keys.
            return toJSON((Map<String, Object>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<Object>) value) {
                array.put(toValue(item));
            }
            return array;
        }
        // JSONObject.NULL keeps the key present, because putting a Java null removes it; for
        // example {a: [1, null]} becomes {"a":[1,null]}.
        return value == null ? JSONObject.NULL : value;
    }
}
