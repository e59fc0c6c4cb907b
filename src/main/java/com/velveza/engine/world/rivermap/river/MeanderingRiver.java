/*
 * Builds a curved river course between two endpoints and stores it as a 9-point polyline. The
 * constructor samples a cubic Hermite curve shaped by the start and end tangents, then pushes each
 * sample sideways along the curve's normal by a seeded offset that fades to zero at both ends. The
 * constructor fills pathX and pathZ once, and every query reads only that polyline. positionX/Z
 * and tangentX/Z map t in [0,1] onto one of 8 segments, and nearestT refines the parent's nearestT
 * by searching nearby segments.
 */
package com.velveza.engine.world.rivermap.river;

import com.velveza.noise.source.Line;
import com.velveza.noise.util.NoiseUtil;

public final class MeanderingRiver extends River {
    private static final int SEGMENTS = 8;
    private static final float TANGENT_HANDLE = 1f;
    private static final float MIN_FORWARD_DOT = 0.25f;
    private static final float TWO_PI = (float)(Math.PI * 2.0);
    private static final float PI = (float)Math.PI;

    /**
     * Sample i lies at t = i/8, so SEGMENTS+1 entries give 8 segments.
     */
    private final float[] pathX = new float[SEGMENTS + 1];
    private final float[] pathZ = new float[SEGMENTS + 1];

    public MeanderingRiver(
        float x1, float z1, float x2, float z2,
        float startTangentX, float startTangentZ,
        float endTangentX, float endTangentZ,
        long seed, float amplitude) {
        super(x1, z1, x2, z2);

        // A near-zero tangent, or one whose dot product with (ndx, ndz) is below 0.25, is replaced
        // by (ndx, ndz), so both ends always head mostly forward.
        float[] startTangent = sanitizeTangent(startTangentX, startTangentZ, ndx, ndz);
        float[] endTangent = sanitizeTangent(endTangentX, endTangentZ, ndx, ndz);

        // TANGENT_HANDLE is 1, so each handle is a unit tangent scaled to the full length.
        float handle = length * TANGENT_HANDLE;
        float startHandleX = startTangent[0] * handle;
        float startHandleZ = startTangent[1] * handle;
        float endHandleX = endTangent[0] * handle;
        float endHandleZ = endTangent[1] * handle;

        // Bit 0 of mixed picks the bend side and its top 24 bits the phase; secondary is mixed
        // again so that the wave count varies on its own.
        long mixed = mix64(seed);
        long secondary = mix64(mixed + 0x9E3779B97F4A7C15L);
        float bendSign = (mixed & 1L) == 0L ? -1f : 1f;
        float phase = unit(mixed) * TWO_PI;
        // waves falls in [0.72, 1.18], so there is roughly one full oscillation along the river.
        float waves = 0.72f + unit(secondary) * 0.46f;
        // Caps the offset at 18% of length, e.g. a length of 100 allows at most 18; negative input
        // becomes 0.
        float safeAmplitude = NoiseUtil.clamp(amplitude, 0f, Math.max(0f, length * 0.18f));

        for (int i = 0; i <= SEGMENTS; ++i) {
            float t = i / (float)SEGMENTS;
            float t2 = t * t;
            float t3 = t2 * t;

            // cubic Hermite basis functions
            float h00 = 2f * t3 - 3f * t2 + 1f;
            float h10 = t3 - 2f * t2 + t;
            float h01 = -2f * t3 + 3f * t2;
            float h11 = t3 - t2;

            float px = h00 * x1 + h10 * startHandleX + h01 * x2 + h11 * endHandleX;
            float pz = h00 * z1 + h10 * startHandleZ + h01 * z2 + h11 * endHandleZ;

            // derivative of the Hermite curve, used to get the local normal
            float tx = (6f * t2 - 6f * t) * x1
                + (3f * t2 - 4f * t + 1f) * startHandleX
                + (-6f * t2 + 6f * t) * x2
                + (3f * t2 - 2f * t) * endHandleX;
            float tz = (6f * t2 - 6f * t) * z1
                + (3f * t2 - 4f * t + 1f) * startHandleZ
                + (-6f * t2 + 6f * t) * z2
                + (3f * t2 - 2f * t) * endHandleZ;

            float tlen = NoiseUtil.sqrt(tx * tx + tz * tz);
            // The normal is the derivative rotated by a quarter turn, (tz, -tx); a near-zero
            // derivative falls back to normX/normZ.
            float nx = tlen < 1.0E-5f ? normX : tz / tlen;
            float nz = tlen < 1.0E-5f ? normZ : -tx / tlen;

            // lateral offset fades to zero at both ends
            float taper = (float)StrictMath.sin(PI * t);
            taper *= taper;
            float wave = (float)StrictMath.sin(TWO_PI * waves * t + phase);
            // The weights 0.68 and 0.32 sum to 1, so |lateral| never exceeds safeAmplitude; at t =
            // 0.5 the taper is 1, and the bend with wave 0 gives ±0.68·amplitude.
            float lateral = safeAmplitude * taper * (bendSign * 0.68f + wave * 0.32f);

            pathX[i] = px + nx * lateral;
            pathZ[i] = pz + nz * lateral;
        }

        // StrictMath.sin of the float PI is not exactly zero, so the endpoints are written back to
        // match x1,z1 and x2,z2 exactly.
        pathX[0] = x1;
        pathZ[0] = z1;
        pathX[SEGMENTS] = x2;
        pathZ[SEGMENTS] = z2;
    }

