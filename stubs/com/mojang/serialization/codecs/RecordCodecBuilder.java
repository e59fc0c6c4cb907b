// Stand-in for DataFixerUpper's RecordCodecBuilder (com.mojang.serialization.codecs), written for this project: the members the mod calls, with the group sizes it uses (2, 3, 4, 7, 9 and 15).
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One field of a record O with value F: the map codec that reads and writes it and the getter
 * that takes it from a record. A group of fields applied to a constructor gives the builder for
 * the whole record, whose getter is the record itself.
 *
 * <p>Decoding reads the fields in group order and stops at the first error. Encoding writes them
 * in the same order into one map.</p>
 */
public final class RecordCodecBuilder<O, F> {
    /**
     * Fields are combined only through these builders and Group.apply. The instance argument of
     * each apply is ignored here, while the real library combines the fields through it.
     */
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    /** A field read from the record by getter and serialized by codec. MapCodec.forGetter calls this. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    /** A codec for the record as a map value. builder groups the fields and applies the constructor. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    /** The record's fields as a map codec, for records that share a map with other fields. */
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    /** Builds the record codec from its fields and a constructor taking the decoded values in order. */
    private static <O> RecordCodecBuilder<O, O> record(Function<Object[], O> constructor,
                                                       List<RecordCodecBuilder<O, ?>> list) {
        MapCodec<O> codec = new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                DataResult<Object[]> values = DataResult.success(new Object[list.size()]);
                for (int i = 0; i < list.size(); i++) {
                    int index = i;
                    RecordCodecBuilder<O, ?> field = list.get(i);
                    // Decoding stops at the first field that fails and returns only that error.
                    // The real RecordCodecBuilder decodes the remaining fields as well and joins
                    // the error messages of every failing field into one result.
                    values = values.flatMap(array -> field.codec.decode(ops, input).map(value -> {
                        array[index] = value;
                        return array;
                    }));
                }
                return values.map(constructor);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> output) {
                DataResult<Map<String, T>> result = DataResult.success(output);
                for (RecordCodecBuilder<O, ?> field : list) {
                    result = result.flatMap(map -> field.encodeFrom(input, ops, map));
                }
                return result;
            }
        };
        return new RecordCodecBuilder<>(Function.identity(), codec);
    }

    private <T> DataResult<Map<String, T>> encodeFrom(O record, DynamicOps<T> ops, Map<String, T> output) {
        return codec.encode(getter.apply(record), ops, output);
    }

    /** Handed to the builder function; groups the record's fields. */
    public static final class Instance<O> {
        private Instance() {
        }

        public <A, B> Group2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new Group2<>(List.of(a, b));
        }

        public <A, B, C> Group3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                                 RecordCodecBuilder<O, C> c) {
            return new Group3<>(List.of(a, b, c));
        }

        public <A, B, C, D> Group4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                                       RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new Group4<>(List.of(a, b, c, d));
        }

        public <A, B, C, D, E, F, G> Group7<O, A, B, C, D, E, F, G> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g) {
            return new Group7<>(List.of(a, b, c, d, e, f, g));
        }

        public <A, B, C, D, E, F, G, H, I> Group9<O, A, B, C, D, E, F, G, H, I> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i) {
            return new Group9<>(List.of(a, b, c, d, e, f, g, h, i));
        }

        public <A, B, C, D, E, F, G, H, I, J, K, L, M, N, P> Group15<O, A, B, C, D, E, F, G, H, I, J, K, L, M, N, P> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i,
                RecordCodecBuilder<O, J> j, RecordCodecBuilder<O, K> k, RecordCodecBuilder<O, L> l,
                RecordCodecBuilder<O, M> m, RecordCodecBuilder<O, N> n, RecordCodecBuilder<O, P> p) {
            return new Group15<>(List.of(a, b, c, d, e, f, g, h, i, j, k, l, m, n, p));
        }

        /**
         * Marks the constructor as building stable data. This stand-in does not track
         * lifecycles, so the constructor is handed back unchanged.
         */
        public <A, B, C> Function3<A, B, C, O> stable(Function3<A, B, C, O> constructor) {
            return constructor;
        }
    }

    public static final class Group2<O, A, B> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private Group2(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<A, B, O> constructor) {
            return record(v -> constructor.apply((A) v[0], (B) v[1]), fields);
        }
    }

    public static final class Group3<O, A, B, C> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private Group3(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<A, B, C, O> constructor) {
            return record(v -> constructor.apply((A) v[0], (B) v[1], (C) v[2]), fields);
        }
    }

    public static final class Group4<O, A, B, C, D> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private Group4(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<A, B, C, D, O> constructor) {
            return record(v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]), fields);
        }
    }

    public static final class Group7<O, A, B, C, D, E, F, G> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private Group7(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function7<A, B, C, D, E, F, G, O> constructor) {
            return record(v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5],
                    (G) v[6]), fields);
        }
    }

    public static final class Group9<O, A, B, C, D, E, F, G, H, I> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private Group9(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                                              Function9<A, B, C, D, E, F, G, H, I, O> constructor) {
            return record(v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5],
                    (G) v[6], (H) v[7], (I) v[8]), fields);
        }
    }

    public static final class Group15<O, A, B, C, D, E, F, G, H, I, J, K, L, M, N, P> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private Group15(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                                              Function15<A, B, C, D, E, F, G, H, I, J, K, L, M, N, P, O> constructor) {
            return record(v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5],
                    (G) v[6], (H) v[7], (I) v[8], (J) v[9], (K) v[10], (L) v[11], (M) v[12], (N) v[13],
                    (P) v[14]), fields);
        }
    }

    @FunctionalInterface
    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    @FunctionalInterface
    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    @FunctionalInterface
    public interface Function7<A, B, C, D, E, F, G, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g);
    }

    @FunctionalInterface
    public interface Function9<A, B, C, D, E, F, G, H, I, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i);
    }

    @FunctionalInterface
    public interface Function15<A, B, C, D, E, F, G, H, I, J, K, L, M, N, P, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j, K k, L l, M m, N n, P p);
    }
}
