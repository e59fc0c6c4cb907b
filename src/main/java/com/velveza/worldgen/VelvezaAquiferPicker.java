/*
 * Picks the fluid for each aquifer position of the chunk generator from the world seed and the
 * coordinates alone. Positions below a lava cutoff get the lava level, and the rest get water or
 * dry. The outer picker thins water with height: at or below y 0 every position keeps water, and
 * above it a hash of the 16 by 12 by 16 cell is compared with a frequency that eases from 1.0
 * toward the configured upper frequency over 24 blocks. The nested Balanced picker instead uses
 * hashed value noise to form undulating water-bearing bands, basin scores and a per-position water
 * table, and returns one of its prebuilt water levels. Neither type changes its fields after
 * construction.
 */
package com.velveza.worldgen;

import net.minecraft.class_2246;
import net.minecraft.class_2874;
import net.minecraft.class_3532;
import net.minecraft.class_5284;
import net.minecraft.class_6350;
import net.minecraft.class_6673;

/** Deterministic vertical aquifer model for Velveza's chunk generator. */
final class VelvezaAquiferPicker implements class_6350.class_6565 {
    /**
     * Passed as the fallback argument of the settings lookup, next to the vertical_profile and
     * upper_aquifer_frequency keys.
     */
    static final float DEFAULT_UPPER_FREQUENCY = 0.5F;
    /**
     * At or below this y water is always allowed, and the thinning ramp starts just above it.
     */
    static final int VANILLA_TRANSITION_START_Y = 0;
    /**
     * Length of the ramp in blocks: its input reaches 1.0 at y 24, where the allowed frequency has
     * fully moved to upperFrequency.
     */
    static final int REDUCED_FREQUENCY_Y = 24;

    private final long seed;
    private final double upperFrequency;
    private final int lavaLevel;
    private final class_6350.class_6351 lava;
    private final class_6350.class_6351 water;
    private final class_6350.class_6351 dry;

    /**
     * Takes sea level from comp_479 of the noise settings and the upper frequency from the Velveza
     * settings, then delegates to the explicit constructor.
     */
    VelvezaAquiferPicker(long seed, class_5284 noiseSettings, VelvezaSettings velvezaSettings) {
        this(seed, noiseSettings.comp_479(), velvezaSettings.decimal(
                "vertical_profile", "upper_aquifer_frequency", DEFAULT_UPPER_FREQUENCY));
    }

    VelvezaAquiferPicker(long seed, int seaLevel, float upperFrequency) {
        this.seed = seed;
        // Bounded with 0 and 1, so a configured 1.0 or more turns the thinning off in
        // allowsUpperAquifer.
        this.upperFrequency = class_3532.method_15363(upperFrequency, 0.0F, 1.0F);
        // The cutoff is -54 unless sea level is lower: sea level 63 gives -54, and sea level -60
        // gives -60.
        this.lavaLevel = Math.min(-54, seaLevel);
        // The lava fluid level stays at -54 even when lavaLevel follows a lower sea level.
        this.lava = new class_6350.class_6351(-54, class_2246.field_10164.method_9564());
        // One shared water instance at sea level is returned for every position that allows water.
        this.water = new class_6350.class_6351(seaLevel, class_2246.field_10382.method_9564());
        this.dry = new class_6350.class_6351(class_2874.field_35479, class_2246.field_10124.method_9564());
    }

    @Override
    public class_6350.class_6351 computeFluid(int x, int y, int z) {
        // Strictly below, so a position exactly at lavaLevel still goes through the water test.
        if (y < lavaLevel) {
            return lava;
        }
        return allowsUpperAquifer(x, y, z) ? water : dry;
    }

