package com.velveza.noise.source;

import com.velveza.noise.Source;

/**
 * Collects the parameters of a fractal noise. The builder is mutable and may be reused: each
 * terminal method copies the current values into a new NoiseSource.
 */
public final class Builder {
    int seed;
    int octaves = 1;
    float lacunarity = 2.0F;
    float gain = 0.5F;
    float frequency = 1.0F;

    public Builder seed(int seed) {
        this.seed = seed;
        return this;
    }

    /** At least one octave is always summed. */
    public Builder octaves(int octaves) {
        this.octaves = Math.max(1, octaves);
        return this;
    }

    /** The frequency factor from one octave to the next. */
    public Builder lacunarity(double lacunarity) {
        this.lacunarity = (float) lacunarity;
        return this;
    }

    /** The amplitude factor from one octave to the next. */
    public Builder gain(double gain) {
        this.gain = (float) gain;
        return this;
    }

    /** Features per block of the first octave. */
    public Builder frequency(double frequency) {
        this.frequency = (float) frequency;
        return this;
    }

    public NoiseSource perlin() {
        return new NoiseSource(Source.PERLIN, this);
    }

    public NoiseSource perlin2() {
        return new NoiseSource(Source.PERLIN2, this);
    }

    public NoiseSource simplex() {
        return new NoiseSource(Source.SIMPLEX, this);
    }

    public NoiseSource ridge() {
        return new NoiseSource(Source.RIDGE, this);
    }

    public NoiseSource simplexRidge() {
        return new NoiseSource(Source.SIMPLEX_RIDGE, this);
    }

    public NoiseSource billow() {
        return new NoiseSource(Source.BILLOW, this);
    }

    public NoiseSource cubic() {
        return new NoiseSource(Source.CUBIC, this);
    }
}
