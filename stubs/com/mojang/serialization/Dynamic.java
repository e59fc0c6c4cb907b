// Stand-in for DataFixerUpper's Dynamic (com.mojang.serialization), written for this project: the members the mod calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/** A serialized value together with the ops that can read it, so it can be carried between formats. */
public final class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        // A missing value reads as the format's empty value.
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    /** The same value rebuilt in another format. Within the same format the value itself is returned. */
    public <U> Dynamic<U> convert(DynamicOps<U> outOps) {
        return new Dynamic<>(outOps, convert(ops, outOps, value));
    }

    /** The entry under the key, if this value is a map that has it. */
    public OptionalDynamic<T> get(String key) {
        DataResult<T> entry = ops.getMap(value).flatMap(entries -> entries.containsKey(key)
                ? DataResult.success(entries.get(key))
                : DataResult.error(() -> "Missing key '" + key + "' in " + value));
        return new OptionalDynamic<>(ops, entry);
    }

    @SuppressWarnings("unchecked")
    private static <S, U> U convert(DynamicOps<S> inOps, DynamicOps<U> outOps, S input) {
        if (inOps == outOps) return (U) input;
        if (input == null || input.equals(inOps.empty())) return outOps.empty();
        // Maps and lists are walked first; a leaf is tried as string, boolean and number in turn.
        DataResult<Map<String, S>> map = inOps.getMap(input);
        if (!map.isError()) {
            Map<String, U> entries = new LinkedHashMap<>();
            map.getOrThrow().forEach((key, entry) -> entries.put(key, convert(inOps, outOps, entry)));
            return outOps.createMap(entries);
        }
        var list = inOps.getStream(input);
        if (!list.isError()) return outOps.createList(list.getOrThrow().map(entry -> convert(inOps, outOps, entry)));
        DataResult<String> string = inOps.getStringValue(input);
        if (!string.isError()) return outOps.createString(string.getOrThrow());
        DataResult<Boolean> bool = inOps.getBooleanValue(input);
        if (!bool.isError()) return outOps.createBoolean(bool.getOrThrow());
        DataResult<Number> number = inOps.getNumberValue(input);
        if (!number.isError()) return outOps.createNumeric(number.getOrThrow());
        return outOps.empty();
    }

    @Override
    public String toString() {
        return String.format("%s %s", ops, value);
    }
}