    @Override
    public float nearestT(float x, float z) {
        float chordT = NoiseUtil.clamp(super.nearestT(x, z), 0f, 1f);
        // chordT 0.9 gives centre 7, so only segments 5 to 7 are checked; at most five segments
        // are checked.
        int centre = Math.min(SEGMENTS - 1, (int)(chordT * SEGMENTS));
        int first = Math.max(0, centre - 2);
        int last = Math.min(SEGMENTS - 1, centre + 2);

        float nearest = chordT;
        float nearestDistance = Float.POSITIVE_INFINITY;

        for (int i = first; i <= last; ++i) {
            // The projection is clamped so the candidate point stays on segment i.
            float local = NoiseUtil.clamp(Line.distanceOnLine(x, z, pathX[i], pathZ[i], pathX[i + 1], pathZ[i + 1]), 0f, 1f);
            float px = NoiseUtil.lerp(pathX[i], pathX[i + 1], local);
            float pz = NoiseUtil.lerp(pathZ[i], pathZ[i + 1], local);
            float distance = NoiseUtil.dist2(x, z, px, pz);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                // Converts back to the global parameter, e.g. segment 3 with local 0.5 gives 3.5/8
                // = 0.4375.
                nearest = (i + local) / SEGMENTS;
            }
        }

        return nearest;
    }

    @Override
    public float positionX(float t) {
        // Positions are piecewise linear between samples, not on the Hermite curve itself.
        int segment = segment(t);
        float local = local(t, segment);
        return NoiseUtil.lerp(pathX[segment], pathX[segment + 1], local);
    }

    @Override
    public float positionZ(float t) {
        int segment = segment(t);
        float local = local(t, segment);
        return NoiseUtil.lerp(pathZ[segment], pathZ[segment + 1], local);
    }

    @Override
    public float tangentX(float t) {
        // The tangent is constant across each segment and jumps at sample points; a zero-length
        // segment falls back to (ndx, ndz).
        int segment = segment(t);
        float tx = pathX[segment + 1] - pathX[segment];
        float tz = pathZ[segment + 1] - pathZ[segment];
        float len = NoiseUtil.sqrt(tx * tx + tz * tz);
        return len < 1.0E-5f ? ndx : tx / len;
    }

    @Override
    public float tangentZ(float t) {
        int segment = segment(t);
        float tx = pathX[segment + 1] - pathX[segment];
        float tz = pathZ[segment + 1] - pathZ[segment];
        float len = NoiseUtil.sqrt(tx * tx + tz * tz);
        return len < 1.0E-5f ? ndz : tz / len;
    }

    private static float[] sanitizeTangent(float x, float z, float forwardX, float forwardZ) {
        float len = NoiseUtil.sqrt(x * x + z * z);
        if (len < 1.0E-5f) {
            return new float[] { forwardX, forwardZ };
        }

        x /= len;
        z /= len;
        if (x * forwardX + z * forwardZ < MIN_FORWARD_DOT) {
            return new float[] { forwardX, forwardZ };
        }
        return new float[] { x, z };
    }

    private static int segment(float position) {
        float t = NoiseUtil.clamp(position, 0f, 1f);
        // t = 1 gives 8, which is clamped to 7 so segment + 1 stays within the arrays.
        return Math.min(SEGMENTS - 1, (int)(t * SEGMENTS));
    }

    private static float local(float position, int segment) {
        float t = NoiseUtil.clamp(position, 0f, 1f);
        // At position 1 this gives segment 7 with local 1, the last point.
        return t * SEGMENTS - segment;
    }

    // maps the top 24 bits to [0, 1]
    private static float unit(long value) {
        // 0xFFFFFF divided by 16777215 is exactly 1, so both ends of the range are reachable.
        return (value >>> 40 & 0xFFFFFFL) / 16777215f;
    }

    // SplitMix64 finalizer
    private static long mix64(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