    /**
     * True for every position at or below y 0 and whenever upperFrequency is 1.0. Otherwise the
     * cell hash must fall under a frequency that shrinks with height.
     */
    boolean allowsUpperAquifer(int x, int y, int z) {
        if (y <= VANILLA_TRANSITION_START_Y || upperFrequency >= 1.0D) {
            return true;
        }
        // At y 12 the input is 12 / 24 = 0.5. From y 24 upward the division gives 1.0 or more and
        // is held at 1.0.
        double transition = class_3532.method_15350(
                (y - VANILLA_TRANSITION_START_Y) / (double) REDUCED_FREQUENCY_Y, 0.0D, 1.0D);
        // Smoothstep 3t² − 2t³ flattens both ends of the ramp: t 0.5 stays 0.5, and t 0.25 becomes
        // 0.15625.
        double smooth = transition * transition * (3.0D - 2.0D * transition);
        // Blends from 1.0 at smooth 0 toward upperFrequency at smooth 1. With upperFrequency 0.5
        // and smooth 0.5 this gives 0.75.
        double allowedFrequency = class_3532.method_16436(smooth, 1.0D, upperFrequency);
        // cellValue lies in [0, 1), so about allowedFrequency of the cells keep water. Every
        // position in one 16x12x16 cell shares a value, and therefore shares the answer.
        return cellValue(x, y, z) < allowedFrequency;
    }

    /**
     * floorDiv keeps negative coordinates in the correct cell: x −1 gives gridX −1, whereas plain
     * division would give 0.
     */
    private double cellValue(int x, int y, int z) {
        int gridX = Math.floorDiv(x, 16);
        int gridY = Math.floorDiv(y, 12);
        int gridZ = Math.floorDiv(z, 16);
        // Each grid index is multiplied by its own 64-bit constant before XOR with the seed.
        // Products wrap on overflow, and multiplication binds tighter than XOR.
        long value = seed
                ^ gridX * -7046029254386353131L
                ^ gridY * -4417276706812531889L
                ^ gridZ * 1609587929392839161L;
        value = class_6673.method_39002(value);
        // Keeps the top 53 bits of the mixed value and scales by 2^−53. The result is a double in
        // [0, 1), and every step is exactly representable.
        return (value >>> 11) * 0x1.0p-53D;
    }

    /**
     * Basin-based aquifer profile. Water appears in noise-selected basins inside undulating
     * water-bearing layers, with water tables that vary regionally and locally.
     */
    static final class Balanced implements class_6350.class_6565 {
        static final float DEFAULT_FREQUENCY = 0.5F;
        /**
         * Lava cutoff ceiling and the y of the lava fluid level. As in the outer picker, a lower
         * sea level lowers only the cutoff.
         */
        static final int LAVA_LEVEL = -54;
        /**
         * Lowest water level ever returned. It maps to index 0 of waterLevels.
         */
        static final int MIN_WATER_LEVEL = -50;

        /**
         * Salts XORed with the world seed, so each noise field is distinct while all share the
         * same lattice hash.
         */
        private static final long BASIN_SEED = -6752110988234923001L;
        private static final long DETAIL_SEED = -6939452855193903323L;
        private static final long LAYER_SEED = -2190154961491147213L;
        private static final long LAYER_DEPTH_SEED = -4126379630918251389L;
        private static final long TABLE_SEED = -4521708957497675121L;
        private static final long HEADROOM_SEED = -7935046062780286179L;

        private final long seed;
        private final double frequency;
        private final int lavaLevel;
        private final int maxWaterLevel;
        private final class_6350.class_6351 lava;
        private final class_6350.class_6351 dry;
        /**
         * One prebuilt water fluid level per y from MIN_WATER_LEVEL to maxWaterLevel, indexed by
         * level minus MIN_WATER_LEVEL.
         */
        private final class_6350.class_6351[] waterLevels;

        Balanced(long seed, class_5284 noiseSettings, VelvezaSettings velvezaSettings) {
            this(seed, noiseSettings.comp_479(), velvezaSettings.decimal(
                    "vertical_profile", "upper_aquifer_frequency", DEFAULT_FREQUENCY));
        }

        Balanced(long seed, int seaLevel, float frequency) {
            this.seed = seed;
            this.frequency = class_3532.method_15363(frequency, 0.0F, 1.0F);
            this.lavaLevel = Math.min(LAVA_LEVEL, seaLevel);
            // Water tables stop 16 below sea level but never below −50: sea level 63 gives 47, and
            // sea level −40 gives −50.
            this.maxWaterLevel = Math.max(MIN_WATER_LEVEL, seaLevel - 16);
            this.lava = new class_6350.class_6351(LAVA_LEVEL, class_2246.field_10164.method_9564());
            this.dry = new class_6350.class_6351(class_2874.field_35479, class_2246.field_10124.method_9564());
            // For sea level 63 the length is 47 − (−50) + 1 = 98. The array is never empty,
            // because maxWaterLevel is at least MIN_WATER_LEVEL.
            this.waterLevels = new class_6350.class_6351[maxWaterLevel - MIN_WATER_LEVEL + 1];
            for (int level = MIN_WATER_LEVEL; level <= maxWaterLevel; level++) {
                waterLevels[level - MIN_WATER_LEVEL] = new class_6350.class_6351(
                        level, class_2246.field_10382.method_9564());
            }
        }

