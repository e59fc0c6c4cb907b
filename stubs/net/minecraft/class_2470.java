// Stand-in for Minecraft's BlockRotation (intermediary class_2470): the members the mod calls.
package net.minecraft;

/** None, clockwise 90, clockwise 180, counterclockwise 90, in the game's order. */
public enum class_2470 {
    field_11467,
    field_11463,
    field_11464,
    field_11465;

    public static class_2470 method_16548(class_5819 random) {
        class_2470[] values = values();
        return values[random.method_43048(values.length)];
    }
}
