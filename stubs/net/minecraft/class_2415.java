// Stand-in for Minecraft's BlockMirror (intermediary class_2415): the constant the mod uses.
package net.minecraft;

public enum class_2415 {
    field_11302
}
