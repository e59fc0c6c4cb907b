package com.velveza.noise.util;

/**
 * Small float helpers shared by the noise code and the engine, plus the lattice hash every
 * noise function is built on.
 */
public final class NoiseUtil {
    /**
     * The jitter table holds this many cell offsets. A lattice hash picks one entry, so the
     * offsets repeat only when two hashes collide in the low bits.
     */
    private static final int CELL_COUNT = 1024;
    private static final Vec2f[] CELLS = new Vec2f[CELL_COUNT];

    static {
        // The table is built from the hash itself with a fixed seed, so it is the same in every run.
        for (int i = 0; i < CELL_COUNT; i++) {
            int h = hash2D(0x6A09E667, i, 0);
            CELLS[i] = new Vec2f((h & 0xFFFF) / 65536.0F, (h >>> 16) / 65536.0F);
        }
    }

    private NoiseUtil() {
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float from, float to, float alpha) {
        return from + (to - from) * alpha;
    }

    /**
     * Maps value from min..max onto 0..1, clamping first. range is max - min, passed in so a
     * caller that already has it saves the subtraction; a range of 0 or less gives 0.
     */
    public static float map(float value, float min, float max, float range) {
        if (range <= 0.0F) return 0.0F;
        return (clamp(value, min, max) - min) / range;
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    /** Squared distance between two points. */
    public static float dist2(float x1, float z1, float x2, float z2) {
        float dx = x2 - x1;
        float dz = z2 - z1;
        return dx * dx + dz * dz;
    }

    /** Rounds towards negative infinity, so -0.5 gives -1 where a cast would give 0. */
    public static int floor(float value) {
        int truncated = (int) value;
        return value < truncated ? truncated - 1 : truncated;
    }

    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    /** Smooth 0..1 ramp 3t^2 - 2t^3 for t in 0..1; the slope is zero at both ends. */
    public static float interpHermite(float t) {
        return t * t * (3.0F - 2.0F * t);
    }

    /** A hashed value in -1..1 for one lattice point, the same for the same seed and coordinates. */
    public static float valCoord2D(int seed, int x, int z) {
        return (hash2D(seed, x, z) & 0xFFFFFF) / 8388608.0F - 1.0F;
    }

    /** A hashed value in 0..1 for one lattice point: valCoord2D moved onto 0..1. */
    public static float unitValue(int seed, int x, int z) {
        return 0.5F + valCoord2D(seed, x, z) * 0.5F;
    }

    /**
     * The jitter offset of the point that belongs to lattice cell x, z. Both components lie in
     * 0..1, so cell + offset * jitter stays inside the cell for any jitter from 0 to 1. The
     * returned object is shared and must not be kept as a mutable value.
     */
    public static Vec2f cell(int seed, int x, int z) {
        return CELLS[hash2D(seed, x, z) & (CELL_COUNT - 1)];
    }

    /**
     * Well-mixed 32-bit hash of a seed and two lattice coordinates. Each coordinate goes through
     * a full avalanche step, so neighbouring cells and neighbouring seeds look unrelated.
     */
    public static int hash2D(int seed, int x, int z) {
        int h = mix(seed ^ 0x2C1B3C6D);
        h = mix(h + x * 0x27D4EB2F);
        return mix(h + z * 0x165667B1);
    }

    private static int mix(int h) {
        h ^= h >>> 16;
        h *= 0x7FEB352D;
        h ^= h >>> 15;
        h *= 0x846CA68B;
        h ^= h >>> 16;
        return h;
    }
}
