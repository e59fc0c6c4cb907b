// Stand-in for Minecraft's ChunkSectionPos (intermediary class_4076): the members the mod calls.
package net.minecraft;

public final class class_4076 {
    private class_4076() {}

    public static int method_18675(int coord) {
        return coord >> 4;
    }
}
