// Stand-in for Minecraft's BlockState (intermediary class_2680): a block plus its property values, and the state codec.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class class_2680 extends class_4970.class_4971 {
    /** CODEC: {"Name": id, "Properties": {name: value}}; unknown properties are ignored, missing ones keep the default. */
    public static final Codec<class_2680> field_24734 = new MapCodec<class_2680>() {
        @Override
        public <T> DataResult<class_2680> decode(DynamicOps<T> ops, Map<String, T> input) {
            if (!input.containsKey("Name")) return DataResult.error(() -> "Missing block state field 'Name'");
            return Codec.STRING.parse(ops, input.get("Name")).flatMap(name -> {
                Optional<class_2248> block = blockById(name);
                if (block.isEmpty()) return DataResult.error(() -> "Unknown block: " + name);
                if (!input.containsKey("Properties")) return DataResult.success(block.get().method_9564());
                return ops.getMap(input.get("Properties")).flatMap(values -> withProperties(block.get(), ops, values));
            });
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(class_2680 state, DynamicOps<T> ops, Map<String, T> output) {
            class_2248 block = state.method_26204();
            if (block.entry == null) return DataResult.error(() -> "Unregistered block " + block);
            output.put("Name", ops.createString(block.entry.method_40237().method_29177().toString()));
            if (!state.method_11656().isEmpty()) {
                Map<String, T> properties = new LinkedHashMap<>();
                state.method_11656().forEach((property, value) ->
                        properties.put(property.method_11899(), ops.createString(valueName(property, value))));
                output.put("Properties", ops.createMap(properties));
            }
            return DataResult.success(output);
        }
    }.codec();

    int rawId = -1;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
        super(block, entries);
    }

    @Override
    protected class_2680 method_26233() {
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Optional<class_2248> blockById(String name) {
        class_2960 id;
        try {
            id = class_2960.method_60654(name);
        } catch (RuntimeException invalid) {
            return Optional.empty();
        }
        // Reading a constant makes sure class_2246 has registered the blocks.
        if (class_2246.field_10124 == null) return Optional.empty();
        class_5321 key = class_5321.method_29179((class_5321) class_7924.field_41254, id);
        Optional<?> entry = ((class_2378) class_7923.field_41175).method_40264(key);
        return entry.map(found -> (class_2248) ((class_6880<?>) found).comp_349());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> DataResult<class_2680> withProperties(class_2248 block, DynamicOps<T> ops, Map<String, T> values) {
        class_2680 state = block.method_9564();
        for (class_2769<?> property : block.properties()) {
            T raw = values.get(property.method_11899());
            if (raw == null) continue;
            Optional<String> text = Codec.STRING.parse(ops, raw).result();
            Optional<?> value = text.flatMap(property::method_11900);
            if (value.isEmpty()) {
                // An unreadable or disallowed property value is an error here, whereas the game's
                // codec falls back to that property's value in the default state and keeps
                // decoding.
                return DataResult.error(() -> "Invalid value " + raw + " for property " + property + " of " + block);
            }
            state = state.method_11657((class_2769) property, (Comparable) value.get());
        }
        return DataResult.success(state);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(class_2769<?> property, Comparable<?> value) {
        return ((class_2769) property).method_11901((Comparable) value);
    }
}
