// Stand-in for Minecraft's BlockPos (intermediary class_2338) and BlockPos.Mutable (class_2339): the members the mod calls.
package net.minecraft;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    // Packed as x:26 bits, z:26 bits, y:12 bits, from high to low.
    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;
    private static final int SHIFT_Z = BITS_Y;
    private static final int SHIFT_X = BITS_Y + BITS_XZ;

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public static class_2338 method_10092(long packed) {
        return new class_2338((int) (packed >> SHIFT_X), (int) (packed << 64 - BITS_Y >> 64 - BITS_Y),
            (int) (packed << 64 - SHIFT_X >> 64 - BITS_XZ));
    }

    public static class_2338 method_49638(class_2374 pos) {
        return new class_2338(class_3532.method_15357(pos.method_10216()), class_3532.method_15357(pos.method_10214()),
            class_3532.method_15357(pos.method_10215()));
    }

    public long method_10063() {
        return (x & MASK_XZ) << SHIFT_X | (y & MASK_Y) | (z & MASK_XZ) << SHIFT_Z;
    }

    /**
     * Always allocates a new position; the game's BlockPos returns this instance for a zero
     * offset, here and in method_10059, so identity comparisons may differ.
     */
    public class_2338 method_10081(class_2382 offset) {
        return new class_2338(x + offset.x, y + offset.y, z + offset.z);
    }

    public class_2338 method_10059(class_2382 offset) {
        return new class_2338(x - offset.x, y - offset.y, z - offset.z);
    }

    public class_2338 method_10084() {
        return new class_2338(x, y + 1, z);
    }

    public class_2338 method_10074() {
        return new class_2338(x, y - 1, z);
    }

    /**
     * This also allocates for a distance of 0, where the game returns this.
     */
    public class_2338 method_10087(int distance) {
        return new class_2338(x, y - distance, z);
    }

    public class_2338 method_10062() {
        return this;
    }

    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public class_2339 method_33098(int y) {
            this.y = y;
            return this;
        }

        @Override
        public class_2338 method_10062() {
            return new class_2338(x, y, z);
        }
    }
}
