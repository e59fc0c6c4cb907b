// Stand-in for Minecraft's ServerWorldProperties (intermediary class_5268): a type the mod names.
package net.minecraft;

public interface class_5268 extends class_5269 {
}
