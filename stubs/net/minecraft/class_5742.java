// Stand-in for Minecraft's BiomeCoords (intermediary class_5742): the members the mod calls.
package net.minecraft;

/** Biome (quart) coordinates are block coordinates divided by 4. */
public final class class_5742 {
    private class_5742() {}

    public static int method_33100(int blockCoord) {
        return blockCoord >> 2;
    }

    public static int method_33101(int biomeCoord) {
        return biomeCoord << 2;
    }
}
