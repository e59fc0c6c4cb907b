// Stand-in for Minecraft's HeightmapPlacementModifier (intermediary class_5925): moves a position to the world's heightmap height.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

public class class_5925 extends class_6797 {
    private static final MapCodec<class_2902.class_2903> HEIGHTMAP = class_2902.class_2903.field_24772.fieldOf("heightmap");
    private static final MapCodec<class_5925> CODEC = HEIGHTMAP.xmap(class_5925::new, value -> value.heightmap);
    private static final class_6798<class_5925> TYPE = () -> CODEC;

    private final class_2902.class_2903 heightmap;

    private class_5925(class_2902.class_2903 heightmap) {
        this.heightmap = heightmap;
    }

    public static class_5925 method_39638(class_2902.class_2903 heightmap) {
        return new class_5925(heightmap);
    }

    /** Keeps x and z; a column whose height is at the world's bottom gives no position. */
    @Override
    public Stream<class_2338> method_14452(class_5444 context, class_5819 random, class_2338 pos) {
        int x = pos.method_10263();
        int z = pos.method_10260();
        int y = context.method_30460(heightmap, x, z);
        return y > context.method_34383().method_31607() ? Stream.of(new class_2338(x, y, z)) : Stream.empty();
    }

    @Override
    public class_6798<?> method_39615() {
        return TYPE;
    }
}
