package com.velveza.engine.util.fastpoisson;

import com.velveza.noise.Module;

/**
 * The settings of one Poisson-disc sampling.
 */
public class FastPoissonContext {
    /**
     * The smallest distance in blocks between two points, at least 1.
     */
    public final int radius;
    /**
     * How far each point may stray from the middle of its grid cell: 0 gives a regular grid spaced
     * radius apart, 1 lets it fall anywhere in the cell. Clamped to 0..1.
     */
    public final float jitter;
    /**
     * Multiplies block coordinates before the density is sampled, so smaller values stretch the
     * density pattern over more blocks.
     */
    public final float scale;
    /**
     * The chance, 0..1, that a point at a position is kept. Source.ONE keeps every point.
     */
    public final Module density;

    public FastPoissonContext(int radius, float jitter, float scale, Module density) {
        this.radius = Math.max(1, radius);
        this.jitter = Math.max(0F, Math.min(1F, jitter));
        this.scale = scale;
        this.density = density;
    }
}
