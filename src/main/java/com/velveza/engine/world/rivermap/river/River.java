package com.velveza.engine.world.rivermap.river;

import com.velveza.noise.source.Line;
import com.velveza.noise.util.NoiseUtil;

import java.util.Random;

/**
 * The path of one river channel from its upstream end x1, z1 to its downstream end x2, z2. The
 * base class is the straight line between the two; subclasses bend the path but keep both ends.
 * Positions along the path are given as t, 0 at the upstream end and 1 at the downstream end, so
 * the tangent always points downstream.
 */
public class River {
    /**
     * The valley size of a branch river, as a share of the full valley reach of 275 blocks.
     */
    public static final Range FORK_VALLEY = new Range(0.25F, 0.45F);
    /**
     * The valley size of a main river, as a share of the full valley reach of 275 blocks.
     */
    public static final Range MAIN_VALLEY = new Range(0.55F, 0.85F);

    public final float x1;
    public final float z1;
    public final float x2;
    public final float z2;
    /**
     * The straight distance between the two ends.
     */
    public final float length;
    /**
     * The unit direction from the upstream end to the downstream end; +x when both ends meet.
     */
    public final float ndx;
    public final float ndz;
    /**
     * The direction turned a quarter turn, the same way MeanderingRiver turns its tangents, so a
     * positive lateral offset moves to the same side everywhere.
     */
    public final float normX;
    public final float normZ;

    public River(float x1, float z1, float x2, float z2) {
        this.x1 = x1;
        this.z1 = z1;
        this.x2 = x2;
        this.z2 = z2;
        float dx = x2 - x1;
        float dz = z2 - z1;
        this.length = NoiseUtil.sqrt(dx * dx + dz * dz);
        // A channel whose ends meet has no direction of its own, so it gets +x.
        if (length < 1.0E-5F) {
            this.ndx = 1.0F;
            this.ndz = 0.0F;
        } else {
            this.ndx = dx / length;
            this.ndz = dz / length;
        }
        this.normX = ndz;
        this.normZ = -ndx;
    }

    public float length() {
        return length;
    }

    /**
     * The t of the path point nearest to x, z. On the straight line this is the projection onto
     * the line, clamped to the two ends.
     */
    public float nearestT(float x, float z) {
        return NoiseUtil.clamp(Line.distanceOnLine(x, z, x1, z1, x2, z2), 0.0F, 1.0F);
    }

    public float positionX(float t) {
        return NoiseUtil.lerp(x1, x2, NoiseUtil.clamp(t, 0.0F, 1.0F));
    }

    public float positionZ(float t) {
        return NoiseUtil.lerp(z1, z2, NoiseUtil.clamp(t, 0.0F, 1.0F));
    }

    /**
     * The unit downstream direction at t.
     */
    public float tangentX(float t) {
        return ndx;
    }

    public float tangentZ(float t) {
        return ndz;
    }

    /**
     * A range of floats that a random source picks from evenly.
     */
    public static final class Range {
        private final float min;
        private final float max;

        public Range(float min, float max) {
            this.min = min;
            this.max = max;
        }

        public float next(Random random) {
            return NoiseUtil.lerp(min, max, random.nextFloat());
        }
    }
}
