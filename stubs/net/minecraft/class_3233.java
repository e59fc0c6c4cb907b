// Stand-in for Minecraft's ChunkRegion (intermediary class_3233): the chunks one generation step works on.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one generation step's chunks by packed chunk position; reads go to the holding chunk, and
 * writes land only within the placement radius and world height.
 */
public class class_3233 implements class_5281 {
    private final class_3218 world;
    private final Map<Long, class_2791> chunks = new HashMap<>();
    private final class_1923 center;
    /** How many chunks around the center blocks may be set in. */
    private final int placementRadius;

    public class_3233(class_3218 world, List<class_2791> chunks, class_2791 center, int placementRadius) {
        this.world = world;
        for (class_2791 chunk : chunks) {
            this.chunks.put(chunk.method_12004().method_8324(), chunk);
        }
        this.center = center.method_12004();
        this.placementRadius = placementRadius;
    }

    private class_2791 chunkAt(int x, int z) {
        class_2791 chunk = chunks.get(class_1923.method_8331(x >> 4, z >> 4));
        if (chunk == null) {
            throw new IllegalStateException("Block " + x + ", " + z + " is outside the chunk region around " + center.field_9181 + ", " + center.field_9180);
        }
        return chunk;
    }

    /** The region's chunk at these chunk coordinates, or null when the region does not hold it. */
    class_2791 chunkIfPresent(int chunkX, int chunkZ) {
        return chunks.get(class_1923.method_8331(chunkX, chunkZ));
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return chunkAt(pos.method_10263(), pos.method_10260()).method_8320(pos);
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (!method_37368(pos)) {
            return false;
        }
        // The flags are ignored and no block entity is created, unlike the game's ChunkRegion,
        // which adds one for states that have it.
        chunkAt(pos.method_10263(), pos.method_10260()).method_12010(pos, state, false);
        return true;
    }

    @Override
    public boolean method_37368(class_2338 pos) {
        int dx = Math.abs((pos.method_10263() >> 4) - center.field_9181);
        int dz = Math.abs((pos.method_10260() >> 4) - center.field_9180);
        return dx <= placementRadius && dz <= placementRadius
                && pos.method_10264() >= method_31607() && pos.method_10264() < method_31600();
    }

    @Override
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        return chunkAt(x, z).method_12005(type, x & 15, z & 15) + 1;
    }

    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return world.method_23753(pos);
    }

    @Override
    public class_5455 method_30349() {
        return world.method_30349();
    }

    @Override
    public int method_31607() {
        return world.method_31607();
    }

    @Override
    public int method_31605() {
        return world.method_31605();
    }

    @Override
    public int method_31600() {
        return world.method_31600();
    }

    @Override
    public long method_8412() {
        return world.method_8412();
    }

    @Override
    public class_3218 method_8410() {
        return world;
    }
}
