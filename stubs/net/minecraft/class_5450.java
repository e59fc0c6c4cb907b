// Stand-in for Minecraft's SquarePlacementModifier (intermediary class_5450): moves a position to a random column of its chunk.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

public class class_5450 extends class_6797 {
    private static final class_5450 INSTANCE = new class_5450();
    private static final MapCodec<class_5450> CODEC = MapCodec.unit(INSTANCE);
    private static final class_6798<class_5450> TYPE = () -> CODEC;

    private class_5450() {
    }

    public static class_5450 method_39639() {
        return INSTANCE;
    }

    /** The position comes in at the chunk's corner; x and z each move 0 to 15 blocks, y stays. */
    @Override
    public Stream<class_2338> method_14452(class_5444 context, class_5819 random, class_2338 pos) {
        int x = pos.method_10263() + random.method_43048(16);
        int z = pos.method_10260() + random.method_43048(16);
        return Stream.of(new class_2338(x, pos.method_10264(), z));
    }

    @Override
    public class_6798<?> method_39615() {
        return TYPE;
    }
}
