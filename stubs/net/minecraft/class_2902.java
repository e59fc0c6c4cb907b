// Stand-in for Minecraft's Heightmap (intermediary class_2902): per-column top heights of one chunk for one predicate.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

public class class_2902 {
    private final class_2791 chunk;
    private final class_2903 type;
    // One above the highest matching block of each column, or the bottom y when none matches.
    private final int[] heights = new int[256];

    public class_2902(class_2791 chunk, class_2903 type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(heights, chunk.method_31607());
    }

    /** get: x and z are taken within the chunk */
    public int method_12603(int x, int z) {
        return heights[index(x, z)];
    }

    /** trackUpdate: keeps the column right after a block at (x, y, z) became state; true if it changed */
    public boolean method_12597(int x, int y, int z, class_2680 state) {
        int height = method_12603(x, z);
        if (y <= height - 2) return false;
        if (type.predicate.test(state)) {
            if (y >= height) {
                heights[index(x, z)] = y + 1;
                return true;
            }
            return false;
        }
        if (height - 1 != y) return false;
        class_2338.class_2339 pos = new class_2338.class_2339();
        int baseX = chunk.method_12004().method_8326() + (x & 15);
        int baseZ = chunk.method_12004().method_8328() + (z & 15);
        for (int below = y - 1; below >= chunk.method_31607(); below--) {
            pos.method_10103(baseX, below, baseZ);
            if (type.predicate.test(chunk.method_8320(pos))) {
                heights[index(x, z)] = below + 1;
                return true;
            }
        }
        heights[index(x, z)] = chunk.method_31607();
        return true;
    }

    /** populateHeightmaps: rescans every column of the chunk for these types, from the top down */
    public static void method_16684(class_2791 chunk, Set<class_2903> types) {
        if (types.isEmpty()) return;
        int bottom = chunk.method_31607();
        int top = chunk.method_31600() - 1;
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        class_2338.class_2339 pos = new class_2338.class_2339();
        class_2902[] maps = types.stream().map(chunk::method_12032).toArray(class_2902[]::new);
        for (class_2902 map : maps) Arrays.fill(map.heights, bottom);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                EnumSet<class_2903> pending = EnumSet.copyOf(types);
                for (int y = top; y >= bottom && !pending.isEmpty(); y--) {
                    pos.method_10103(startX + x, y, startZ + z);
                    class_2680 state = chunk.method_8320(pos);
                    if (state.method_26215()) continue;
                    for (class_2902 map : maps) {
                        if (pending.contains(map.type) && map.type.predicate.test(state)) {
                            map.heights[index(x, z)] = y + 1;
                            pending.remove(map.type);
                        }
                    }
                }
            }
        }
    }

    private static int index(int x, int z) {
        return (x & 15) + (z & 15) * 16;
    }

    /** Type */
    public enum class_2903 {
        field_13194(class_2903::notAir),
        field_13202(class_2903::notAir),
        field_13195(class_2903::blocksMovement),
        field_13200(class_2903::blocksMovement),
        field_13197(class_2903::motionBlocking),
        /**
         * Leaves are excluded here through the leaves block tag, whereas the game tests whether
         * the state's block is a leaves block.
         */
        field_13203(state -> motionBlocking(state) && !state.method_26164(class_3481.field_15503));

        /** CODEC: the type's name as written in data, e.g. "WORLD_SURFACE_WG" */
        public static final Codec<class_2903> field_24772 = Codec.STRING.comapFlatMap(class_2903::byName, class_2903::dataName);
        private static final String[] NAMES = {"WORLD_SURFACE_WG", "WORLD_SURFACE", "OCEAN_FLOOR_WG", "OCEAN_FLOOR",
                "MOTION_BLOCKING", "MOTION_BLOCKING_NO_LEAVES"};

        final Predicate<class_2680> predicate;

        class_2903(Predicate<class_2680> predicate) {
            this.predicate = predicate;
        }

        /** getBlockPredicate */
        public Predicate<class_2680> method_16402() {
            return predicate;
        }

        private String dataName() {
            return NAMES[ordinal()];
        }

        private static DataResult<class_2903> byName(String name) {
            for (class_2903 type : values()) {
                if (type.dataName().equals(name)) return DataResult.success(type);
            }
            return DataResult.error(() -> "Unknown heightmap type: " + name);
        }

        private static boolean notAir(class_2680 state) {
            return !state.method_26215();
        }

        private static boolean blocksMovement(class_2680 state) {
            return !state.method_26220(class_2682.field_12294, class_2338.field_10980).method_1110();
        }

        private static boolean motionBlocking(class_2680 state) {
            return blocksMovement(state) || !state.method_26227().method_15769();
        }
    }
}
