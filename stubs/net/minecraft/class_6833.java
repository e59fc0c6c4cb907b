// Stand-in for Minecraft's StructurePresence (intermediary class_6833): whether a chunk holds a structure start.
package net.minecraft;

public enum class_6833 {
    field_36239,
    field_36240,
    field_36241
}
