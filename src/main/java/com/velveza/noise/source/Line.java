package com.velveza.noise.source;

/**
 * Geometry of line segments.
 */
public final class Line {
    private Line() {
    }

    /**
     * Where the point px, pz projects onto the line through a and b, as a fraction of the
     * segment: 0 at a, 1 at b, outside 0..1 beyond the ends. A segment of zero length gives 0.
     */
    public static float distanceOnLine(float px, float pz, float ax, float az, float bx, float bz) {
        float dx = bx - ax;
        float dz = bz - az;
        float length2 = dx * dx + dz * dz;
        if (length2 == 0.0F) return 0.0F;
        return ((px - ax) * dx + (pz - az) * dz) / length2;
    }
}
