// Stand-in for Minecraft's JigsawStructure (intermediary class_5434): a structure assembled from template pools by the jigsaw placer.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Read from "minecraft:jigsaw" structure data that names a start pool. The start height is an
 * absolute y (a number or {"absolute": y}); the pool is looked up by id in the template pool
 * registry when a start is made.
 */
public class class_5434 extends class_3195 {
    /** The template pool registry key (worldgen/template_pool). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final class_5321<class_2378<class_3785>> TEMPLATE_POOLS =
            (class_5321) class_5321.method_29180(class_2960.method_60655("minecraft", "worldgen/template_pool"));

    private final class_2960 startPool;
    private final int size;
    private final int startHeight;
    private final Optional<class_2902.class_2903> projectStartToHeightmap;
    private final int maxDistanceFromCenter;

    public class_5434(class_6885<class_1959> biomes, class_2893.class_2895 step, class_5847 terrainAdaptation,
            class_2960 startPool, int size, int startHeight, Optional<class_2902.class_2903> projectStartToHeightmap,
            int maxDistanceFromCenter) {
        super(biomes, step, terrainAdaptation);
        this.startPool = startPool;
        this.size = size;
        this.startHeight = startHeight;
        this.projectStartToHeightmap = projectStartToHeightmap;
        this.maxDistanceFromCenter = maxDistanceFromCenter;
    }

    /** The jigsaw fields of structure data whose common fields are already read. */
    static <T> DataResult<class_3195> decode(DynamicOps<T> ops, Map<String, T> input, class_6885<class_1959> biomes,
            class_2893.class_2895 step, class_5847 adaptation) {
        DataResult<class_2960> pool = class_2960.field_25139.parse(ops, input.get("start_pool"));
        int size = input.containsKey("size") ? Codec.INT.parse(ops, input.get("size")).result().orElse(1) : 1;
        int height = input.containsKey("start_height") ? startHeight(ops, input.get("start_height")) : 0;
        Optional<class_2902.class_2903> projection = input.containsKey("project_start_to_heightmap")
                ? class_2902.class_2903.field_24772.parse(ops, input.get("project_start_to_heightmap")).result()
                : Optional.empty();
        int maxDistance = input.containsKey("max_distance_from_center")
                ? Codec.INT.parse(ops, input.get("max_distance_from_center")).result().orElse(80) : 80;
        return pool.map(id -> new class_5434(biomes, step, adaptation, id, size, height, projection, maxDistance));
    }

    private static <T> int startHeight(DynamicOps<T> ops, T value) {
        Optional<Integer> constant = Codec.INT.parse(ops, value).result();
        if (constant.isPresent()) return constant.get();
        return ops.getMap(value).result()
                .flatMap(map -> Optional.ofNullable(map.get("absolute")))
                .flatMap(absolute -> Codec.INT.parse(ops, absolute).result())
                .orElse(0);
    }

    /**
     * The start in the chunk: the placer's pieces from the start pool at the chunk's lowest corner,
     * at the start height (plus the heightmap's height in the chunk's middle when the start is
     * projected to one); null when the pool is missing or gives no pieces.
     */
    class_3449 createStart(class_5455 registries, class_2794 generator, class_7138 noiseConfig, class_3485 templates,
            class_2791 chunk, class_5819 random) {
        Optional<class_2378<class_3785>> pools = registries.method_33310(TEMPLATE_POOLS);
        class_3785 pool = pools.map(registry -> registry.method_10223(startPool)).orElse(null);
        if (pool == null) return null;
        class_1923 pos = chunk.method_12004();
        int y = startHeight + projectStartToHeightmap.map(heightmap -> generator.method_16397(pos.method_8326() + 8,
                pos.method_8328() + 8, heightmap, chunk, noiseConfig)).orElse(0);
        List<class_3790> pieces = class_3778.method_30419(pool, size, new class_2338(pos.method_8326(), y, pos.method_8328()),
                maxDistanceFromCenter, generator, templates, pools.get(), random);
        return pieces.isEmpty() ? null : new class_3449(this, pos, List.<class_3443>copyOf(pieces));
    }

    @Override
    public String toString() {
        return "JigsawStructure[" + startPool + "]";
    }
}
