// Stand-in for Minecraft's BiomeSource (intermediary class_1966): the members the mod calls and overrides, and its codec dispatching on "type".
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class class_1966 implements class_6780 {
    /** CODEC: "type" names the source's map codec in the biome-source registry (class_7923.field_41156); the other fields are that codec's. */
    public static final Codec<class_1966> field_24713 = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_1966, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(fields -> {
                T type = fields.get("type");
                if (type == null) {
                    return DataResult.<class_1966>error(() -> "Biome source without a type: " + input);
                }
                return class_2960.field_25139.parse(ops, type).flatMap(id -> {
                    MapCodec<? extends class_1966> codec = class_7923.field_41156.method_10223(id);
                    if (codec == null) {
                        return DataResult.<class_1966>error(() -> "Unknown biome source type: " + id);
                    }
                    return codec.decode(ops, fields).map(source -> (class_1966) source);
                });
            }).map(source -> Pair.of(source, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(class_1966 input, DynamicOps<T> ops, T prefix) {
            MapCodec<? extends class_1966> codec = input.method_28442();
            class_2960 id = class_7923.field_41156.method_10221(codec);
            if (id == null) {
                return DataResult.error(() -> "Unregistered biome source type: " + input.getClass().getName());
            }
            DataResult<Map<String, T>> start = prefix == null || prefix.equals(ops.empty())
                    ? DataResult.success(new LinkedHashMap<>())
                    : ops.getMap(prefix).map(LinkedHashMap::new);
            return start.flatMap(fields -> class_2960.field_25139.encodeStart(ops, id).flatMap(type -> {
                fields.put("type", type);
                return encodeFields(codec, input, ops, fields);
            })).map(ops::createMap);
        }
    };

    private volatile Set<class_6880<class_1959>> biomes;

    protected class_1966() {
    }

    @SuppressWarnings("unchecked")
    private static <S extends class_1966, T> DataResult<Map<String, T>> encodeFields(MapCodec<S> codec, class_1966 source,
            DynamicOps<T> ops, Map<String, T> fields) {
        return codec.encode((S) source, ops, fields);
    }

    /** getCodec */
    protected abstract MapCodec<? extends class_1966> method_28442();

    /** biomeStream */
    protected abstract Stream<class_6880<class_1959>> method_49494();

    /** getBiomes: the distinct biomes of method_49494, in order, computed once. */
    public Set<class_6880<class_1959>> method_28443() {
        // Two threads calling this at once may both run method_49494 and publish separate sets;
        // the game memoizes the set with Guava's Suppliers.memoize, which computes it only once.
        Set<class_6880<class_1959>> set = biomes;
        if (set == null) {
            Set<class_6880<class_1959>> ordered = method_49494().collect(Collectors.toCollection(LinkedHashSet::new));
            set = Collections.unmodifiableSet(ordered);
            biomes = set;
        }
        return set;
    }
}
