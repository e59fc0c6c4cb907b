// Stand-in for Minecraft's SpreadType (intermediary class_6873): how a start is spread inside its grid cell (linear, triangular).
package net.minecraft;

public enum class_6873 {
    field_36421,
    field_36422
}
