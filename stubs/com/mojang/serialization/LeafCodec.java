// Stand-in plumbing for DataFixerUpper's codecs (com.mojang.serialization), written for this project: the base of codecs that read and write one whole value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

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

    static <T> DataResult<T> intoPrefix(DynamicOps<T> ops, T prefix, T value) {
        if (prefix == null || prefix.equals(ops.empty())) return DataResult.success(value);
        return DataResult.error(() -> "Cannot write " + value + " into the non-empty prefix " + prefix);
    }
}
