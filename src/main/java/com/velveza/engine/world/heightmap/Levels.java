package com.velveza.engine.world.heightmap;

/**
 * Converts between block levels and normalised heights for one world height and sea level.
 *
 * <p>A normalised height is the block level divided by the world height, so 0 is the bottom and
 * 1 the top. The water surface sits at the sea level and the ground starts one level above it, so
 * every height at or above {@link #ground} lies above water.</p>
 */
public final class Levels {
    /**
     * The number of block levels the normalised range covers.
     */
    public final int worldHeight;
    /**
     * One block level in normalised units.
     */
    public final float unit;
    /**
     * The block level of the water surface.
     */
    public final int waterLevel;
    /**
     * The lowest block level of dry ground, one above the water surface.
     */
    public final int groundLevel;
    /**
     * The water surface as a normalised height.
     */
    public final float water;
    /**
     * The lowest dry ground as a normalised height.
     */
    public final float ground;

    public Levels(int worldHeight, int seaLevel) {
        // A height below 1 would make unit infinite, so it counts as 1.
        this.worldHeight = Math.max(1, worldHeight);
        this.unit = 1F / this.worldHeight;
        this.waterLevel = seaLevel;
        this.groundLevel = seaLevel + 1;
        this.water = scale(waterLevel);
        this.ground = scale(groundLevel);
    }

    /**
     * The normalised height of the level this many levels above ground; negative counts go below.
     * With height 256 and sea level 63, ground(2) is 66 / 256.
     */
    public float ground(int levels) {
        return scale(groundLevel + levels);
    }

    /**
     * The normalised height of the level this many levels above the water surface; negative counts
     * go below. With height 256 and sea level 63, water(-6) is 57 / 256.
     */
    public float water(int levels) {
        return scale(waterLevel + levels);
    }

    /**
     * A block level, or a number of levels, as a normalised height.
     */
    public float scale(int level) {
        return level / (float) worldHeight;
    }

    /**
     * The block level a normalised height falls in. Each level covers the normalised range from
     * its own height up to the next one, so the result is rounded down: with height 256, 0.25 and
     * 0.2539 both give 64. Heights at or above ground therefore never give a level below
     * groundLevel.
     */
    public int scale(float value) {
        return (int) Math.floor(value * worldHeight);
    }
}
