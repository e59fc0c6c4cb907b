// Stand-in for Minecraft's PlacementModifier (intermediary class_6797): the members the mod overrides.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Turns one position into a stream of positions. Its CODEC reads and writes a map whose "type"
 * names a registered modifier type, with that type's own fields beside it, as the game's dispatch
 * codec does.
 */
public abstract class class_6797 {
    /** CODEC: "type" names the modifier type in class_7923.field_41148; the other fields are that type's codec's. */
    public static final Codec<class_6797> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_6797, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(fields -> {
                T type = fields.get("type");
                if (type == null) {
                    return DataResult.<class_6797>error(() -> "Placement modifier without a type: " + input);
                }
                return class_2960.field_25139.parse(ops, type).flatMap(id -> {
                    class_6798<?> modifierType = class_7923.field_41148.method_10223(id);
                    if (modifierType == null) {
                        return DataResult.<class_6797>error(() -> "Unknown placement modifier type: " + id);
                    }
                    return modifierType.codec().decode(ops, fields).map(modifier -> (class_6797) modifier);
                });
            }).map(modifier -> Pair.of(modifier, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(class_6797 input, DynamicOps<T> ops, T prefix) {
            class_6798<?> type = input.method_39615();
            class_2960 id = class_7923.field_41148.method_10221(type);
            if (id == null) {
                return DataResult.error(() -> "Unregistered placement modifier type: " + input.getClass().getName());
            }
            Map<String, T> fields = new LinkedHashMap<>();
            fields.put("type", ops.createString(id.toString()));
            return encodeFields(type.codec(), input, ops, fields).map(ops::createMap);
        }
    };

    @SuppressWarnings("unchecked")
    private static <P extends class_6797, T> DataResult<Map<String, T>> encodeFields(MapCodec<P> codec, class_6797 modifier,
            DynamicOps<T> ops, Map<String, T> fields) {
        return codec.encode((P) modifier, ops, fields);
    }

    /** The positions this modifier turns one position into. */
    public abstract Stream<class_2338> method_14452(class_5444 context, class_5819 random, class_2338 pos);

    public abstract class_6798<?> method_39615();
}
