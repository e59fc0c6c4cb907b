package com.velveza.cereal.spec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of known specs, looked up by spec name.
 */
public final class DataSpecs {
    private static final Map<String, DataSpec<?>> SPECS = new ConcurrentHashMap<>();

    private DataSpecs() {
    }

    /** Registering a second spec under the same name replaces the first. */
    public static void register(DataSpec<?> spec) {
        SPECS.put(spec.getSpecName(), spec);
    }

    /** Returns null when no spec has this name. */
    public static DataSpec<?> get(String name) {
        return SPECS.get(name);
    }
}
