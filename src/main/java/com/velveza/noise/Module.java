package com.velveza.noise;

import com.velveza.noise.domain.Domain;
import com.velveza.noise.util.NoiseUtil;

/**
 * A 2D noise field sampled with getValue(seed, x, z). Sources output 0..1; every combinator
 * below returns a new module and records the range its output can take in minValue() and
 * maxValue(), which map(), invert() and the terrace curves rely on. The seed passed to getValue
 * is added to the seeds the sources were built with, so 0 samples them unchanged.
 */
public interface Module extends Noise {

    @Override
    float getValue(int seed, float x, float z);

    default Module add(Module other) {
        Module self = this;
        return new Op(minValue() + other.minValue(), maxValue() + other.maxValue(),
                (seed, x, z) -> self.getValue(seed, x, z) + other.getValue(seed, x, z));
    }

    default Module sub(Module other) {
        Module self = this;
        return new Op(minValue() - other.maxValue(), maxValue() - other.minValue(),
                (seed, x, z) -> self.getValue(seed, x, z) - other.getValue(seed, x, z));
    }

    default Module mult(Module other) {
        Module self = this;
        // The extremes of a product lie at the products of the range ends.
        float a = minValue() * other.minValue();
        float b = minValue() * other.maxValue();
        float c = maxValue() * other.minValue();
        float d = maxValue() * other.maxValue();
        return new Op(Math.min(Math.min(a, b), Math.min(c, d)), Math.max(Math.max(a, b), Math.max(c, d)),
                (seed, x, z) -> self.getValue(seed, x, z) * other.getValue(seed, x, z));
    }

    default Module min(Module other) {
        Module self = this;
        return new Op(Math.min(minValue(), other.minValue()), Math.min(maxValue(), other.maxValue()),
                (seed, x, z) -> Math.min(self.getValue(seed, x, z), other.getValue(seed, x, z)));
    }

    default Module max(Module other) {
        Module self = this;
        return new Op(Math.max(minValue(), other.minValue()), Math.max(maxValue(), other.maxValue()),
                (seed, x, z) -> Math.max(self.getValue(seed, x, z), other.getValue(seed, x, z)));
    }

    default Module scale(double factor) {
        Module self = this;
        float f = (float) factor;
        return new Op(minValue() * f, maxValue() * f, (seed, x, z) -> self.getValue(seed, x, z) * f);
    }

    default Module bias(double offset) {
        Module self = this;
        float b = (float) offset;
        return new Op(minValue() + b, maxValue() + b, (seed, x, z) -> self.getValue(seed, x, z) + b);
    }

    /**
     * Raises the value to a power. Negative values keep their sign (-0.5 at power 2 gives -0.25),
     * so the curve is defined for any input.
     */
    default Module pow(double power) {
        Module self = this;
        return new Op(signedPow(minValue(), power), signedPow(maxValue(), power),
                (seed, x, z) -> signedPow(self.getValue(seed, x, z), power));
    }

    /**
     * An S-curve over the input's range: each half is bent by the power towards its own end, so
     * a power above 1 flattens both ends and steepens the middle, and a power below 1 does the
     * opposite. The range is unchanged.
     */
    default Module powCurve(double power) {
        Module self = this;
        float min = minValue();
        float max = maxValue();
        return new Op(min, max, (seed, x, z) -> {
            float t = unit(self.getValue(seed, x, z), min, max);
            float curved = t < 0.5F
                    ? 0.5F * (float) Math.pow(2.0F * t, power)
                    : 1.0F - 0.5F * (float) Math.pow(2.0F * (1.0F - t), power);
            return min + curved * (max - min);
        });
    }

    /**
     * Fades the module towards 1, the neutral factor of mult(): alpha 1 keeps the value, alpha 0
     * gives 1 everywhere, and 0.75 turns 0..1 into 0.25..1.
     */
    default Module alpha(double alpha) {
        Module self = this;
        float a = (float) alpha;
        return new Op(minValue() * a + 1.0F - a, maxValue() * a + 1.0F - a,
                (seed, x, z) -> self.getValue(seed, x, z) * a + 1.0F - a);
    }

    /** Clamps to min..max; the recorded range becomes exactly min..max, which map() then stretches. */
    default Module clamp(double min, double max) {
        Module self = this;
        float lo = (float) min;
        float hi = (float) max;
        return new Op(lo, hi, (seed, x, z) -> NoiseUtil.clamp(self.getValue(seed, x, z), lo, hi));
    }

    /**
     * Linearly moves the input's recorded range onto min..max; clamp(0.3, 1).map(0, 1) turns
     * 0.3..1 into 0..1. An input with an empty range gives min.
     */
    default Module map(double min, double max) {
        Module self = this;
        float inMin = minValue();
        float inMax = maxValue();
        float lo = (float) min;
        float hi = (float) max;
        return new Op(lo, hi, (seed, x, z) -> lo + unit(self.getValue(seed, x, z), inMin, inMax) * (hi - lo));
    }

    /** Mirrors the value inside its range, so the lowest output becomes the highest. */
    default Module invert() {
        Module self = this;
        float sum = minValue() + maxValue();
        return new Op(minValue(), maxValue(), (seed, x, z) -> sum - self.getValue(seed, x, z));
    }

