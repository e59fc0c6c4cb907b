// Stand-in for Minecraft's ConfiguredFeature (intermediary class_2975): a feature with its configuration.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public record class_2975<FC extends class_3037, F extends class_3031<FC>>(F comp_332, FC comp_333) {
    /** CODEC: {"type": a feature id of class_7923.field_41144, "config": that feature's configuration} */
    public static final Codec<class_2975<?, ?>> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_2975<?, ?>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(fields -> {
                T type = fields.get("type");
                T config = fields.get("config");
                if (type == null || config == null) {
                    return DataResult.<class_2975<?, ?>>error(() -> "A configured feature needs \"type\" and \"config\": " + input);
                }
                return class_2960.field_25139.parse(ops, type).flatMap(id -> {
                    class_3031<?> feature = class_7923.field_41144.method_10223(id);
                    if (feature == null) {
                        return DataResult.<class_2975<?, ?>>error(() -> "Unknown feature type: " + id);
                    }
                    return configure(feature, ops, config);
                });
            }).map(feature -> Pair.of(feature, ops.empty()));
        }

        // The prefix argument is ignored and a fresh map is returned, whereas the game's dispatch
        // codec merges "type" and "config" into the prefix.
        @Override
        public <T> DataResult<T> encode(class_2975<?, ?> input, DynamicOps<T> ops, T prefix) {
            class_2960 id = class_7923.field_41144.method_10221(input.comp_332());
            if (id == null) {
                return DataResult.error(() -> "Unregistered feature: " + input.comp_332());
            }
            return encodeConfig(input, ops).map(config -> {
                Map<String, T> fields = new LinkedHashMap<>();
                fields.put("type", ops.createString(id.toString()));
                fields.put("config", config);
                return ops.createMap(fields);
            });
        }
    };

    private static <FC extends class_3037, T> DataResult<class_2975<?, ?>> configure(class_3031<FC> feature, DynamicOps<T> ops,
            T config) {
        return feature.configCodec().parse(ops, config).map(value -> new class_2975<>(feature, value));
    }

    private static <FC extends class_3037, F extends class_3031<FC>, T> DataResult<T> encodeConfig(class_2975<FC, F> feature,
            DynamicOps<T> ops) {
        return feature.comp_332.configCodec().encodeStart(ops, feature.comp_333);
    }

    /** Places the feature at origin, unless the world refuses writes there. Mixin target ("place"). */
    public boolean method_12862(class_5281 world, class_2794 generator, class_5819 random, class_2338 origin) {
        if (!world.method_37368(origin)) {
            return false;
        }
        // The generator argument is never used and the context gets no generator, whereas the game
        // passes it on to the feature.
        return comp_332.method_13151(new class_5821<>(world, random, origin, comp_333));
    }

    /** This feature and those nested in its configuration; no stand-in configuration nests any. */
    public Stream<class_2975<?, ?>> method_30648() {
        return Stream.of(this);
    }
}
