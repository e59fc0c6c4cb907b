// Stand-in for Minecraft's StructurePlacementCalculator (intermediary class_7869): what structure placement is computed from.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The getters below serve the server stand-in's structure step; the mod only calls create. */
public class class_7869 {
    private final class_7138 noiseConfig;
    private final long seed;
    private final class_1966 biomeSource;
    private final class_7225<class_7059> structureSets;
    /** The start chunks of each concentric-rings placement, computed once per calculator as the game does. */
    private final Map<class_6871, List<class_1923>> ringPositions = new ConcurrentHashMap<>();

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

    /** getStructureSeed */
    public long structureSeed() {
        return seed;
    }

    /** getNoiseConfig */
    public class_7138 noiseConfig() {
        return noiseConfig;
    }

    /** The biome source structures are placed against. */
    public class_1966 biomeSource() {
        return biomeSource;
    }

    /** getStructureSets: the sets whose placements the structure-start step asks, in lookup order. */
    public List<class_6880.class_6883<class_7059>> structureSets() {
        return structureSets.method_42017().toList();
    }

    /** getPlacementPositions of a concentric-rings placement. */
    public List<class_1923> ringPositions(class_6871 placement) {
        return ringPositions.computeIfAbsent(placement, rings -> rings.ringChunks(seed));
    }
}
