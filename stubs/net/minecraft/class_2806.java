// Stand-in for Minecraft's ChunkStatus (intermediary class_2806): the generation status the mod asks chunks for.
package net.minecraft;

public class class_2806 {
    /** STRUCTURE_STARTS. */
    public static final class_2806 field_16423 = new class_2806("structure_starts");

    private final String id;

    private class_2806(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
