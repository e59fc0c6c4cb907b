package com.velveza.engine.util.pos;

/**
 * Packs two 32-bit coordinates into one long: the left value in the high half and the right value
 * in the low half. Packing is exact, so unpacking gives back the same values.
 */
public final class PosUtil {
    private static final long LOW_MASK = 0xFFFFFFFFL;

    private PosUtil() {
    }

    /**
     * The low half is masked so a negative z does not fill the high half with sign bits. For
     * example, x 1 and z -1 give 0x00000001FFFFFFFF.
     */
    public static long pack(int x, int z) {
        return ((long) x << 32) | (z & LOW_MASK);
    }

    public static int unpackLeft(long packed) {
        return (int) (packed >> 32);
    }

    public static int unpackRight(long packed) {
        // The cast keeps the low 32 bits, including the sign bit of z.
        return (int) packed;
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
