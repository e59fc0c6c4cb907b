// Stand-in for Minecraft's ColorHelper (intermediary class_5253) and ColorHelper.Abgr (class_8045): the members the mod calls.
package net.minecraft;

public final class class_5253 {
    private class_5253() {}

    public static final class class_8045 {
        private class_8045() {}

        /** Swaps the red and blue channels of an ARGB colour. */
        public static int method_60675(int argb) {
            return argb & 0xFF00FF00 | (argb & 0xFF0000) >> 16 | (argb & 0xFF) << 16;
        }
    }
}
