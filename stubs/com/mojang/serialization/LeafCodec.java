// Stand-in plumbing for DataFixerUpper's codecs (com.mojang.serialization), written for this project: the base of codecs that read and write one whole value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.function.Function;

/**
 * A codec that turns one whole serialized value into A and back, such as a string, a number or a
 * list. Decoding consumes the whole input. Encoding only works onto an empty prefix, because a
 * single value cannot be merged into something already written.
 */
abstract class LeafCodec<A> implements Codec<A> {
    abstract <T> DataResult<A> read(DynamicOps<T> ops, T input);

    abstract <T> DataResult<T> write(DynamicOps<T> ops, A value);

    @Override
    public final <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(value -> Pair.of(value, ops.empty()));
    }

    @Override
    public final <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        return write(ops, input).flatMap(value -> intoPrefix(ops, prefix, value));
    }

    /** A value that the ops read and write themselves, such as a string with getStringValue and createString. */
    static <A> LeafCodec<A> of(Getter<A> getter, Creator<A> creator) {
        return new LeafCodec<>() {
            @Override
            <T> DataResult<A> read(DynamicOps<T> ops, T input) {
                return getter.get(ops, input);
            }

            @Override
            <T> DataResult<T> write(DynamicOps<T> ops, A value) {
                return DataResult.success(creator.create(ops, value));
            }
        };
    }

    /** A number of any kind, read through convert, such as Number::intValue, and written as it is. */
    static <N extends Number> Codec<N> numeric(Function<Number, N> convert) {
        return of(DynamicOps::getNumberValue, DynamicOps::createNumeric).xmap(convert, value -> value);
    }

    static <T> DataResult<T> intoPrefix(DynamicOps<T> ops, T prefix, T value) {
        if (prefix == null || prefix.equals(ops.empty())) return DataResult.success(value);
        return DataResult.error(() -> "Cannot write " + value + " into the non-empty prefix " + prefix);
    }

    /** One of the ops' reads, such as DynamicOps::getStringValue. */
    interface Getter<A> {
        <T> DataResult<A> get(DynamicOps<T> ops, T input);
    }

    /** One of the ops' writes, such as DynamicOps::createString. */
    interface Creator<A> {
        <T> T create(DynamicOps<T> ops, A value);
    }
}
