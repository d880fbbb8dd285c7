/*
 * Converts org.json objects into DeviceProfile trees and looks up cached MatchResult entries per
 * package and version. The wrap methods recurse through wrapJsonValue, which sends maps, JSON
 * objects, lists and JSON arrays to their own wrappers and drops JSON null values. findResource
 * reads the cache and, on a miss, asks the provider for the package's items, keeps those
 * compatible with the version, and caches them keyed by orientation. setProvider swaps the source
 * and empties the cache so that entries from the previous provider are not returned.
 */
package com.lanmelix;

import com.lanmelix.core.Exceptions.ExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NodeMatcher {
    private final ILogger logger;
    /**
     * Matches per key and version, indexed by orientation
     **/
    private LruCache<String, Map<Integer, MatchResult>> resourceCache = null;
    /**
     * Source of items for findResource; replaced through setProvider.
     */
    private ActionRequest provider = null;

    NodeMatcher(ActionRequest provider) {
        logger = new Logger(this.getClass().getSimpleName());
        this.provider = provider;
        // Each cache value maps an orientation to one match, with -1 holding the fallback entry.
        resourceCache = new LruCache<>(20);
    }

    static DeviceProfile wrapJsonObject(JSONObject json) throws JSONException, NullPointerException {
        DeviceProfile properties = null;
        try {
            Map<String, Object> map = new HashMap<>();
            // The profile is built around the empty map before the loop fills it, so that nested
            // values can take it as their parent.
            properties = new DeviceProfile(map, null);
            for (Iterator iter = json.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                Object v = json.get(key);
                Object value = wrapJsonValue(v, properties);
                if (value != null) {
                    map.put(key, value);
                }
            }

        } catch (NullPointerException e) {
            throw e;
        } catch (JSONException e) {
            throw e;
        } catch (Throwable e) {
            properties = null;
        }
        return properties;
    }

    private static Object wrapJsonValue(Object object, DeviceProfile parent) throws JSONException, NullPointerException {
        if (object instanceof Map) {
            return new DeviceProfile((Map) object, parent);
        }
        if (object instanceof JSONObject) {
            return wrapNestedJsonObject((JSONObject) object, parent);
        }
        if (object instanceof List) {
            return wrapJsonList((List) object, parent);
        }
        if (object instanceof JSONArray) {
            return wrapJsonArray((JSONArray) object, parent);
        }
        // A JSON null becomes null here and every caller skips null results, so {"a":null,"b":1}
        // yields a map holding only b.
        if (object.equals(JSONObject.NULL)) {
            return null;
        }
        return object;
    }

    private static List<Object> wrapJsonArray(JSONArray array, DeviceProfile parent)
            throws JSONException {
        final Integer size = array.length();
        List<Object> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Object value = wrapJsonValue(array.get(i), parent);
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    private static DeviceProfile wrapNestedJsonObject(JSONObject obj, DeviceProfile parent)
            throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator iter = obj.keys(); iter.hasNext(); ) {
            String key = (String) iter.next();
            Object v = obj.get(key);
            // Nested values receive the same parent as this object, not the profile built below,
            // so every level under one top-level call shares that top-level parent.
            Object value = wrapJsonValue(v, parent);
            if (value != null) {
                map.put(key, value);
            }
        }
        return new DeviceProfile(map, parent);
    }

    private static List<Object> wrapJsonList(List<Object> list, DeviceProfile parent)
            throws JSONException {
        final Integer size = list.size();
        List<Object> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Object value = wrapJsonValue(list.get(i), parent);
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Finds the match for the given orientation, falling back to the entry under -1.
     */
    MatchResult findResource(String packageName, String versionName, int orientation) {
        try {
            // The newline separates the two parts, so package "a" with version "bc" and package
            // "ab" with version "c" get different keys.
            String cacheKey = packageName + '\n' + versionName;
            Map<Integer, MatchResult> category = resourceCache.get(cacheKey);
            // A cached but empty map counts as a miss and is rebuilt from the provider.
            if (category == null || category.size() == 0) {
                Map<Integer, MatchResult> categoryMap = new HashMap<>();
                List<MatchResult> items = provider.getItemsByPackage(packageName);
                if (items != null) {
                    List<MatchResult> selected = new ArrayList<>();
                    for (MatchResult item : items) {
                        if (item.isCompatibleWith(versionName)) {
                            selected.add(item);
                        }
                    }
                    category = null;
                    if (selected.size() > 0) {
                        for (MatchResult s : selected) {
                            // If several compatible items share an orientation, the last one in
                            // the provider's order wins.
                            categoryMap.put(s.getOrientation(), s);
                            category = categoryMap;
                        }
                    }
                    // No compatible item means nothing is cached, so the provider is asked again
                    // on the next call.
                    if (category == null) {
                        return null;
                    }
                    resourceCache.put(cacheKey, category);
                } else {
                    return null;
                }
            }
            // With {0: A, -1: B}, orientation 0 returns A while orientation 1 or -1 returns B;
            // with no -1 entry an unmatched orientation returns null.
            if (orientation != -1) {
                if (category.containsKey(orientation)) {
                    return category.get(orientation);
                }
            }
            return category.get(-1);
        } catch (Exception e) {
            // Any failure is reported to ExceptionManager and the method then returns null, the
            // same result as a missing match.
            ExceptionManager.handleCaughtException(e, SDKSection.A.getValue());
        }
        return null;
    }

    /**
     * Replaces the provider and clears the cache.
     */
    void setProvider(ActionRequest provider) {
        this.provider = provider;
        // Cleared so that matches taken from the old provider are not served after the swap.
        if (resourceCache != null) {
            resourceCache.clearAll();
        }
    }
}
