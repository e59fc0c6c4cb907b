// Stand-in for Minecraft's LevelStorage (intermediary class_32) and its Session: types the mod names.
package net.minecraft;

public class class_32 {
    public static class class_5143 {
    }
}
