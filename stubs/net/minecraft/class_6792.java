// Stand-in for Minecraft's BiomePlacementModifier (intermediary class_6792): the biome check of a placed feature.
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;

public class class_6792 extends class_6661 {
    private static final class_6792 INSTANCE = new class_6792();
    private static final MapCodec<class_6792> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<class_6792> decode(DynamicOps<T> ops, Map<String, T> input) {
            return DataResult.success(INSTANCE);
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(class_6792 value, DynamicOps<T> ops, Map<String, T> output) {
            return DataResult.success(output);
        }
    };
    private static final class_6798<class_6792> TYPE = () -> CODEC;

    private class_6792() {
    }

    public static class_6792 method_39614() {
        return INSTANCE;
    }

    /**
     * The game keeps a position only when the biome there lists this placed feature. The stand-in
     * biome's generation settings expose no feature lists yet, so every position is kept.
     */
    @Override
    protected boolean method_38918(class_5444 context, class_5819 random, class_2338 pos) {
        return true;
    }

    @Override
    public class_6798<?> method_39615() {
        return TYPE;
    }
}
