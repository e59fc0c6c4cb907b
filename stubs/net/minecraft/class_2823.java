// Stand-in for Minecraft's ChunkProvider (intermediary class_2823): a type the mod names.
package net.minecraft;

public interface class_2823 {
}
