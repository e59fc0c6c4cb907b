// Stand-in for Minecraft's ResourcePackProvider (intermediary class_3285): a type the mod names.
package net.minecraft;

public interface class_3285 {
}
