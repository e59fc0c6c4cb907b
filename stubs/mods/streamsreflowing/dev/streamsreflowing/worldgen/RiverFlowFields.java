// Stand-in for Streams Reflowing's RiverFlowFields: each level's river classifier, flow orientation and store of flow regions.
package dev.streamsreflowing.worldgen;

import dev.streamsreflowing.core.river.RiverFlowField;
import dev.streamsreflowing.core.river.RiverFlowField.BiomeClass;
import dev.streamsreflowing.core.river.RiverFlowField.OrientationField;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Streams' own classifier reads the biome (rivers and oceans by name) and its orientation the
 * generator's surface height, so water runs downhill. Flow regions are built once per classifier
 * and kept in the level's store, which is keyed by a seed (the level's).
 */
public final class RiverFlowFields {
    private static final Logger LOGGER = LoggerFactory.getLogger("StreamsReflowing");
    private static final Map<class_3218, Long> STORE_SEEDS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<class_3218, BiomeClass> CLASSIFIERS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<class_3218, OrientationField> ORIENTATIONS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, Map<Long, byte[]>> REGIONS = Collections.synchronizedMap(new WeakHashMap<>());

    private RiverFlowFields() {
    }

    /** Opens the level's flow store, keyed by the seed. */
    public static void initStore(class_3218 level, long seed) {
        STORE_SEEDS.put(level, seed);
        LOGGER.info("Streams Reflowing opened the flow store of {} with seed {}", level.method_27983().method_29177(), seed);
    }

    /** The level's store seed, opening the store with the level's seed first when it is not open yet. */
    public static long storeSeed(class_3218 level) {
        if (!STORE_SEEDS.containsKey(level)) initStore(level, level.method_8412());
        return STORE_SEEDS.get(level);
    }

    public static BiomeClass classifierFor(class_3218 level) {
        return CLASSIFIERS.computeIfAbsent(level, ignored -> new BiomeClass() {
            @Override
            public int classify(int x, int z) {
                String biome = level.method_23753(new class_2338(x, 63, z)).method_40230()
                        .map(key -> key.method_29177().method_12832()).orElse("");
                return biome.contains("river") ? 1 : biome.contains("ocean") ? 2 : 0;
            }

            @Override
            public String toString() {
                return "Streams biome classifier";
            }
        });
    }

    public static OrientationField orientationFor(class_3218 level) {
        return ORIENTATIONS.computeIfAbsent(level, ignored -> (x, z) -> level.method_14178().method_12129()
                .method_16397(x, z, class_2902.class_2903.field_13194, level, level.method_14178().method_41248()));
    }

    /** Builds the flow region holding the block, if it is not built yet. */
    public static void ensureRegion(BiomeClass classifier, OrientationField orientation, int x, int z) {
        regions(classifier).computeIfAbsent(regionKey(x, z), key -> RiverFlowField.compute(classifier, orientation,
                Math.floorDiv(x, RiverFlowField.REGION) * RiverFlowField.REGION,
                Math.floorDiv(z, RiverFlowField.REGION) * RiverFlowField.REGION));
    }

    public static boolean hasRegion(BiomeClass classifier, int x, int z) {
        return regions(classifier).containsKey(regionKey(x, z));
    }

    /** The flow direction at the block (0 to 7, k * 45 degrees from +x towards +z), or -1 where no river flows. */
    public static int dirAt(BiomeClass classifier, OrientationField orientation, int x, int z) {
        ensureRegion(classifier, orientation, x, z);
        return RiverFlowField.at(regions(classifier).get(regionKey(x, z)), x, z);
    }

    /** The flow direction at the block in radians, or NaN where no river flows. */
    public static double flowRadAt(BiomeClass classifier, OrientationField orientation, int x, int z) {
        int direction = dirAt(classifier, orientation, x, z);
        return direction < 0 ? Double.NaN : direction * Math.PI / 4.0;
    }

    /** Closes the level's store. */
    public static void unloadLevel(class_3218 level) {
        STORE_SEEDS.remove(level);
        ORIENTATIONS.remove(level);
        BiomeClass classifier = CLASSIFIERS.remove(level);
        if (classifier != null) REGIONS.remove(classifier);
    }

    private static Map<Long, byte[]> regions(Object classifier) {
        return REGIONS.computeIfAbsent(classifier, ignored -> new ConcurrentHashMap<>());
    }

    private static long regionKey(int x, int z) {
        return (long) Math.floorDiv(x, RiverFlowField.REGION) << 32 ^ (Math.floorDiv(z, RiverFlowField.REGION) & 0xFFFFFFFFL);
    }
}
