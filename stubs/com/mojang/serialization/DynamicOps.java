// Stand-in for DataFixerUpper's DynamicOps (com.mojang.serialization), written for this project: the members the mod calls, plus the reads and writes its codecs need.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Reads and writes one serialized format, whose values have the type T. Codecs only ever see
 * the format through these methods, so one codec works on every format. Maps have string keys
 * and keep their order.
 */
public interface DynamicOps<T> {
    /** The value that stands for nothing, used as the starting prefix when encoding. */
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map value, in order. The returned map is a copy the caller may change. */
    DataResult<Map<String, T>> getMap(T input);
}
