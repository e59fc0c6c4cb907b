// Stand-in for Minecraft's NbtElement (intermediary class_2520): the common type of NBT values, as NbtCompound and NbtList hold them.
package net.minecraft;

public interface class_2520 {
    /** The NBT type id: 3 int, 8 string, 9 list, 10 compound. */
    byte method_10711();
}
