/*
 * Pulls eroded badlands cells toward a generated block height made of warped benches, an optional
 * upper rise, noise-carved canyons with uneven floors, and partial terracing. apply walks every
 * cell of the bordered area in block coordinates, skips cells canReshape rejects, and scales a
 * blend strength by badlands interior strength and river clearance. targetHeight depends only on
 * the salted seed, levels and block coordinates, so a block gets the same target wherever the area
 * is sampled. The result is scaled through levels and never drops below levels.ground(2).
 */
package com.velveza.engine.filter;

import com.velveza.engine.cell.Cell;
import com.velveza.engine.world.GeneratorContext;
import com.velveza.engine.world.biome.BadlandsRegion;
import com.velveza.engine.world.heightmap.Levels;
import com.velveza.engine.world.terrain.TerrainType;

/**
 * Shapes eroded badlands into broad uneven benches cut by dry canyons.
 *
 * <p>Cells near rivers, coasts, wetlands and submerged terrain are left alone.
 * This filter only reads the existing {@code erosionMask}, never rewrites it.
 */
public final class ErodedBadlandsTerrain implements Filter {
    private static final long SEED_SALT = 0x6A09E667F3BCC909L;
    /**
     * Below a river mask of 0.72 the clearance is 0 and the cell is left alone; from 0.98 up it is
     * 1; in between it eases in.
     */
    private static final float MIN_RIVER_CLEARANCE = 0.72F;
    private static final float FULL_RIVER_CLEARANCE = 0.98F;

    private final long seed;
    private final Levels levels;

    public ErodedBadlandsTerrain(GeneratorContext context) {
        this(context.seed.root(), context.levels);
    }

    ErodedBadlandsTerrain(long seed, Levels levels) {
        this.seed = seed ^ SEED_SALT;
        this.levels = levels;
    }

    @Override
    public void apply(Filterable map, int seedX, int seedZ, int iterations) {
        int width = map.getSize().total;
        // Subtracting the border makes x and y index the full bordered grid, so blockX and blockZ
        // match each backing-array cell.
        int originX = map.getBlockX() - map.getSize().border;
        int originZ = map.getBlockZ() - map.getSize().border;
        Cell[] cells = map.getBacking();

        for (int y = 0; y < width; y++) {
            int blockZ = originZ + y;
            for (int x = 0; x < width; x++) {
                int i = x + y * width;
                Cell cell = cells[i];
                if (!canReshape(cell)) continue;

                float alpha = BadlandsRegion.interiorStrength(cell);
                float riverClearance = smoothstep(
                    MIN_RIVER_CLEARANCE,
                    FULL_RIVER_CLEARANCE,
                    cell.riverMask
                );
                // Example: interior strength 0.8 and river mask 0.85 give (0.85 - 0.72) / 0.26 =
                // 0.5, smoothed to 0.5, so alpha is 0.4.
                alpha *= riverClearance;
                if (alpha <= 0.001F) continue;

                int blockX = originX + x;
                float desired = levels.scale(targetHeight(blockX, blockZ));
                // The lerp moves at most 90 percent toward the target; with alpha 0.4 the factor
                // is 0.36.
                cell.value = Math.max(levels.ground(2), lerp(cell.value, desired, alpha * 0.90F));
                // Only cells with alpha 0.48 or more are retagged as badlands; weaker cells keep
                // their terrain but still have their height blended.
                if (alpha >= 0.48F) cell.terrain = TerrainType.BADLANDS;
            }
        }
    }

    /**
     * Also rejects cells that erosionMask has already marked and cells at or below
     * levels.water(1).
     */
    private boolean canReshape(Cell cell) {
        return BadlandsRegion.isEroded(cell)
            && cell.terrain.isOverground()
            && !cell.terrain.isCoast()
            && !cell.terrain.isWetland()
            && !cell.terrain.isSubmerged()
            && !cell.erosionMask
            && cell.value > levels.water(1);
    }

