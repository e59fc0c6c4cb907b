// Stand-in for Minecraft's WorldPreset (intermediary class_7145): the dimensions a world type creates.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

public record class_7145(Map<class_5321<class_5363>, class_5363> dimensions) {
    /** CODEC: {"dimensions": {dimension id: dimension options (class_5363.CODEC)}}, in the file's order */
    public static final Codec<class_7145> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_7145, T>> decode(DynamicOps<T> ops, T input) {
            // Unlike the game's codec, a decoded preset is not checked for an overworld dimension
            // here, so a preset without one decodes without error.
            return ops.getMap(input).flatMap(fields -> {
                T dimensions = fields.get("dimensions");
                if (dimensions == null) {
                    return DataResult.<class_7145>error(() -> "A world preset needs \"dimensions\": " + input);
                }
                return ops.getMap(dimensions).flatMap(entries -> {
                    DataResult<Map<class_5321<class_5363>, class_5363>> result = DataResult.success(new LinkedHashMap<>());
                    for (Map.Entry<String, T> entry : entries.entrySet()) {
                        result = result.flatMap(map -> class_2960.field_25139.parse(ops, ops.createString(entry.getKey()))
                                .flatMap(id -> class_5363.CODEC.parse(ops, entry.getValue()).map(options -> {
                                    map.put(class_5321.method_29179(class_7924.field_41224, id), options);
                                    return map;
                                })));
                    }
                    return result.map(class_7145::new);
                });
            }).map(preset -> Pair.of(preset, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(class_7145 input, DynamicOps<T> ops, T prefix) {
            DataResult<Map<String, T>> result = DataResult.success(new LinkedHashMap<>());
            for (Map.Entry<class_5321<class_5363>, class_5363> entry : input.dimensions.entrySet()) {
                result = result.flatMap(map -> class_5363.CODEC.encodeStart(ops, entry.getValue()).map(options -> {
                    map.put(entry.getKey().method_29177().toString(), options);
                    return map;
                }));
            }
            // The prefix argument is ignored here, while the game's codec merges the encoded
            // fields into it.
            return result.map(dimensions -> ops.createMap(Map.of("dimensions", ops.createMap(dimensions))));
        }
    };
}
