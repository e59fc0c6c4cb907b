package com.velveza.noise;

import com.velveza.noise.func.EdgeFunc;
import com.velveza.noise.source.Builder;
import com.velveza.noise.util.Noise;

/**
 * The kinds of fractal noise a Builder can make, with static shortcuts for the common ones.
 * Every kind outputs 0..1: the octaves are summed with amplitudes falling by gain and divided
 * by the sum of those amplitudes.
 */
public enum Source {
    /** Fractal gradient noise. */
    PERLIN,
    /** Gradient noise like PERLIN, but each octave is turned and shifted, so lattice lines never line up. */
    PERLIN2,
    /** Fractal simplex noise. */
    SIMPLEX,
    /** Ridged gradient noise: sharp crests where the noise crosses zero, each octave weighted by the one before. */
    RIDGE,
    /** Ridged noise built on simplex noise. */
    SIMPLEX_RIDGE,
    /** Folded gradient noise: rounded swells with creases between them. */
    BILLOW,
    /** Fractal value noise with cubic interpolation: soft, blobby shapes. */
    CUBIC;

    /** The constant 1. */
    public static final Module ONE = constant(1.0);

    public static Builder builder() {
        return new Builder();
    }

    /** A builder whose frequency is 1 / scale, so features are about scale blocks apart. */
    public static Builder build(int seed, int scale, int octaves) {
        return builder().seed(seed).frequency(1.0 / Math.max(1, scale)).octaves(octaves);
    }

    public static Module perlin(int seed, int scale, int octaves) {
        return build(seed, scale, octaves).perlin();
    }

    public static Module simplex(int seed, int scale, int octaves) {
        return build(seed, scale, octaves).simplex();
    }

    /** Cellular noise with cells about scale blocks wide, combined by the edge function, 0..1. */
    public static Module cellEdge(int seed, int scale, EdgeFunc edge) {
        float frequency = 1.0F / Math.max(1, scale);
        return new Op(0.0F, 1.0F, (s, x, z) -> Noise.singleCellEdge2(x * frequency, z * frequency, seed + s, edge));
    }

    public static Module constant(double value) {
        float v = (float) value;
        return new Op(v, v, (seed, x, z) -> v);
    }
}
