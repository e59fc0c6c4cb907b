// Stand-in for Minecraft's CarvingMask (intermediary class_6643): one bit per block of a chunk, set where carving is blocked or done.
package net.minecraft;

import java.util.BitSet;

public class class_6643 {
    private final int bottomY;
    private final BitSet mask;

    public class_6643(int height, int bottomY) {
        this.bottomY = bottomY;
        this.mask = new BitSet(256 * height);
    }

    private int index(int offsetX, int y, int offsetZ) {
        return offsetX & 15 | (offsetZ & 15) << 4 | (y - bottomY) << 8;
    }

    public void method_38865(int offsetX, int y, int offsetZ) {
        mask.set(index(offsetX, y, offsetZ));
    }
}
