// Stand-in for Minecraft's Item (intermediary class_1792): a type the mod names.
package net.minecraft;

public class class_1792 {
}
