// Stand-in for Minecraft's BiomePlacementModifier (intermediary class_6792): the biome check of a placed feature.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_6792 extends class_6661 {
    private static final class_6792 INSTANCE = new class_6792();
    private static final MapCodec<class_6792> CODEC = MapCodec.unit(INSTANCE);
    private static final class_6798<class_6792> TYPE = () -> CODEC;

    private class_6792() {
    }

    public static class_6792 method_39614() {
        return INSTANCE;
    }

    /** Keeps the position only when the biome there lists the placed feature in any step, as the game does. */
    @Override
    protected boolean method_38918(class_5444 context, class_5819 random, class_2338 pos) {
        class_6796 feature = context.placedFeature().orElseThrow(() -> new IllegalStateException(
                "Tried to biome check an unregistered feature, or a feature that should not restrict the biome"));
        class_1959 biome = context.method_34383().method_23753(pos).comp_349();
        for (class_6885<class_6796> step : biome.method_30970().method_30983()) {
            if (step.method_40239().anyMatch(entry -> entry.comp_349().equals(feature))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public class_6798<?> method_39615() {
        return TYPE;
    }
}
