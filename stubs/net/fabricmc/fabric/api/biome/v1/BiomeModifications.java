// Stand-in for Fabric API's BiomeModifications: placed features mods add to chosen biomes, applied by the server program.
package net.fabricmc.fabric.api.biome.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.class_2893;
import net.minecraft.class_5321;
import net.minecraft.class_6796;

public final class BiomeModifications {
    private static final List<FeatureAddition> FEATURE_ADDITIONS = new CopyOnWriteArrayList<>();

    private BiomeModifications() {
    }

    /** Adds the placed feature to the step of every biome the selector accepts. */
    public static void addFeature(Predicate<BiomeSelectionContext> selector, class_2893.class_2895 step,
            class_5321<class_6796> feature) {
        FEATURE_ADDITIONS.add(new FeatureAddition(selector, step, feature));
    }

    /** Every addition so far, in the order made (read by the server program when it builds the biomes). */
    public static List<FeatureAddition> getFeatureAdditions() {
        return List.copyOf(FEATURE_ADDITIONS);
    }

    public record FeatureAddition(Predicate<BiomeSelectionContext> selector, class_2893.class_2895 step,
            class_5321<class_6796> feature) {
    }
}
