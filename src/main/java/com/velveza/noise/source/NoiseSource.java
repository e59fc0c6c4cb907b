package com.velveza.noise.source;

import com.velveza.noise.Module;
import com.velveza.noise.Source;
import com.velveza.noise.func.Interpolation;
import com.velveza.noise.util.Noise;
import com.velveza.noise.util.NoiseUtil;

/**
 * A fractal noise made by a Builder: octaves of one noise kind, each lacunarity times finer and
 * gain times weaker than the one before, summed and divided by the total amplitude. The output
 * is 0..1 for every kind. Each octave uses its own seed, so octaves are not copies of each other.
 */
public final class NoiseSource implements Module {
    /** PERLIN2 turns each octave by this many radians more than the previous one. */
    private static final float OCTAVE_TURN = 0.6435F;
    /** PERLIN2 shifts each octave by this much along both axes, away from the shared origin. */
    private static final float OCTAVE_SHIFT = 37.27F;

    private final Source type;
    private final int seed;
    private final int octaves;
    private final float lacunarity;
    private final float gain;
    private final float frequency;
    private final float amplitudeSum;
    private final float[] turnCos;
    private final float[] turnSin;

    public NoiseSource(Source type, Builder builder) {
        this.type = type;
        this.seed = builder.seed;
        this.octaves = builder.octaves;
        this.lacunarity = builder.lacunarity;
        this.gain = builder.gain;
        this.frequency = builder.frequency;
        float sum = 0.0F;
        float amplitude = 1.0F;
        for (int i = 0; i < octaves; i++) {
            sum += amplitude;
            amplitude *= gain;
        }
        this.amplitudeSum = sum;
        this.turnCos = new float[octaves];
        this.turnSin = new float[octaves];
        for (int i = 0; i < octaves; i++) {
            turnCos[i] = (float) Math.cos(i * OCTAVE_TURN);
            turnSin[i] = (float) Math.sin(i * OCTAVE_TURN);
        }
    }

    @Override
    public float getValue(int seed, float x, float z) {
        int base = this.seed + seed;
        float px = x * frequency;
        float pz = z * frequency;
        return switch (type) {
            case RIDGE, SIMPLEX_RIDGE -> ridged(base, px, pz);
            case BILLOW -> billow(base, px, pz);
            default -> fractal(base, px, pz);
        };
    }

    /** Plain octave sum of a signed noise, moved from -1..1 to 0..1. */
    private float fractal(int seed, float x, float z) {
        float sum = 0.0F;
        float amplitude = 1.0F;
        for (int i = 0; i < octaves; i++) {
            sum += signed(i, seed + i, x, z) * amplitude;
            x *= lacunarity;
            z *= lacunarity;
            amplitude *= gain;
        }
        return NoiseUtil.clamp(0.5F + 0.5F * sum / amplitudeSum, 0.0F, 1.0F);
    }

    /** Each octave is folded at zero (|n| * 2 - 1), which rounds the swells and creases the troughs. */
    private float billow(int seed, float x, float z) {
        float sum = 0.0F;
        float amplitude = 1.0F;
        for (int i = 0; i < octaves; i++) {
            sum += (Math.abs(signed(i, seed + i, x, z)) * 2.0F - 1.0F) * amplitude;
            x *= lacunarity;
            z *= lacunarity;
            amplitude *= gain;
        }
        return NoiseUtil.clamp(0.5F + 0.5F * sum / amplitudeSum, 0.0F, 1.0F);
    }

    /**
     * Each octave is (1 - |n|)^2, which peaks sharply where the noise crosses zero. An octave is
     * also scaled by the previous one (doubled and capped at 1), so fine detail gathers on the
     * crests and the valleys stay smooth.
     */
    private float ridged(int seed, float x, float z) {
        float sum = 0.0F;
        float amplitude = 1.0F;
        float weight = 1.0F;
        for (int i = 0; i < octaves; i++) {
            float signal = 1.0F - Math.abs(signed(i, seed + i, x, z));
            signal *= signal * weight;
            weight = NoiseUtil.clamp(signal * 2.0F, 0.0F, 1.0F);
            sum += signal * amplitude;
            x *= lacunarity;
            z *= lacunarity;
            amplitude *= gain;
        }
        return NoiseUtil.clamp(sum / amplitudeSum, 0.0F, 1.0F);
    }

    /** One octave of the basic noise of this kind, -1..1. */
    private float signed(int octave, int seed, float x, float z) {
        return switch (type) {
            case SIMPLEX, SIMPLEX_RIDGE -> Noise.singleSimplex2(x, z, seed);
            case CUBIC -> Noise.singleCubic2(x, z, seed);
            case PERLIN2 -> {
                float cos = turnCos[octave];
                float sin = turnSin[octave];
                float shift = octave * OCTAVE_SHIFT;
                yield Noise.singlePerlin2(x * cos - z * sin + shift, x * sin + z * cos + shift, seed,
                        Interpolation.CURVE5);
            }
            default -> Noise.singlePerlin2(x, z, seed, Interpolation.CURVE5);
        };
    }
}
