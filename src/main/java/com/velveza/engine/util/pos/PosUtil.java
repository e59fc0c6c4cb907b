package com.velveza.engine.util.pos;

/**
 * Packs two 32-bit coordinates into one long: the left value in the high half and the right value,
 * mixed with the left, in the low half. Packing is exact, so unpacking gives back the same values.
 * The mixing keeps the keys' hash codes (high half xor low half) apart for neighbouring positions,
 * where plain halves collide along every diagonal and hash sets of keys degrade into trees.
 */
public final class PosUtil {
    private static final long LOW_MASK = 0xFFFFFFFFL;
    private static final int MIX = 0x9E3779B9;

    private PosUtil() {
    }

    /**
     * The low half is masked so a negative z does not fill the high half with sign bits.
     */
    public static long pack(int x, int z) {
        return ((long) x << 32) | ((z ^ x * MIX) & LOW_MASK);
    }

    public static int unpackLeft(long packed) {
        return (int) (packed >> 32);
    }

    public static int unpackRight(long packed) {
        // The cast keeps the low 32 bits; xor with the same product undoes the mixing.
        return (int) packed ^ unpackLeft(packed) * MIX;
    }

    /**
     * Packs the raw bits of two floats, so the values come back unchanged, NaN included.
     */
    public static long packf(float x, float z) {
        return pack(Float.floatToRawIntBits(x), Float.floatToRawIntBits(z));
    }

    public static float unpackLeftf(long packed) {
        return Float.intBitsToFloat(unpackLeft(packed));
    }

    public static float unpackRightf(long packed) {
        return Float.intBitsToFloat(unpackRight(packed));
    }
}
