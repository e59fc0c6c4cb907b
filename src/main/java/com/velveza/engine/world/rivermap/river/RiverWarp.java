package com.velveza.engine.world.rivermap.river;

import com.velveza.noise.Source;
import com.velveza.noise.domain.Domain;
import com.velveza.noise.util.NoiseUtil;

/**
 * Moves the points a channel is carved at, so a straight channel comes out winding. The shift
 * fades to nothing at both ends of the channel, which keeps the ends where the network joins them
 * to the channels up- and downstream.
 */
public final class RiverWarp {
    /**
     * Leaves every point where it is.
     */
    public static final RiverWarp NONE = new RiverWarp(null, 0.0F);

    private final Domain domain;
    /**
     * The largest shift along each axis, in blocks.
     */
    final float strength;

    private RiverWarp(Domain domain, float strength) {
        this.domain = domain;
        this.strength = strength;
    }

    /**
     * A warp whose bends are about scale blocks apart and shift points by up to strength blocks
     * along each axis.
     */
    public static RiverWarp create(int seed, int scale, int octaves, float strength) {
        if (strength <= 0.0F) {
            return NONE;
        }
        return new RiverWarp(Domain.warp(Source.SIMPLEX, seed, Math.max(1, scale), octaves, strength), strength);
    }

    /**
     * The moved x of the point x, z lying beside the channel at t.
     */
    public float getX(float x, float z, float t) {
        if (domain == null) {
            return x;
        }
        return x + (domain.getX(0, x, z) - x) * taper(t);
    }

    public float getZ(float x, float z, float t) {
        if (domain == null) {
            return z;
        }
        return z + (domain.getY(0, x, z) - z) * taper(t);
    }

    /**
     * 0 at both ends rising to 1 in the middle; sin(πt) squared has no kink at the ends.
     */
    private static float taper(float t) {
        float s = NoiseUtil.sin((float) Math.PI * NoiseUtil.clamp(t, 0.0F, 1.0F));
        return s * s;
    }
}
