// Stand-in for Minecraft's ResourceType (intermediary class_3264): the constant the mod uses.
package net.minecraft;

public enum class_3264 {
    /** SERVER_DATA: packs read from data/ folders. */
    field_14190
}
