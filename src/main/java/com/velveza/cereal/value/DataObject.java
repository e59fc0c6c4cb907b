/*
 * Holds named values in the order their keys were first added, and reads numbers back from them by
 * key, converting any stored Number to int or float.
 */
package com.velveza.cereal.value;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An ordered set of named values (numbers, strings, booleans or nested objects) that a DataSpec
 * turns into an object.
 */
public final class DataObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Adding an existing key replaces its value but keeps its place; returning this lets calls
     * chain.
     */
    public DataObject add(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Set<String> keys() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public int getInt(String key) {
        // intValue truncates a fractional number, so 2.7 reads as 2.
        return number(key).intValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    private Number number(String key) {
        Object value = values.get(key);
        // A missing key yields null, which fails this test and throws.
        if (value instanceof Number number) return number;
        throw new IllegalArgumentException("Data value '" + key + "' is not a number: " + value);
    }
}
