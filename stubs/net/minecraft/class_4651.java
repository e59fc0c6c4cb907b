// Stand-in for Minecraft's BlockStateProvider (intermediary class_4651): the member the mod calls, and the simple provider the data names.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;

public abstract class class_4651 {
    private static final String SIMPLE = "minecraft:simple_state_provider";
    private static final MapCodec<class_2960> STATE = class_2960.field_25139.fieldOf("Name").codec().fieldOf("state");

    /** CODEC: {"type": "minecraft:simple_state_provider", "state": {"Name": block id}}; state properties are not read. */
    public static final Codec<class_4651> CODEC = new MapCodec<class_4651>() {
        @Override
        public <T> DataResult<class_4651> decode(DynamicOps<T> ops, Map<String, T> input) {
            return Codec.STRING.fieldOf("type").decode(ops, input).flatMap(type -> SIMPLE.equals(type)
                    ? STATE.decode(ops, input).map(Simple::new)
                    : DataResult.error(() -> "Unsupported block state provider: " + type));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(class_4651 provider, DynamicOps<T> ops, Map<String, T> output) {
            output.put("type", ops.createString(SIMPLE));
            return STATE.encode(((Simple) provider).block, ops, output);
        }
    }.codec();

    public abstract class_2680 method_23455(class_5819 random, class_2338 pos);

    /** The default state of one block, wherever asked. */
    private static final class Simple extends class_4651 {
        private final class_2960 block;

        Simple(class_2960 block) {
            this.block = block;
        }

        @Override
        public class_2680 method_23455(class_5819 random, class_2338 pos) {
            return class_7923.field_41175.method_10223(block).method_9564();
        }
    }
}
