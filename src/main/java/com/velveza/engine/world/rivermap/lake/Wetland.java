package com.velveza.engine.world.rivermap.lake;

import com.velveza.engine.world.heightmap.Levels;
import com.velveza.engine.world.rivermap.Carving;
import com.velveza.noise.Module;
import com.velveza.noise.Source;
import com.velveza.noise.source.Line;
import com.velveza.noise.util.NoiseUtil;

/**
 * A stretch of marsh beside a river, in river space: a band of the given half width around the
 * line from x1, z1 to x2, z2. Low land inside it is flattened to just above the water and turned
 * into wetland; a noise breaks up its edge and, at sea level, leaves pools just under the water.
 * Ground more than a few levels above the water stays as it is, so wetlands never climb hills.
 */
public final class Wetland {
    /**
     * Land more than 6 levels above the water is left alone, and the wetland fades out from 3
     * levels up.
     */
    private static final float MAX_RISE = 6.0F;
    /**
     * Patches of the outline and the pools are about 40 blocks across.
     */
    private static final int NOISE_SCALE = 40;

    private final float x1;
    private final float z1;
    private final float x2;
    private final float z2;
    private final float width;
    private final int level;
    private final Levels levels;
    private final Module noise;

    /**
     * {@code water} is the normalised water surface of the river beside the wetland.
     */
    public Wetland(float x1, float z1, float x2, float z2, float width, float water, int seed, Levels levels) {
        this.x1 = x1;
        this.z1 = z1;
        this.x2 = x2;
        this.z2 = z2;
        this.width = Math.max(1.0F, width);
        this.level = levels.scale(water);
        this.levels = levels;
        this.noise = Source.simplex(seed, NOISE_SCALE, 2);
    }

    /**
     * The box, in river space, outside which this wetland changes nothing.
     */
    public float minX() {
        return Math.min(x1, x2) - width;
    }

    public float minZ() {
        return Math.min(z1, z2) - width;
    }

    public float maxX() {
        return Math.max(x1, x2) + width;
    }

    public float maxZ() {
        return Math.max(z1, z2) + width;
    }

    /**
     * Flattens and marks the cell at river-space position x, z.
     */
    public void carve(Carving carving, float x, float z) {
        float t = NoiseUtil.clamp(Line.distanceOnLine(x, z, x1, z1, x2, z2), 0.0F, 1.0F);
        float distanceSquared = NoiseUtil.dist2(x, z, NoiseUtil.lerp(x1, x2, t), NoiseUtil.lerp(z1, z2, t));
        if (distanceSquared >= width * width) {
            return;
        }

        float unit = levels.unit;
        float originalLevel = carving.original / unit;
        float rise = originalLevel - level;
        if (rise > MAX_RISE) {
            return;
        }

        float n = noise.getValue(0, x, z);
        float edge = 1.0F - NoiseUtil.interpHermite(NoiseUtil.sqrt(distanceSquared) / width);
        float high = NoiseUtil.clamp((rise - MAX_RISE * 0.5F) / (MAX_RISE * 0.5F), 0.0F, 1.0F);
        // In the middle the average noise gives full strength; near the edge only the high noise
        // patches still reach 0.5.
        float strength = NoiseUtil.clamp(edge * (0.5F + n) * (1.0F - high), 0.0F, 1.0F);

        // At sea level the ground ranges from 1.5 levels above the water down to 1 under it, so
        // the lowest patches hold pools. Above the sea there is no water to fill them, so the
        // ground stays one level above the river.
        float above = level <= levels.waterLevel ? NoiseUtil.lerp(1.5F, -1.0F, n) : 1.0F;
        float target = (level + 0.5F + above) * unit;
        carving.lower(NoiseUtil.lerp(carving.original, target, strength));
        carving.wetland(strength);
    }
}