    /**
     * Lifts low and middle values towards the top of the range with t(2 - t) on the normalised
     * value, repeated iterations times; the ends stay where they are.
     */
    default Module boost(int iterations) {
        Module self = this;
        float min = minValue();
        float max = maxValue();
        return new Op(min, max, (seed, x, z) -> {
            float t = unit(self.getValue(seed, x, z), min, max);
            for (int i = 0; i < iterations; i++) {
                t = t * (2.0F - t);
            }
            return min + t * (max - min);
        });
    }

    /**
     * Uses this module as a selector between two others: at or below midpoint - range the lower
     * module is returned, at or above midpoint + range the upper one, and in between the two are
     * mixed along a smooth curve. Only the needed modules are sampled.
     */
    default Module blend(Module lower, Module upper, double midpoint, double range) {
        Module self = this;
        float start = (float) (midpoint - range);
        float end = (float) (midpoint + range);
        return new Op(Math.min(lower.minValue(), upper.minValue()), Math.max(lower.maxValue(), upper.maxValue()),
                (seed, x, z) -> {
                    float select = self.getValue(seed, x, z);
                    if (select <= start) return lower.getValue(seed, x, z);
                    if (select >= end) return upper.getValue(seed, x, z);
                    float alpha = NoiseUtil.interpHermite((select - start) / (end - start));
                    return NoiseUtil.lerp(lower.getValue(seed, x, z), upper.getValue(seed, x, z), alpha);
                });
    }

    /**
     * Cuts the range into the given number of equal steps. Each step is flat and then ramps up
     * to the next one over a slope fraction of its width; the fraction goes linearly from
     * slopeMin on the lowest step to slopeMax on the highest, so 0 and 0 give hard steps.
     */
    default Module steps(int steps, double slopeMin, double slopeMax) {
        Module self = this;
        float min = minValue();
        float max = maxValue();
        int count = Math.max(1, steps);
        return new Op(min, max, (seed, x, z) -> {
            float t = unit(self.getValue(seed, x, z), min, max) * count;
            int step = Math.min(count - 1, NoiseUtil.floor(t));
            float local = t - step;
            float position = count == 1 ? 0.0F : step / (float) (count - 1);
            float slope = NoiseUtil.clamp((float) (slopeMin + (slopeMax - slopeMin) * position), 0.0F, 1.0F);
            float ramp = slope <= 0.0F ? (local >= 1.0F ? 1.0F : 0.0F)
                    : NoiseUtil.clamp((local - (1.0F - slope)) / slope, 0.0F, 1.0F);
            return min + (step + ramp) / count * (max - min);
        });
    }

    /**
     * Terraces: the range is cut into equal steps, each a flat tread followed by a riser that
     * takes the last blendRange of the step. The riser is an S-curve whose lower half is bent by
     * lowerCurve and upper half by upperCurve (below 1 gives sharper corners, 1 a straight ramp).
     */
    default Module legacyTerrace(double lowerCurve, double upperCurve, int steps, double blendRange) {
        Module self = this;
        float min = minValue();
        float max = maxValue();
        int count = Math.max(1, steps);
        float riser = NoiseUtil.clamp((float) blendRange, 0.0F, 1.0F);
        // The floor keeps the exponents finite for curves of 0 or below.
        double lowerPower = 1.0 / Math.max(0.01, lowerCurve);
        double upperPower = 1.0 / Math.max(0.01, upperCurve);
        return new Op(min, max, (seed, x, z) -> {
            float t = unit(self.getValue(seed, x, z), min, max) * count;
            int step = Math.min(count - 1, NoiseUtil.floor(t));
            float local = t - step;
            float rise;
            if (riser <= 0.0F) {
                rise = local >= 1.0F ? 1.0F : 0.0F;
            } else {
                float u = NoiseUtil.clamp((local - (1.0F - riser)) / riser, 0.0F, 1.0F);
                rise = u < 0.5F
                        ? 0.5F * (float) Math.pow(2.0F * u, lowerPower)
                        : 1.0F - 0.5F * (float) Math.pow(2.0F * (1.0F - u), upperPower);
            }
            return min + (step + rise) / count * (max - min);
        });
    }

    /**
     * Samples this module at coordinates moved by two Perlin fields of the given seed, scale and
     * octaves, by up to strength blocks in each axis. The range is unchanged.
     */
    default Module warp(int seed, int scale, int octaves, double strength) {
        Module self = this;
        Domain domain = Domain.warp(Source.PERLIN, seed, scale, octaves, (float) strength);
        return new Op(minValue(), maxValue(), (s, x, z) ->
                self.getValue(s, domain.getX(s, x, z), domain.getY(s, x, z)));
    }

    /** Multiplies the coordinates, so factors below 1 stretch the features. */
    default Module freq(float x, float z) {
        Module self = this;
        return new Op(minValue(), maxValue(), (seed, px, pz) -> self.getValue(seed, px * x, pz * z));
    }

    private static float unit(float value, float min, float max) {
        if (max <= min) return 0.0F;
        return NoiseUtil.clamp((value - min) / (max - min), 0.0F, 1.0F);
    }

    private static float signedPow(float value, double power) {
        float magnitude = (float) Math.pow(Math.abs(value), power);
        return value < 0.0F ? -magnitude : magnitude;
    }
}
