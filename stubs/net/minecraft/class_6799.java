// Stand-in for Minecraft's RarityFilterPlacementModifier (intermediary class_6799): keeps a position once in `chance` tries.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public class class_6799 extends class_6661 {
    private static final MapCodec<Integer> CHANCE = Codec.intRange(1, Integer.MAX_VALUE).fieldOf("chance");
    private static final MapCodec<class_6799> CODEC = CHANCE.xmap(class_6799::new, value -> value.chance);
    private static final class_6798<class_6799> TYPE = () -> CODEC;

    private final int chance;

    private class_6799(int chance) {
        this.chance = chance;
    }

    public static class_6799 method_39659(int chance) {
        return new class_6799(chance);
    }

    @Override
    protected boolean method_38918(class_5444 context, class_5819 random, class_2338 pos) {
        return random.method_43057() < 1.0F / chance;
    }

    @Override
    public class_6798<?> method_39615() {
        // Returns a private type object, not the game's registered rarity filter type.
        return TYPE;
    }
}
