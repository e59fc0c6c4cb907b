/*
 * Walks a grid of points spacing blocks apart, spiralling outward in squares from the center at
 * the center's Y. Returns the first point the predicate accepts, or empty after every grid point
 * is tried.
 */
package com.velveza.worldgen;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

final class VelvezaSpawnSearch {
    private VelvezaSpawnSearch() {}

    static Optional<BlockPos> find(
        BlockPos center,
        int maxRadius,
        int spacing,
        Predicate<BlockPos> predicate
    ) {
        if (maxRadius < 0 || spacing < 1) {
            throw new IllegalArgumentException("Spawn search radius and spacing must be positive");
        }
        int gridRadius = Math.max(0, maxRadius / spacing);
        int diameter = gridRadius * 2 + 1;
        // Radius 4096 with spacing 64 gives a grid radius of 64, a 129-wide square and 16641
        // attempts; the long product keeps a large grid from overflowing int.
        long attempts = (long) diameter * diameter;
        int x = 0;
        int z = 0;
        int dx = 0;
        int dz = -1;
        for (long attempt = 0L; attempt < attempts; attempt++) {
            if (Math.abs(x) <= gridRadius && Math.abs(z) <= gridRadius) {
                BlockPos candidate = new BlockPos(
                    center.getX() + x * spacing,
                    center.getY(),
                    center.getZ() + z * spacing
                );
                if (predicate.test(candidate)) return Optional.of(candidate);
            }
            // At each corner of the square spiral the step direction turns a quarter. Traced from
            // the origin, the points run (0,0), (1,0), (1,1), (0,1), (-1,1), (-1,0).
            if (x == z || x < 0 && x == -z || x > 0 && x == 1 - z) {
                int previousDx = dx;
                dx = -dz;
                dz = previousDx;
            }
            x += dx;
            z += dz;
        }
        return Optional.empty();
    }
}
