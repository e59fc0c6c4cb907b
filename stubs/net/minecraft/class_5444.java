// Stand-in for Minecraft's FeaturePlacementContext (intermediary class_5444): what placement modifiers read.
package net.minecraft;

import java.util.Optional;

public class class_5444 {
    private final class_5281 world;
    private final class_2794 generator;
    /** The placed feature being placed, which the biome check looks for in the biome's lists. */
    private final Optional<class_6796> placedFeature;

    public class_5444(class_5281 world, class_2794 generator) {
        this(world, generator, Optional.empty());
    }

    public class_5444(class_5281 world, class_2794 generator, Optional<class_6796> placedFeature) {
        this.world = world;
        this.generator = generator;
        this.placedFeature = placedFeature;
    }

    /** The world's heightmap height at x, z. */
    public int method_30460(class_2902.class_2903 heightmap, int x, int z) {
        return world.method_8624(heightmap, x, z);
    }

    public class_5281 method_34383() {
        return world;
    }

    public class_2794 method_39653() {
        return generator;
    }

    /** getPlacedFeature */
    public Optional<class_6796> placedFeature() {
        return placedFeature;
    }
}
