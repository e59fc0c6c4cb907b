package com.velveza.noise.util;

/**
 * The two points of a jittered lattice nearest to a position: the cell whose point lies nearest,
 * that point in lattice units, and the squared distances to the nearest and the second-nearest
 * point. Lattice cell x, z holds one point at x + offset.x * jitter, z + offset.y * jitter, with
 * the offset from NoiseUtil.cell; since the point stays inside its cell, the 3 × 3 cells around
 * the position hold the nearest points.
 */
public record NearestCells(int cellX, int cellZ, float pointX, float pointZ, float nearest, float second) {
    /**
     * Searches the cells around x, z, in lattice units, row by row. On equal distances the
     * earlier cell stays nearest.
     */
    public static NearestCells search(int seed, float x, float z, float jitter) {
        int centreX = NoiseUtil.floor(x), centreZ = NoiseUtil.floor(z);
        float nearest = Float.MAX_VALUE, second = Float.MAX_VALUE;
        int cellX = centreX, cellZ = centreZ;
        float pointX = 0F, pointZ = 0F;
        for (int cz = centreZ - 1; cz <= centreZ + 1; cz++) {
            for (int cx = centreX - 1; cx <= centreX + 1; cx++) {
                Vec2f offset = NoiseUtil.cell(seed, cx, cz);
                float px = cx + offset.x * jitter, pz = cz + offset.y * jitter;
                float distance = NoiseUtil.dist2(x, z, px, pz);
                if (distance < nearest) {
                    second = nearest;
                    nearest = distance;
                    cellX = cx;
                    cellZ = cz;
                    pointX = px;
                    pointZ = pz;
                } else if (distance < second) {
                    second = distance;
                }
            }
        }
        return new NearestCells(cellX, cellZ, pointX, pointZ, nearest, second);
    }

    /**
     * The edge value (second - nearest) / (second + nearest) of the two distances: 0 where the two
     * nearest points are equally far, 1 on the nearest point.
     */
    public float edge() {
        float nearest = NoiseUtil.sqrt(this.nearest);
        float second = NoiseUtil.sqrt(this.second);
        return (second - nearest) / Math.max(0.0001F, second + nearest);
    }
}
