/*
 * Helpers that pick the next chunk position for a compass search. One asks a placement for its
 * candidate only on the outer ring of a square grid of spaced sections. The other steps one chunk
 * from a center in a horizontal direction.
 */
package com.velveza.compat;

import net.minecraft.class_1923;
import net.minecraft.class_2350;
import net.minecraft.class_6872;

public final class CompassSearchPositions {

    private CompassSearchPositions() {}

    /**
     * Only cells whose x or z equals plus or minus length are tested. For example, with length 2,
     * cell (2, 0) asks the placement at startSection plus spacing times the index, while (1, 1)
     * returns null.
     */
    public static class_1923 randomSpreadCandidate(class_6872 placement, long seed, int startSectionX, int startSectionZ, int spacing, int x, int z, int length) {
        boolean edgeX = x == -length || x == length;
        boolean edgeZ = z == -length || z == length;
        return edgeX || edgeZ ? placement.method_40169(seed, startSectionX + spacing * x, startSectionZ + spacing * z) : null;
    }

    /**
     * Each of the four listed directions shifts x or z by exactly one; any other direction returns
     * the center unchanged.
     */
    public static class_1923 genericCandidate(int centerChunkX, int centerChunkZ, class_2350 direction) {
        return switch (direction) {
            case field_11043 -> new class_1923(centerChunkX, centerChunkZ - 1);
            case field_11035 -> new class_1923(centerChunkX, centerChunkZ + 1);
            case field_11034 -> new class_1923(centerChunkX + 1, centerChunkZ);
            case field_11039 -> new class_1923(centerChunkX - 1, centerChunkZ);
            default -> new class_1923(centerChunkX, centerChunkZ);
        };
    }
}
