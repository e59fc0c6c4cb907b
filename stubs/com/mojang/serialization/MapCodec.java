// Stand-in for DataFixerUpper's MapCodec (com.mojang.serialization), written for this project: the members the mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads and writes a value as some of the fields of a map, such as one named field or all the
 * fields of a record. Several map codecs can share one map, which is how records are built.
 */
public abstract class MapCodec<A> {
    /** Reads the value from the fields of the map. Fields this codec does not know are ignored. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Adds the value's fields to output and returns output, or an error. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output);

    /** One field of the record O, read back from a record through the getter when encoding. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** A codec for a whole map value holding these fields. Encoding adds them to a map prefix. */
    public Codec<A> codec() {
        MapCodec<A> fields = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> fields.decode(ops, entries))
                        .map(value -> Pair.of(value, ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                DataResult<Map<String, T>> start = prefix == null || prefix.equals(ops.empty())
                        ? DataResult.success(new LinkedHashMap<>())
                        : ops.getMap(prefix);
                return start.flatMap(entries -> fields.encode(input, ops, entries)).map(ops::createMap);
            }
        };
    }

    /** The same fields read as B: to turns each decoded value into B, and from takes it back to encode. */
    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> fields = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<B> decode(DynamicOps<T> ops, Map<String, T> input) {
                return fields.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(B input, DynamicOps<T> ops, Map<String, T> output) {
                return fields.encode(from.apply(input), ops, output);
            }
        };
    }

    /** No fields at all: always decodes to value and adds nothing when encoding. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output) {
                return DataResult.success(output);
            }
        };
    }
}
