// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): the unused second parameter of command registration listeners.
package net.minecraft;

public interface class_7157 {
}
