// Stand-in for Minecraft's ChunkStatusChangeListener (intermediary class_5567): a type the mod names.
package net.minecraft;

public interface class_5567 {
}
