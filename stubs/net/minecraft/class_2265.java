// Stand-in for Minecraft's ColumnPos (intermediary class_2265): the members the mod calls.
package net.minecraft;

public record class_2265(int x, int z) {
    /** Same packing as class_1923.method_8331. */
    public static long method_34874(int x, int z) {
        return class_1923.method_8331(x, z);
    }
}
