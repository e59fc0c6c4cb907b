package com.velveza.engine.world.rivermap.lake;

import com.velveza.engine.world.heightmap.Levels;
import com.velveza.engine.world.rivermap.Carving;
import com.velveza.noise.util.NoiseUtil;

/**
 * A round lake in lake space, the river space moved once more by the lake warp so the shore comes
 * out ragged. Going out from the centre a cell meets the basin, a bowl under water that is deepest
 * in the middle; the shore, which climbs from one level above the water to the bank height; and
 * the slope, where the land eases back to its own height. Lakes are immutable; lowering one to its
 * outlet gives a new lake.
 */
public final class Lake {
    /**
     * The shore is 35% of the radius wide and the slope behind it as wide as the radius.
     */
    private static final float SHORE_SHARE = 0.35F;
    private static final float SLOPE_SHARE = 1.0F;
    /**
     * The river mask at the shoreline, as for river banks.
     */
    private static final float SHORE_MASK = 0.35F;

    private final float x;
    private final float z;
    private final float radius;
    /**
     * The block level of the water surface.
     */
    private final int surface;
    /**
     * The depth of the middle of the basin in levels below the surface.
     */
    private final int depth;
    /**
     * The height of the top of the shore in levels above the surface.
     */
    private final int bankHeight;
    private final Levels levels;
    private final float reach;

    public Lake(float x, float z, float radius, int surface, int depth, int bankHeight, Levels levels) {
        this.x = x;
        this.z = z;
        this.radius = Math.max(1.0F, radius);
        this.surface = surface;
        this.depth = Math.max(1, depth);
        // The shore always stands at least one level above the water.
        this.bankHeight = Math.max(1, bankHeight);
        this.levels = levels;
        this.reach = this.radius * (1.0F + SHORE_SHARE + SLOPE_SHARE);
    }

    /**
     * Whether the lake-space point lies under the lake's water.
     */
    public boolean containsBasin(float x, float z) {
        return NoiseUtil.dist2(x, z, this.x, this.z) < radius * radius;
    }

    /**
     * Whether the lake can drain through an outlet whose water surface lies at this block level.
     * Integer.MAX_VALUE means no channel passes through the basin, so the lake has no outlet. An
     * outlet below the sea, or so far below the surface that the lake would drop by more than its
     * own depth, does not fit either.
     */
    public boolean canDrainAt(int outletSurface) {
        return outletSurface != Integer.MAX_VALUE
                && outletSurface >= levels.waterLevel
                && surface - outletSurface <= depth;
    }

    /**
     * This lake with its surface lowered to the outlet, so it does not stand above the river that
     * drains it. An outlet above the surface leaves the lake as it is.
     */
    public Lake lowerToOutlet(int outletSurface) {
        if (outletSurface >= surface) {
            return this;
        }
        return new Lake(x, z, radius, outletSurface, depth, bankHeight, levels);
    }

    /**
     * The box, in lake space, outside which this lake changes nothing.
     */
    public float minX() {
        return x - reach;
    }

    public float minZ() {
        return z - reach;
    }

    public float maxX() {
        return x + reach;
    }

    public float maxZ() {
        return z + reach;
    }

    /**
     * Carves this lake into the cell at lake-space position x, z.
     */
    public void carve(Carving carving, float x, float z) {
        float distanceSquared = NoiseUtil.dist2(x, z, this.x, this.z);
        if (distanceSquared >= reach * reach) {
            return;
        }

        float distance = NoiseUtil.sqrt(distanceSquared);
        float unit = levels.unit;
        float shore = radius * SHORE_SHARE;
        // The half level keeps each target inside the level it is meant for.
        float top = surface + 0.5F;
        float target;
        if (distance < radius) {
            float across = distance / radius;
            target = top - Math.max(1.0F, depth * (1.0F - across * across));
            carving.lake(across, surface, levels.scale(surface));
            carving.mask(SHORE_MASK * across);
        } else {
            float out = (distance - radius) / (reach - radius);
            if (distance < radius + shore) {
                float up = (distance - radius) / shore;
                target = top + NoiseUtil.lerp(1.0F, bankHeight, up);
                // A lake above the sea gets a shore at least one level above its water.
                if (surface > levels.waterLevel) {
                    carving.levee((surface + 1.5F) * unit);
                }
            } else {
                float slope = (distance - radius - shore) / (reach - radius - shore);
                target = NoiseUtil.lerp(top + bankHeight, carving.original / unit, NoiseUtil.interpHermite(slope));
            }
            carving.mask(SHORE_MASK + (1.0F - SHORE_MASK) * out);
        }
        carving.lower(target * unit);
    }
}
