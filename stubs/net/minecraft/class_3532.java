// Stand-in for Minecraft's MathHelper (intermediary class_3532): the members the mod calls.
package net.minecraft;

import java.util.stream.IntStream;

/**
 * Static numeric helpers: clamping for int, float and double values, flooring by truncating and
 * then stepping down for negative fractions (-2.5 truncates to -2 and then gives -3), linear
 * interpolation, the smootherstep fade, HSV to packed RGB by sextant, and a stream of values
 * spreading outward from a clamped seed within the bounds.
 */
public final class class_3532 {
    private class_3532() {}

    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int method_15357(double value) {
        int truncated = (int) value;
        return value < truncated ? truncated - 1 : truncated;
    }

    public static int method_15375(float value) {
        int truncated = (int) value;
        return value < truncated ? truncated - 1 : truncated;
    }

    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** The smootherstep curve 6t^5 - 15t^4 + 10t^3. */
    public static double method_16435(double value) {
        return value * value * value * (value * (value * 6.0 - 15.0) + 10.0);
    }

    /** Hue, saturation and value in 0..1 to a packed 0xRRGGBB colour. */
    public static int method_15369(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float fraction = hue * 6.0F - (float) sector;
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - fraction * saturation);
        float t = value * (1.0F - (1.0F - fraction) * saturation);
        float r;
        float g;
        float b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            case 5 -> { r = value; g = p; b = q; }
            default -> throw new IllegalArgumentException("Something went wrong when converting from HSV to RGB. Input was " + hue + ", " + saturation + ", " + value);
        }
        return method_15340((int) (r * 255.0F), 0, 255) << 16 | method_15340((int) (g * 255.0F), 0, 255) << 8
            | method_15340((int) (b * 255.0F), 0, 255);
    }

    /**
     * Values from seed (clamped into the bounds) outward in steps: seed, seed+step, seed-step,
     * seed+2*step, ..., skipping those outside lowerBound..upperBound.
     */
    public static IntStream method_42117(int seed, int lowerBound, int upperBound, int steps) {
        if (lowerBound > upperBound) {
            throw new IllegalArgumentException("upperBound " + upperBound + " must be greater than or equal to lowerBound " + lowerBound);
        }
        if (steps < 1) throw new IllegalArgumentException("steps must be positive: " + steps);
        int start = method_15340(seed, lowerBound, upperBound);
        IntStream.Builder values = IntStream.builder();
        values.add(start);
        for (long distance = steps; start + distance <= upperBound || start - distance >= lowerBound; distance += steps) {
            if (start + distance <= upperBound) values.add((int) (start + distance));
            if (start - distance >= lowerBound) values.add((int) (start - distance));
        }
        return values.build();
    }
}
