// Stand-in for DataFixerUpper's Codec (com.mojang.serialization), written for this project: the members the mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Turns values of type A into a serialized format and back, through any DynamicOps. An
 * implementation supplies decode and encode; everything else is built on those two.
 */
public interface Codec<A> {
    Codec<String> STRING = LeafCodec.of(DynamicOps::getStringValue, DynamicOps::createString);
    /** Reads any number and keeps its integer part. */
    Codec<Integer> INT = LeafCodec.numeric(Number::intValue);
    Codec<Long> LONG = LeafCodec.numeric(Number::longValue);
    Codec<Float> FLOAT = LeafCodec.numeric(Number::floatValue);
    Codec<Double> DOUBLE = LeafCodec.numeric(Number::doubleValue);
    Codec<Boolean> BOOL = LeafCodec.of(DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    /**
     * Takes any value as it is, kept with the ops it came from. Encoding converts it into the
     * target format.
     */
    Codec<Dynamic<?>> PASSTHROUGH = new LeafCodec<>() {
        @Override
        <T> DataResult<Dynamic<?>> read(DynamicOps<T> ops, T input) {
            return DataResult.success(new Dynamic<>(ops, input));
        }

        @Override
        <T> DataResult<T> write(DynamicOps<T> ops, Dynamic<?> value) {
            return DataResult.success(value.convert(ops).getValue());
        }
    };

    /** Reads a value from the input, paired with the part of the input that was not used. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Writes the value onto prefix, which is the ops' empty value when starting afresh. */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    /** Decodes and drops the unused rest of the input. */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** Encodes onto an empty prefix. */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return encode(value, ops, ops.empty());
    }

    /** A required field of a map. A missing field is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                if (!input.containsKey(name)) return DataResult.error(() -> "Missing required field '" + name + "'");
                return codec.parse(ops, input.get(name)).mapError(message -> "Field '" + name + "': " + message);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output) {
                return codec.encodeStart(ops, input)
                        .mapError(message -> "Field '" + name + "': " + message)
                        .map(value -> {
                            output.put(name, value);
                            return output;
                        });
            }
        };
    }

    /**
     * A field that may be missing, read as an empty Optional. A field that is present but
     * invalid, such as a number out of range, is still an error. An empty value is not written.
     */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                if (!input.containsKey(name)) return DataResult.success(Optional.empty());
                return codec.parse(ops, input.get(name))
                        .mapError(message -> "Field '" + name + "': " + message)
                        .map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> output) {
                if (input.isEmpty()) return DataResult.success(output);
                return codec.encodeStart(ops, input.get())
                        .mapError(message -> "Field '" + name + "': " + message)
                        .map(value -> {
                            output.put(name, value);
                            return output;
                        });
            }
        };
    }

    /**
     * A field that reads as defaultValue when missing. A value equal to the default is left out
     * when encoding, so it decodes back to the same value.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue),
                input -> Objects.equals(input, defaultValue) ? Optional.empty() : Optional.ofNullable(input));
    }

    /** The same format read as another type: to converts after decoding, from before encoding. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).map(pair -> Pair.of(to.apply(pair.getFirst()), pair.getSecond()));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return codec.encode(from.apply(input), ops, prefix);
            }
        };
    }

    /** Like xmap, but the conversion after decoding may fail with an error. */
    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<S>> to, Function<? super S, ? extends A> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input)
                        .flatMap(pair -> to.apply(pair.getFirst()).map(value -> Pair.of(value, pair.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return codec.encode(from.apply(input), ops, prefix);
            }
        };
    }

    /** A list of values. The first element that fails makes the whole list an error. */
    default Codec<List<A>> listOf() {
        Codec<A> codec = this;
        return new LeafCodec<>() {
            @Override
            <T> DataResult<List<A>> read(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<T> elements = stream.toList();
                    List<A> values = new ArrayList<>(elements.size());
                    for (int i = 0; i < elements.size(); i++) {
                        int index = i;
                        DataResult<A> value = codec.parse(ops, elements.get(i));
                        if (value.isError()) return DataResult.error(() -> "Element " + index + ": " + value.errorMessage());
                        values.add(value.getOrThrow());
                    }
                    return DataResult.success(Collections.unmodifiableList(values));
                });
            }

            @Override
            <T> DataResult<T> write(DynamicOps<T> ops, List<A> value) {
                List<T> elements = new ArrayList<>(value.size());
                for (int i = 0; i < value.size(); i++) {
                    int index = i;
                    DataResult<T> element = codec.encodeStart(ops, value.get(i));
                    if (element.isError()) return DataResult.error(() -> "Element " + index + ": " + element.errorMessage());
                    elements.add(element.getOrThrow());
                }
                return DataResult.success(ops.createList(elements.stream()));
            }
        };
    }

    /** Integers from min to max, both included. Values outside are an error both ways. */
    static Codec<Integer> intRange(int min, int max) {
        return checkRange(INT, min, max);
    }

    /** Floats from min to max, both included. Values outside, and NaN, are an error both ways. */
    static Codec<Float> floatRange(float min, float max) {
        return checkRange(FLOAT, min, max);
    }

    /**
     * Decodes with primary, and with alternative when primary fails. Encoding always uses
     * primary. When both fail, the error carries both messages.
     */
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> first = primary.decode(ops, input);
                if (!first.isError()) return first;
                DataResult<Pair<A, T>> second = alternative.decode(ops, input)
                        .map(pair -> Pair.of(pair.getFirst(), pair.getSecond()));
                if (!second.isError()) return second;
                return DataResult.error(() -> first.errorMessage() + "; " + second.errorMessage());
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return primary.encode(input, ops, prefix);
            }
        };
    }

    private static <N extends Number> Codec<N> checkRange(Codec<N> codec, N min, N max) {
        // Compared as doubles, which hold every int and float exactly. NaN fails both tests, and
        // -0.0 counts as 0.
        Function<N, DataResult<N>> check = value -> value.doubleValue() >= min.doubleValue()
                && value.doubleValue() <= max.doubleValue()
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " is outside the range " + min + ".." + max);
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<N, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).flatMap(pair -> check.apply(pair.getFirst()).map(value -> pair));
            }

            @Override
            public <T> DataResult<T> encode(N input, DynamicOps<T> ops, T prefix) {
                return check.apply(input).flatMap(value -> codec.encode(value, ops, prefix));
            }
        };
    }
}