    /**
     * Returns an unscaled block height; apply converts it with levels.scale before blending.
     */
    int targetHeight(int x, int z) {
        // fractal returns values in [0, 1), so each warp offset lies within about ±105 blocks.
        float warpX = (fractal(seed + 11L, x, z, 760F, 2) - 0.5F) * 210F;
        float warpZ = (fractal(seed + 29L, x, z, 760F, 2) - 0.5F) * 210F;
        float warpedX = x + warpX;
        float warpedZ = z + warpZ;

        float firstBench = levels.groundLevel + 16F;
        float firstRise = 43F;
        float firstSeparation = fractal(seed + 47L, warpedX, warpedZ, 620F, 3);
        // Benches start 16 blocks above ground level and climb up to 43 more as the separation
        // noise goes from 0.20 to 0.83.
        float height = firstBench + smoothstep(0.20F, 0.83F, firstSeparation) * firstRise;

        float upperMask = smoothstep(0.58F, 0.80F, fractal(seed + 71L, warpedX, warpedZ, 310F, 2));
        height += upperMask * 13F;

        // Channels follow places where value noise is near its midpoint: a distance under 0.016
        // gives a full canyon, fading to none by 0.155.
        float mainChannel = Math.abs(valueNoise(seed + 101L, warpedX / 390F, warpedZ / 390F) - 0.5F);
        float branchChannel = Math.abs(valueNoise(seed + 149L, warpedX / 235F, warpedZ / 235F) - 0.52F);
        float canyon = 1F - smoothstep(0.016F, 0.155F, mainChannel);
        // Branch channels are narrower and reach at most 0.68 canyon strength; the stronger of the
        // two channel values wins.
        canyon = Math.max(
            canyon,
            (1F - smoothstep(0.012F, 0.102F, branchChannel)) * 0.68F
        );
        // Passing the value through the S-curve again keeps 0 and 1 fixed and sharpens the
        // transition between them.
        canyon = smooth(canyon);

        // Canyon floors lie between 6 and 14 blocks above ground level.
        float canyonFloor = levels.groundLevel + 6F + fractal(
            seed + 181L,
            warpedX,
            warpedZ,
            170F,
            2
        ) * 8F;
        height = lerp(height, canyonFloor, canyon);

        float broadTerrace = fractal(seed + 223L, warpedX, warpedZ, 96F, 2) - 0.5F;
        // Adds up to ±1.75 blocks on open ground, shrinking to ±0.75 at full canyon strength.
        height += broadTerrace * (3.5F - canyon * 2F);

        // Give hillsides a small number of bench plateaus without creating
        // a synthetic contour map. Canyon floors soften this.
        float terraceStep = 4F;
        // Example: height 57.3 rounds to 56, and the 0.62 blend with no canyon gives about 56.49.
        float terraced = Math.round(height / terraceStep) * terraceStep;
        height = lerp(height, terraced, 0.62F * (1F - canyon * 0.45F));

        int minimum = levels.groundLevel + 5;
        int maximum = Math.min(levels.worldHeight - 1, levels.groundLevel + 78);
        // Clamped to at least ground level + 5 and at most ground level + 78 or the top block,
        // whichever is lower.
        return Math.max(minimum, Math.min(maximum, Math.round(height)));
    }

    /**
     * Each octave halves the amplitude and multiplies the frequency by 2.03; dividing by the total
     * weight (1.5 for two octaves) keeps the result in [0, 1).
     */
    private static float fractal(long seed, float x, float z, float wavelength, int octaves) {
        float sum = 0F;
        float weight = 0F;
        float amplitude = 1F;
        float frequency = 1F / wavelength;
        for (int octave = 0; octave < octaves; octave++) {
            sum += valueNoise(seed + octave * -7046029254386353131L,
                x * frequency,
                z * frequency) * amplitude;
            weight += amplitude;
            amplitude *= 0.5F;
            frequency *= 2.03F;
        }
        return sum / weight;
    }

    /**
     * Bilinearly blends hashed values at the four surrounding lattice corners, using eased
     * fractions so that slopes flatten at the lattice lines.
     */
    private static float valueNoise(long seed, float x, float z) {
        int x0 = floor(x);
        int z0 = floor(z);
        float tx = smooth(x - x0);
        float tz = smooth(z - z0);
        float v00 = unitHash(seed, x0, z0);
        float v10 = unitHash(seed, x0 + 1, z0);
        float v01 = unitHash(seed, x0, z0 + 1);
        float v11 = unitHash(seed, x0 + 1, z0 + 1);
        return lerp(lerp(v00, v10, tx), lerp(v01, v11, tx), tz);
    }

    private static int floor(float value) {
        // A cast truncates toward zero, so -1.5 becomes -1, which is above the input; one is then
        // subtracted to give -2.
        int integer = (int) value;
        return value < integer ? integer - 1 : integer;
    }

    /**
     * Mixes the seed with both lattice coordinates, then keeps the top 24 bits, which the final
     * multiply maps into [0, 1).
     */
    private static float unitHash(long seed, int x, int z) {
        long value = seed
            ^ (x * 341873128712L)
            ^ (z * 132897987541L);
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        value ^= value >>> 31;
        return (value >>> 40) * 5.9604645E-8F;
    }

    /**
     * Returns 0 at or below min and 1 at or above max, with an eased curve in between.
     */
    private static float smoothstep(float min, float max, float value) {
        if (value <= min) return 0F;
        if (value >= max) return 1F;
        return smooth((value - min) / (max - min));
    }

    private static float smooth(float value) {
        return value * value * (3F - 2F * value);
    }

    private static float lerp(float first, float second, float alpha) {
        return first + (second - first) * alpha;
    }
}
