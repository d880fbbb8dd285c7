/*
 * Key-value storage with a typed getter and putter for each value type. Each getter takes a
 * fallback value. Values are boxed, so they may be null. Keys can be checked and removed one at a
 * time, or all cleared together.
 */
package com.lanmelix.core.storage;

public interface ISharedPreferences {

    void clear();

    boolean containsKey(String key);

    Boolean getBoolean(String key, Boolean defaultValue);

    Double getDouble(String key, Double defaultValue);

    Integer getInt(String key, Integer defaultValue);

    Long getLong(String key, Long defaultValue);

    String getString(String key, String defaultValue);

    void putBoolean(String key, Boolean value);

    void putDouble(String key, Double value);

    void putInt(String key, Integer value);

    void putLong(String key, Long value);

    void putString(String key, String value);

    void removeValue(String key);
}