        @Override
        public class_6350.class_6351 computeFluid(int x, int y, int z) {
            if (y < lavaLevel) {
                return lava;
            }
            // A failed basin test yields dry rather than water, even below the water table.
            if (!allowsBasin(x, y, z)) {
                return dry;
            }
            int waterLevel = localWaterLevel(x, y, z);
            // Water counts only if its level is above y − 8. At y 10, level 2 gives dry and level
            // 3 gives water at level 3.
            if (waterLevel <= y - 8) {
                return dry;
            }
            // The index stays in range because localWaterLevel bounds its result to
            // MIN_WATER_LEVEL..maxWaterLevel.
            return waterLevels[waterLevel - MIN_WATER_LEVEL];
        }

        boolean allowsBasin(int x, int y, int z) {
            // Frequency 0 leaves every position at or above lavaLevel dry. Positions above
            // maxWaterLevel never get a basin.
            if (frequency <= 0.0D || y < lavaLevel || y > maxWaterLevel) {
                return false;
            }
            // Checked before the frequency shortcut, so even frequency 1 confines water to the
            // bands.
            if (!insideWaterBearingLayer(x, y, z)) {
                return false;
            }
            if (frequency >= 1.0D) {
                return true;
            }

            // The score mixes a broad 2D field with 3D detail. The weights 0.82 and 0.18 sum to 1,
            // so the score stays in the noise's [0, 1) range.
            double broad = fractal2D(seed ^ BASIN_SEED, x, z, 184.0D);
            double detail = fractal3D(seed ^ DETAIL_SEED, x, y, z, 82.0D, 49.0D, 82.0D);
            double score = broad * 0.82D + detail * 0.18D;
            // The square root favours low frequencies. Frequency 0.25 gives 0.5 and a threshold of
            // 0.64 − 0.5 × 0.34 = 0.47. Frequency 0.5 gives about 0.707 and a threshold near 0.40.
            double threshold = class_3532.method_16436(Math.sqrt(frequency), 0.64D, 0.30D);

            // Below y 0 the threshold drops slightly (more water); above it rises slightly (less water).
            if (y < 0) {
                // At y −27 this subtracts 0.5 × 0.035 = 0.0175. From y −54 down it subtracts the
                // full 0.035.
                threshold -= class_3532.method_15350(-y / 54.0D, 0.0D, 1.0D) * 0.035D;
            } else {
                // At y 24 this adds 0.0225. From y 48 up it adds the full 0.045.
                threshold += class_3532.method_15350(y / 48.0D, 0.0D, 1.0D) * 0.045D;
            }
            return score > threshold;
        }

        private boolean insideWaterBearingLayer(int x, int y, int z) {
            // fractal2D lies in [0, 1), so the bands shift vertically by −12 to just under +12
            // blocks, varying across x and z.
            double offset = (fractal2D(seed ^ LAYER_SEED, x, z, 118.0D) - 0.5D) * 24.0D;
            double shiftedY = y + offset;
            // Band centres repeat every 34 shifted blocks, and rint picks the nearest one. For
            // example, shiftedY 50 gives 50 / 34 ≈ 1.47, which rounds to 1, so the centre is 34
            // and the distance is 16.
            double center = Math.rint(shiftedY / 34.0D) * 34.0D;
            double depthNoise = fractal3D(seed ^ LAYER_DEPTH_SEED, x, y, z, 52.0D, 19.0D, 52.0D);
            // The half thickness runs from 8 to just under 12, so each band covers roughly 16 to
            // 24 of every 34 blocks.
            double halfDepth = 8.0D + depthNoise * 4.0D;
            return Math.abs(shiftedY - center) <= halfDepth;
        }

