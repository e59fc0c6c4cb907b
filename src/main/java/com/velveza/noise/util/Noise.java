package com.velveza.noise.util;

import com.velveza.noise.func.EdgeFunc;
import com.velveza.noise.func.Interpolation;

/**
 * Single-octave noise functions on an integer lattice. Coordinates are in lattice units (one
 * feature per unit); the fractal sources in com.velveza.noise.source scale and sum them.
 */
public final class Noise {
    private static final int GRADIENT_COUNT = 16;
    private static final float[] GRADIENT_X = new float[GRADIENT_COUNT];
    private static final float[] GRADIENT_Z = new float[GRADIENT_COUNT];
    /**
     * Unit gradients give at most sqrt(0.5) at a cell centre, so this factor stretches the
     * result to -1..1.
     */
    private static final float PERLIN_SCALE = 1.4142135F;
    /**
     * The largest sum the three simplex corners reach with unit gradients and a 0.5 radius is
     * about 1/99, so this factor stretches the result to -1..1.
     */
    private static final float SIMPLEX_SCALE = 99.0F;
    /**
     * Catmull-Rom weights can overshoot the lattice values by up to a quarter in each axis; this
     * factor pulls the common range back towards -1..1 and the rare overshoot is clamped.
     */
    private static final float CUBIC_SCALE = 0.8F;
    private static final float SKEW = 0.36602540378F;
    private static final float UNSKEW = 0.21132486540F;

    static {
        // Sixteen directions, turned by half a step so none lies on an axis.
        for (int i = 0; i < GRADIENT_COUNT; i++) {
            double angle = (i + 0.5) * Math.PI * 2.0 / GRADIENT_COUNT;
            GRADIENT_X[i] = (float) Math.cos(angle);
            GRADIENT_Z[i] = (float) Math.sin(angle);
        }
    }

    private Noise() {
    }

    /** Gradient (Perlin) noise, roughly -1..1, zero at every lattice point. */
    public static float singlePerlin2(float x, float z, int seed, Interpolation interpolation) {
        int x0 = NoiseUtil.floor(x);
        int z0 = NoiseUtil.floor(z);
        float fx = x - x0;
        float fz = z - z0;
        float u = interpolation.apply(fx);
        float v = interpolation.apply(fz);
        float n00 = gradient(seed, x0, z0, fx, fz);
        float n10 = gradient(seed, x0 + 1, z0, fx - 1.0F, fz);
        float n01 = gradient(seed, x0, z0 + 1, fx, fz - 1.0F);
        float n11 = gradient(seed, x0 + 1, z0 + 1, fx - 1.0F, fz - 1.0F);
        float top = NoiseUtil.lerp(n00, n10, u);
        float bottom = NoiseUtil.lerp(n01, n11, u);
        return clampUnit(NoiseUtil.lerp(top, bottom, v) * PERLIN_SCALE);
    }

    /**
     * Simplex noise, roughly -1..1. The plane is split into triangles, and each of the three
     * corners adds a radially fading gradient, which avoids the square grid look of Perlin noise.
     */
    public static float singleSimplex2(float x, float z, int seed) {
        float skew = (x + z) * SKEW;
        int i = NoiseUtil.floor(x + skew);
        int j = NoiseUtil.floor(z + skew);
        float unskew = (i + j) * UNSKEW;
        float x0 = x - (i - unskew);
        float z0 = z - (j - unskew);
        // The lower or upper triangle of the skewed square decides the middle corner.
        int i1 = x0 > z0 ? 1 : 0;
        int j1 = 1 - i1;
        float x1 = x0 - i1 + UNSKEW;
        float z1 = z0 - j1 + UNSKEW;
        float x2 = x0 - 1.0F + 2.0F * UNSKEW;
        float z2 = z0 - 1.0F + 2.0F * UNSKEW;
        float sum = simplexCorner(seed, i, j, x0, z0)
                + simplexCorner(seed, i + i1, j + j1, x1, z1)
                + simplexCorner(seed, i + 1, j + 1, x2, z2);
        return clampUnit(sum * SIMPLEX_SCALE);
    }

    /** Value noise with Catmull-Rom interpolation over a 4x4 block of lattice values, -1..1. */
    public static float singleCubic2(float x, float z, int seed) {
        int x1 = NoiseUtil.floor(x);
        int z1 = NoiseUtil.floor(z);
        float fx = x - x1;
        float fz = z - z1;
        float row0 = cubicRow(seed, x1, z1 - 1, fx);
        float row1 = cubicRow(seed, x1, z1, fx);
        float row2 = cubicRow(seed, x1, z1 + 1, fx);
        float row3 = cubicRow(seed, x1, z1 + 2, fx);
        float result = cubic(row0, row1, row2, row3, fz);
        return clampUnit(result * CUBIC_SCALE);
    }

    /**
     * Cellular noise: finds the nearest and second-nearest jittered cell points (one per lattice
     * square, from NoiseUtil.cell) and combines the two distances with the edge function, 0..1.
     */
    public static float singleCellEdge2(float x, float z, int seed, EdgeFunc edge) {
        int cx = NoiseUtil.floor(x);
        int cz = NoiseUtil.floor(z);
        float nearest = Float.MAX_VALUE;
        float second = Float.MAX_VALUE;
        // The second-nearest point can lie two cells away when the points are fully jittered, so
        // the search covers a 5x5 block; a 3x3 block leaves streaks where f2 is wrong.
        for (int zz = cz - 2; zz <= cz + 2; zz++) {
            for (int xx = cx - 2; xx <= cx + 2; xx++) {
                Vec2f offset = NoiseUtil.cell(seed, xx, zz);
                float distance = NoiseUtil.dist2(x, z, xx + offset.x, zz + offset.y);
                if (distance < nearest) {
                    second = nearest;
                    nearest = distance;
                } else if (distance < second) {
                    second = distance;
                }
            }
        }
        return edge.apply(NoiseUtil.sqrt(nearest), NoiseUtil.sqrt(second));
    }

    private static float gradient(int seed, int x, int z, float dx, float dz) {
        int index = NoiseUtil.hash2D(seed, x, z) & (GRADIENT_COUNT - 1);
        return GRADIENT_X[index] * dx + GRADIENT_Z[index] * dz;
    }

    private static float simplexCorner(int seed, int i, int j, float dx, float dz) {
        float t = 0.5F - dx * dx - dz * dz;
        if (t <= 0.0F) return 0.0F;
        t *= t;
        return t * t * gradient(seed, i, j, dx, dz);
    }

    private static float cubicRow(int seed, int x1, int z, float t) {
        return cubic(NoiseUtil.valCoord2D(seed, x1 - 1, z), NoiseUtil.valCoord2D(seed, x1, z),
                NoiseUtil.valCoord2D(seed, x1 + 1, z), NoiseUtil.valCoord2D(seed, x1 + 2, z), t);
    }

    /** Catmull-Rom spline through b and c, with a and d shaping the slopes; t runs from b to c. */
    private static float cubic(float a, float b, float c, float d, float t) {
        return 0.5F * (2.0F * b
                + (c - a) * t
                + (2.0F * a - 5.0F * b + 4.0F * c - d) * t * t
                + (3.0F * (b - c) + d - a) * t * t * t);
    }

    private static float clampUnit(float value) {
        return value < -1.0F ? -1.0F : Math.min(value, 1.0F);
    }
}
