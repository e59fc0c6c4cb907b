// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the members the mod calls and the biome search its mixin hooks.
package net.minecraft;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class class_3218 extends class_1937 implements class_5281 {
    private final long seed;
    private final class_3215 chunkManager;
    private final class_3485 structureTemplateManager;
    private final class_5138 structureAccessor;

    /** The chunk manager and structure accessor are built for this level, as the game builds them in its constructor. */
    public class_3218(class_5321<class_1937> registryKey, class_5455 registryManager, int bottomY, int height, long seed,
            class_3485 structureTemplateManager, Function<class_3218, class_3215> chunkManager,
            Function<class_3218, class_5138> structureAccessor) {
        super(registryKey, registryManager, bottomY, height, class_5819.method_43049(seed));
        this.seed = seed;
        this.structureTemplateManager = structureTemplateManager;
        this.chunkManager = chunkManager.apply(this);
        this.structureAccessor = structureAccessor.apply(this);
    }

    /** getChunk: as on the game's server thread, a chunk not there yet is generated through every step. */
    @Override
    public class_2818 method_8497(int chunkX, int chunkZ) {
        class_2818 loaded = super.method_8497(chunkX, chunkZ);
        return loaded != null ? loaded : chunkManager.fullChunk(chunkX, chunkZ);
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_3485 method_14183() {
        return structureTemplateManager;
    }

    public class_5138 method_27056() {
        return structureAccessor;
    }

    @Override
    public long method_8412() {
        return seed;
    }

    @Override
    public class_3218 method_8410() {
        return this;
    }

    /** The biome the generator's biome source gives at this block's quart position. */
    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return chunkManager.method_12129().method_12098().method_38109(class_5742.method_33100(pos.method_10263()),
                class_5742.method_33100(pos.method_10264()), class_5742.method_33100(pos.method_10260()),
                chunkManager.method_41248().method_42371());
    }

    /**
     * Mojang findClosestBiome3d: the nearest sampled position whose biome matches, searching square rings
     * of the horizontal step out to the radius, and heights outward from the origin's.
     */
    public Pair<class_2338, class_6880<class_1959>> method_42108(Predicate<class_6880<class_1959>> predicate,
            class_2338 origin, int radius, int horizontalStep, int verticalStep) {
        class_1966 source = chunkManager.method_12129().method_12098();
        class_6544.class_6552 sampler = chunkManager.method_41248().method_42371();
        Set<class_6880<class_1959>> wanted = new HashSet<>();
        for (class_6880<class_1959> biome : source.method_28443()) {
            if (predicate.test(biome)) {
                wanted.add(biome);
            }
        }
        if (wanted.isEmpty()) {
            return null;
        }
        int step = Math.max(1, verticalStep);
        List<Integer> heights = new ArrayList<>();
        int minY = method_31607() + 1;
        int maxY = method_31600() - 1;
        int startY = Math.max(minY, Math.min(maxY, origin.method_10264()));
        heights.add(startY);
        for (int offset = step; startY + offset <= maxY || startY - offset >= minY; offset += step) {
            if (startY + offset <= maxY) {
                heights.add(startY + offset);
            }
            if (startY - offset >= minY) {
                heights.add(startY - offset);
            }
        }
        int rings = Math.floorDiv(radius, horizontalStep);
        for (int ring = 0; ring <= rings; ring++) {
            for (int dz = -ring; dz <= ring; dz++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    if (Math.abs(dx) != ring && Math.abs(dz) != ring) {
                        continue;
                    }
                    int x = origin.method_10263() + dx * horizontalStep;
                    int z = origin.method_10260() + dz * horizontalStep;
                    for (int y : heights) {
                        class_6880<class_1959> biome = source.method_38109(class_5742.method_33100(x),
                                class_5742.method_33100(y), class_5742.method_33100(z), sampler);
                        if (wanted.contains(biome)) {
                            return Pair.of(new class_2338(x, y, z), biome);
                        }
                    }
                }
            }
        }
        return null;
    }
}
