// Stand-in for Minecraft's ChunkNoiseSampler (intermediary class_6568, Mojang NoiseChunk): the per-chunk noise state a chunk keeps.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

public class class_6568 {
    /** Mojang preliminarySurfaceLevel: surface estimates by ColumnPos.pack(x, z); read and written through the mod's accessor mixin. */
    private final Long2IntMap field_36273 = new Long2IntOpenHashMap();

    public class_6568() {
    }
}
