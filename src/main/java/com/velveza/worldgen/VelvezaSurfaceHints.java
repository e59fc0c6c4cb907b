/*
 * Stores preliminary surface heights for the four corner columns of a chunk into a map keyed by
 * packed column position. The heights come from a caller-supplied function of block x and z.
 */
package com.velveza.worldgen;

import it.unimi.dsi.fastutil.longs.Long2IntMap;

import java.util.function.IntBinaryOperator;

import net.minecraft.server.level.ColumnPos;
import net.minecraft.world.level.ChunkPos;

final class VelvezaSurfaceHints {
    private VelvezaSurfaceHints() {}

    static void writeChunkCorners(
        Long2IntMap preliminarySurfaceLevels,
        ChunkPos chunkPos,
        IntBinaryOperator heightAt
    ) {
        int minX = chunkPos.getMinBlockX();
        int minZ = chunkPos.getMinBlockZ();
        write(preliminarySurfaceLevels, minX, minZ, heightAt);
        // The +16 corners are the first columns of neighbouring chunks, so adjacent chunks write
        // the same corner keys, and put overwrites any earlier value.
        write(preliminarySurfaceLevels, minX + 16, minZ, heightAt);
        write(preliminarySurfaceLevels, minX, minZ + 16, heightAt);
        write(preliminarySurfaceLevels, minX + 16, minZ + 16, heightAt);
    }

    private static void write(Long2IntMap levels, int x, int z, IntBinaryOperator heightAt) {
        levels.put(ColumnPos.asLong(x, z), heightAt.applyAsInt(x, z));
    }
}
