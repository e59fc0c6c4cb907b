// Stand-in for Minecraft's MultiNoiseUtil (intermediary class_6544, Mojang Climate): climate values, their sampler and the sampled point.
package net.minecraft;

public class class_6544 {
    private class_6544() {
    }

    /** toLong: climate values travel as fixed-point longs scaled by 10000. */
    public static long method_38665(float value) {
        return (long) (value * 10000.0F);
    }

    /** toFloat */
    public static float method_38666(long value) {
        return (float) value / 10000.0F;
    }

    /**
     * The climate sampler. The game evaluates the noise router's density functions; this stand-in
     * has no density-function evaluator, so the climate comes from its own seeded value noise
     * (about -1..1, varying over hundreds of blocks), and depth falls by 1/128 per block from 0
     * at y 64, roughly as the game's depth does at sea-level terrain.
     */
    public record class_6552(long seed) {
        /** sample, at quart coordinates. */
        public class_6553 method_40444(int x, int y, int z) {
            int blockX = class_5742.method_33101(x);
            int blockY = class_5742.method_33101(y);
            int blockZ = class_5742.method_33101(z);
            return new class_6553(
                    method_38665(noise(1, blockX, blockZ, 1024)),
                    method_38665(noise(2, blockX, blockZ, 1024)),
                    method_38665(noise(3, blockX, blockZ, 768)),
                    method_38665(noise(4, blockX, blockZ, 512)),
                    method_38665((64 - blockY) / 128.0F),
                    method_38665(noise(5, blockX, blockZ, 384)));
        }

        /** Three octaves of value noise, the first with the given wavelength in blocks. */
        private float noise(int channel, int x, int z, int wavelength) {
            float total = 0.0F;
            float amplitude = 1.0F;
            float weight = 0.0F;
            for (int octave = 0; octave < 3; octave++) {
                total += amplitude * valueNoise(channel * 8 + octave, (float) x / wavelength, (float) z / wavelength);
                weight += amplitude;
                amplitude *= 0.5F;
                wavelength = Math.max(1, wavelength / 2);
            }
            return total / weight;
        }

        private float valueNoise(int salt, float x, float z) {
            int x0 = (int) Math.floor(x);
            int z0 = (int) Math.floor(z);
            float fx = smooth(x - x0);
            float fz = smooth(z - z0);
            float north = lerp(fx, corner(salt, x0, z0), corner(salt, x0 + 1, z0));
            float south = lerp(fx, corner(salt, x0, z0 + 1), corner(salt, x0 + 1, z0 + 1));
            return lerp(fz, north, south);
        }

        private static float smooth(float t) {
            return t * t * (3.0F - 2.0F * t);
        }

        private static float lerp(float t, float from, float to) {
            return from + t * (to - from);
        }

        /** A hashed value in -1..1 for one lattice corner. */
        private float corner(int salt, int x, int z) {
            long value = seed ^ salt * 0x9E3779B97F4A7C15L ^ x * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L;
            value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
            value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
            value ^= value >>> 31;
            return (value >>> 40) / (float) (1L << 23) - 1.0F;
        }
    }

    /** NoiseValuePoint: temperature, humidity, continentalness, erosion, depth, weirdness. */
    public record class_6553(long comp_112, long comp_113, long comp_114, long comp_115, long comp_116, long comp_117) {
    }
}
