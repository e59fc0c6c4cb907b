package com.velveza.worldgen;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

/** Velveza-only water table built from noise-driven basins and local fill levels. */
final class VelvezaBalancedAquiferPicker implements Aquifer.FluidPicker {
    static final float DEFAULT_FREQUENCY = 0.50F;
    static final int LAVA_LEVEL = -54;
    // Lowest water level this picker will ever produce.
    static final int MIN_WATER_LEVEL = -50;

    private static final long BASIN_SEED = 0xa24baed4963ee407L;
    private static final long DETAIL_SEED = 0x9fb21c651e98df25L;
    private static final long LAYER_SEED = 0xe19b01aa9d42c633L;
    private static final long LAYER_DEPTH_SEED = 0xc6bc279692b5cc83L;
    private static final long TABLE_SEED = 0xc13fa9a902a6328fL;
    private static final long HEADROOM_SEED = 0x91e10da5c79e7b1dL;

    private final long seed;
    private final double frequency;
    private final int lavaLevel;
    private final int maxWaterLevel;
    private final Aquifer.FluidStatus lava;
    private final Aquifer.FluidStatus dry;
    private final Aquifer.FluidStatus[] waterLevels;

    VelvezaBalancedAquiferPicker(long worldSeed, NoiseGeneratorSettings settings, VelvezaSettings velveza) {
        this(worldSeed, settings.seaLevel(), velveza.decimal("vertical_profile", "upper_aquifer_frequency", DEFAULT_FREQUENCY));
    }

    VelvezaBalancedAquiferPicker(long worldSeed, int seaLevel, float frequency) {
        this.seed = worldSeed;
        this.frequency = Mth.clamp(frequency, 0.0F, 1.0F);
        // Lava starts at -54 at most, or lower when sea level sits below that.
        this.lavaLevel = Math.min(LAVA_LEVEL, seaLevel);
        // Never below -50; sea level 63 gives a top water level of 47.
        this.maxWaterLevel = Math.max(MIN_WATER_LEVEL, seaLevel - 16);

        this.lava = new Aquifer.FluidStatus(LAVA_LEVEL, Blocks.LAVA.defaultBlockState());
        this.dry = new Aquifer.FluidStatus(DimensionType.WAY_BELOW_MIN_Y, Blocks.AIR.defaultBlockState());
        // Indexed by level - MIN_WATER_LEVEL (sea level 63 gives 47 + 50 + 1 = 98 entries), so
        // computeFluid reuses these instead of allocating.
        this.waterLevels = new Aquifer.FluidStatus[this.maxWaterLevel - MIN_WATER_LEVEL + 1];
        for (int level = MIN_WATER_LEVEL; level <= this.maxWaterLevel; level++) {
            this.waterLevels[level - MIN_WATER_LEVEL] = new Aquifer.FluidStatus(level, Blocks.WATER.defaultBlockState());
        }
    }

    @Override
    public Aquifer.FluidStatus computeFluid(int x, int y, int z) {
        // Everything below the lava level is lava, regardless of basins.
        if (y < this.lavaLevel) return this.lava;
        if (!allowsBasin(x, y, z)) return this.dry;
        int waterLevel = localWaterLevel(x, y, z);
        // Water levels at least 8 blocks below this position leave it dry.
        if (waterLevel <= y - 8) return this.dry;
        // Always in range, because localWaterLevel clamps to MIN_WATER_LEVEL..maxWaterLevel.
        return this.waterLevels[waterLevel - MIN_WATER_LEVEL];
    }

    /**
     * Decides whether a position may hold water: it must lie inside a water-bearing layer
     * and a blend of broad 2D and detailed 3D noise must exceed a height-adjusted threshold.
     */
    boolean allowsBasin(int x, int y, int z) {
        // A frequency of 0 disables water entirely; positions outside the lava-to-max band never
        // hold it.
        if (this.frequency <= 0.0D || y < lavaLevel || y > this.maxWaterLevel) return false;
        if (!insideWaterBearingLayer(x, y, z)) return false;
        // Full frequency accepts every layer position without sampling noise.
        if (this.frequency >= 1.0D) return true;
        double broad = VelvezaCaveNoise.fractal2D(this.seed ^ BASIN_SEED, x, z, 184.0D);
        double detail = VelvezaCaveNoise.fractal3D(this.seed ^ DETAIL_SEED, x, y, z, 82.0D, 49.0D, 82.0D);
        double score = broad * 0.82D + detail * 0.18D;
        // Frequency 0.5 gives sqrt 0.707 and a threshold of about 0.64 - 0.34 * 0.707 = 0.40.
        double threshold = Mth.lerp(Math.sqrt(this.frequency), 0.64D, 0.30D);
        // Deeper ground lowers the bar by up to 0.035 at y -54; height raises it by up to 0.045
        // from y 48 up.
        if (y < 0) threshold -= Mth.clamp((-y) / 54.0D, 0.0D, 1.0D) * 0.035D;
        else threshold += Mth.clamp(y / 48.0D, 0.0D, 1.0D) * 0.045D;
        return score > threshold;
    }

    private boolean insideWaterBearingLayer(int x, int y, int z) {
        // For noise in 0..1 this shifts layers by up to 12 blocks either way.
        double offset = (VelvezaCaveNoise.fractal2D(this.seed ^ LAYER_SEED, x, z, 118.0D) - 0.5D) * 24.0D;
        double shiftedY = y + offset;
        // Layers repeat every 34 blocks of shifted height.
        double center = Math.rint(shiftedY / 34.0D) * 34.0D;
        double depthNoise = VelvezaCaveNoise.fractal3D(this.seed ^ LAYER_DEPTH_SEED, x, y, z, 52.0D, 19.0D, 52.0D);
        // Layer half-thickness grows with the depth noise.
        double halfDepth = 8.0D + depthNoise * 4.0D;
        return Math.abs(shiftedY - center) <= halfDepth;
    }

    /**
     * Local water level: the lower of a regional noise table and a noisy ceiling a few blocks
     * above the sampled position, clamped to the supported water range.
     */
    int localWaterLevel(int x, int y, int z) {
        double regionalNoise = VelvezaCaveNoise.fractal2D(this.seed ^ TABLE_SEED, x, z, 144.0D);
        // Rounds to the nearest block; noise 0.5 gives a table of 2.
        int regionalTable = Mth.floor(Mth.lerp(regionalNoise, -36.0D, 40.0D) + 0.5D);
        double headroomNoise = VelvezaCaveNoise.fractal3D(this.seed ^ HEADROOM_SEED, x, y, z, 38.0D, 21.0D, 38.0D);
        // For noise in 0..1 the ceiling lies 3 to 11 blocks above y.
        int localCeiling = y + 3 + Mth.floor(headroomNoise * 8.0D);
        return Mth.clamp(Math.min(regionalTable, localCeiling), MIN_WATER_LEVEL, this.maxWaterLevel);
    }

    int maxWaterLevel() {
        return this.maxWaterLevel;
    }
}