        /**
         * Regional water table capped by a noisy local ceiling just above {@code y}, clamped to the
         * precomputed water levels.
         */
        int localWaterLevel(int x, int y, int z) {
            double regionalNoise = fractal2D(seed ^ TABLE_SEED, x, z, 144.0D);
            // The regional table spans −36 to 40. Adding 0.5 before method_15357 rounds to the
            // nearest integer, so noise 0.5 gives 2.5 and then 2.
            int regionalTable = class_3532.method_15357(class_3532.method_16436(
                    regionalNoise, -36.0D, 40.0D) + 0.5D);
            double headroomNoise = fractal3D(seed ^ HEADROOM_SEED, x, y, z, 38.0D, 21.0D, 38.0D);
            // headroomNoise × 8 lies in [0, 8), so the ceiling falls between y + 3 and y + 10.
            int localCeiling = y + 3 + class_3532.method_15357(headroomNoise * 8.0D);
            // The lower of the regional table and the local ceiling wins. For y 10, table 2 and
            // ceiling 15 the result is 2, and computeFluid then makes the position dry.
            return class_3532.method_15340(Math.min(regionalTable, localCeiling),
                    MIN_WATER_LEVEL, maxWaterLevel);
        }

        int maxWaterLevel() {
            return maxWaterLevel;
        }

        /**
         * Two octaves: the second uses 0.47 of each scale with a separate salt. The weights 0.68
         * and 0.32 sum to 1, so the result stays within the lattice's [0, 1).
         */
        private static double fractal3D(long seed, int x, int y, int z,
                double scaleX, double scaleY, double scaleZ) {
            double broad = value3D(seed, x / scaleX, y / scaleY, z / scaleZ);
            double detail = value3D(seed ^ 0xD1B54A32D192ED03L,
                    x / (scaleX * 0.47D), y / (scaleY * 0.47D), z / (scaleZ * 0.47D));
            return broad * 0.68D + detail * 0.32D;
        }

        /**
         * 2D variant: samples value3D at y 0, with a second octave at 0.43 of the scale and
         * weights 0.72 and 0.28.
         */
        private static double fractal2D(long seed, int x, int z, double scale) {
            double broad = value3D(seed, x / scale, 0.0D, z / scale);
            double detail = value3D(seed ^ 0x94D049BB133111EBL,
                    x / (scale * 0.43D), 0.0D, z / (scale * 0.43D));
            return broad * 0.72D + detail * 0.28D;
        }

        /**
         * Value noise: hashes the eight lattice corners around the point and interpolates them.
         * Each fractional offset is first reshaped by method_16435.
         */
        private static double value3D(long seed, double x, double y, double z) {
            int x0 = class_3532.method_15357(x);
            int y0 = class_3532.method_15357(y);
            int z0 = class_3532.method_15357(z);
            int x1 = x0 + 1;
            int y1 = y0 + 1;
            int z1 = z0 + 1;
            double tx = class_3532.method_16435(x - x0);
            double ty = class_3532.method_16435(y - y0);
            double tz = class_3532.method_16435(z - z0);

            // Interpolates along x on the four cube edges, then along y, then along z.
            double x00 = class_3532.method_16436(tx, lattice(seed, x0, y0, z0), lattice(seed, x1, y0, z0));
            double x10 = class_3532.method_16436(tx, lattice(seed, x0, y1, z0), lattice(seed, x1, y1, z0));
            double x01 = class_3532.method_16436(tx, lattice(seed, x0, y0, z1), lattice(seed, x1, y0, z1));
            double x11 = class_3532.method_16436(tx, lattice(seed, x0, y1, z1), lattice(seed, x1, y1, z1));
            return class_3532.method_16436(tz,
                    class_3532.method_16436(ty, x00, x10),
                    class_3532.method_16436(ty, x01, x11));
        }

        /**
         * Same corner hash as the outer picker's cellValue, returning a value in [0, 1).
         */
        private static double lattice(long seed, int x, int y, int z) {
            long value = seed ^ x * -7046029254386353131L ^ y * -4417276706812531889L
                    ^ z * 1609587929392839161L;
            value = class_6673.method_39002(value);
            return (value >>> 11) * 0x1.0p-53D;
        }
    }
}
