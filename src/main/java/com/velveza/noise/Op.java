package com.velveza.noise;

/**
 * The module that every combinator in Module returns: a sampling function plus the output range
 * it guarantees, so later combinators such as map() and invert() know the range they work on.
 */
final class Op implements Module {
    private final float min;
    private final float max;
    private final Sampler sampler;

    Op(float min, float max, Sampler sampler) {
        // Combinators such as scale(-1) can swap the bounds, so they are put back in order here.
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
        this.sampler = sampler;
    }

    @Override
    public float getValue(int seed, float x, float z) {
        return sampler.sample(seed, x, z);
    }

    @Override
    public float minValue() {
        return min;
    }

    @Override
    public float maxValue() {
        return max;
    }

    @FunctionalInterface
    interface Sampler {
        float sample(int seed, float x, float z);
    }
}
