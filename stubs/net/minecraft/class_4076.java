// Stand-in for Minecraft's ChunkSectionPos (intermediary class_4076): the members the mod calls.
package net.minecraft;

public final class class_4076 {
    private final int x;
    private final int y;
    private final int z;

    /** A section by its section coordinates; the ChunkGenerator stand-in makes the chunk's lowest one. */
    class_4076(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static int method_18675(int coord) {
        return coord >> 4;
    }
}
