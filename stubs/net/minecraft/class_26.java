// Stand-in for Minecraft's PersistentStateManager (intermediary class_26): a type the mod names.
package net.minecraft;

public class class_26 {
}
