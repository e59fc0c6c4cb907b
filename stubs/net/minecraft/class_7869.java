// Stand-in for Minecraft's StructurePlacementCalculator (intermediary class_7869): what structure placement is computed from.
package net.minecraft;

public class class_7869 {
    private final class_7138 noiseConfig;
    private final long seed;
    private final class_1966 biomeSource;
    private final class_7225<class_7059> structureSets;

    private class_7869(class_7138 noiseConfig, long seed, class_1966 biomeSource, class_7225<class_7059> structureSets) {
        this.noiseConfig = noiseConfig;
        this.seed = seed;
        this.biomeSource = biomeSource;
        this.structureSets = structureSets;
    }

    /** create */
    public static class_7869 method_46702(class_7138 noiseConfig, long seed, class_1966 biomeSource,
            class_7225<class_7059> structureSetRegistry) {
        return new class_7869(noiseConfig, seed, biomeSource, structureSetRegistry);
    }
}
